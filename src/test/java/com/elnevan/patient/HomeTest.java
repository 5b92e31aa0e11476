/*
 * Starts the app with a stored user and walks the home dashboard. The test checks that the grid
 * draws nine labels, each as wide as its cell. Five cells each open their screen, and the title
 * bar's back returns to home. Each bottom tab then opens its screen, ending back on home.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.AmbulatoryBpFragment;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.fragment.SettingsFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.widget.AlarmItemView;
import com.elnevan.patient.widget.AmbulatoryBarItemView;
import com.elnevan.patient.widget.ECGItemView;
import com.elnevan.patient.widget.GridChangedItemView;
import com.elnevan.patient.widget.HomeView;
import com.elnevan.patient.widget.NibpItemView;
import com.elnevan.patient.widget.SingleECGBarItemView;
import com.elrinex.tkecg.fragment.ECGMeasureFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * With a stored user the start shows the home dashboard; its grid cells, the title bar's back
 * and the bottom tabs open their screens.
 */
public class HomeTest extends AppTestBase {
    @Test
    public void homeGridTitleAndTabsOpenTheirScreens() {
        storeUser("13800000001", "secret1");
        launch();
        assertEquals(HomeFragment.class, screen());
        // all nine cells draw their label across the cell (BaseContainer measures each cell at its square)
        List<String> labels = new ArrayList<>();
        labelsOf(view(HomeView.class), labels);
        // Only five of the nine cells are opened below; the count only checks that every cell drew
        // its label.
        assertEquals(9, labels.size());

        // Pairs each cell's view class with the screen it must open.
        Object[][] cells = {{ECGItemView.class, ECGViewFragment.class},
                {SingleECGBarItemView.class, ECGMeasureFragment.class},
                {NibpItemView.class, NibpMeasureFragment.class},
                {AmbulatoryBarItemView.class, AmbulatoryBpFragment.class},
                {AlarmItemView.class, MedicationPlanDetailFragment.class}};
        for (Object[] cell : cells) {
            // The table holds Object, so the cell class needs an unchecked cast to a View class.
            @SuppressWarnings("unchecked")
            Class<? extends View> item = (Class<? extends View>) cell[0];
            click(view(item));
            assertEquals(cell[1], screen());
            // Going back after every cell makes the next click start from home.
            clickId(R.id.title_back);
            assertEquals(HomeFragment.class, screen());
        }

        // The tabs are tapped in turn, and each assert checks the screen shown after its tap.
        clickId(R.id.bottom_self);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickId(R.id.bottom_settings);
        assertEquals(SettingsFragment.class, screen());
        clickId(R.id.bottom_find);
        assertEquals(DiscuzFragment.class, screen());
        clickId(R.id.bottom_home);
        assertEquals(HomeFragment.class, screen());
    }

    /** Each cell's label, asserting that it is as wide as its cell's content. */
    private static void labelsOf(ViewGroup group, List<String> labels) {
        // Searches the view tree depth first; it stops at each grid cell, so a cell's own children
        // are not searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridChangedItemView) {
                TextView label = child.findViewById(R.id.defalut_text);
                assertNotEquals(0, label.getWidth());
                // The label must fill the cell's content width; for example, a 300 px cell with 10
                // px padding on each side needs a 280 px label. The label text is the failure
                // message, so a failure names its cell.
                assertEquals(label.getText().toString(), child.getWidth() - child.getPaddingLeft() - child.getPaddingRight(), label.getWidth());
                labels.add(label.getText().toString());
            } else if (child instanceof ViewGroup) {
                labelsOf((ViewGroup) child, labels);
            }
        }
    }
}
