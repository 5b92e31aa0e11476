package com.elnevan.patient.widget.history;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.storage.NIBPStorageData;
import com.elnevan.patient.widget.DiseaseDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the NIBP charts: a vertical layout that subclasses fill with the chart itself
 * (chartView) above its legend (bottomView), and whose title is text.
 */
public abstract class ChartView extends LinearLayout implements DataCacheInterface<NIBPStorageData> {

    /** The series a chart draws: systolic, diastolic and pulse. */
    public enum TYPE {
        SSY, SZY, BEAT
    }

    /** Told when a legend entry is switched; v carries a ChartBottomView.ViewHolder tag. */
    public interface BottomViewChangeListener {
        void change(View v);
    }

    /**
     * The plotted records. It starts empty: each chart picks from the list it is given (the
     * ambulatory chart leaves out zero records).
     */
    protected List<NIBPStorageData> datas = new ArrayList<NIBPStorageData>();
    protected String text;
    protected View chartView;
    protected ChartBottomView bottomView;

    public ChartView(Context context, List<NIBPStorageData> datas) {
        super(context);
        // Only sets the orientation; chartView and bottomView stack in the order subclasses add
        // them.
        setOrientation(VERTICAL);
    }

    public static int getTextWidth(Paint paint, String text) {
        // Delegates so chart labels are measured the same way as in DiseaseDialogView.
        return DiseaseDialogView.getTextWidth(paint, text);
    }
}
