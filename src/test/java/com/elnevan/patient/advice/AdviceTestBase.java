package com.elnevan.patient.advice;

import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** Starts the app for a stored user, waits for its login and reads advice rows as they show. */
abstract class AdviceTestBase extends AppTestBase {
    /**
     * 86,400,000 ms.
     */
    static final long DAY = 24 * 3600 * 1000L;

    protected void launchLoggedIn() throws InterruptedException {
        launch();
        // launch returns before the silent login ends, and the advice cell needs a logged-in user.
        waitFor("login", () -> UserManager.getUserManager().isHaveLogin());
    }

    /** The shown title|status of each advice row, scrolling through the list. */
    protected List<String> rows(PullToRefreshListView list) {
        List<String> shown = new ArrayList<>();
        // Position 0 is the list's header and the last position is its footer; both are skipped.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = row(list, i);
            shown.add(text(row, R.id.advice_item_title) + "|" + text(row, R.id.advice_item_status));
        }
        return shown;
    }

    protected View row(PullToRefreshListView list, String title) {
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = row(list, i);
            if (title.equals(text(row, R.id.advice_item_title))) return row;
        }
        // Fails the test and names the missing title.
        throw new AssertionError("no advice row " + title);
    }

    /** Scrolls the list to the given position (a layout pass, as the next frame would do) and returns its row. */
    protected static View row(PullToRefreshListView list, int position) {
        // setSelection only takes effect on the next layout pass. Measuring and laying out at the
        // current size now makes the row exist as a child.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible position, not from the adapter's start.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
