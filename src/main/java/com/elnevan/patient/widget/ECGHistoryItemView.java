/*
 * A white grid item with the ECG history icon and the ecg_result label. A tap opens
 * ECGHistoryFragment in HomeActivity's content frame only when the database reports ECG items for
 * 0; otherwise it shows a no-data toast. It also registers itself as a badge view under key 2001.
 */
package com.elnevan.patient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.ECGHistoryFragment;

@SuppressLint("ShowToast")
public class ECGHistoryItemView extends GridChangedItemView {

    public ECGHistoryItemView(Context context) {
        super(context);
    }

    @Override
    protected void onClickEvent(View v) {
        // Checks for stored records first, so the fragment is never opened onto an empty history.
        boolean ishave = DataBaseImpl.getDatabase().isHaveEcgItems(0);
        if (ishave) {
            FragmentCommand command = new FragmentCommand(((HomeActivity) getContext()), ECGHistoryFragment.class, R.id.content_frame);
            CommandManager.getInstance().go(command);
        } else {
            Toast.makeText(getContext(), R.string.history_no_data);
        }
    }

    @Override
    protected void initalize(Context context) {
        setBackgroundResource(R.color.white);
        // The bitmap and text are set only after the superclass initalize, which the image and
        // textview fields are used after.
        super.initalize(context);
        BitmapCache cache = BitmapCache.getCache();
        cache.loadBitmap(R.drawable.item_ecg_history, this.image, 0, 0, true);
        this.textview.setTextSize(SMALL_FONT);
        this.textview.setTextColor(Color.BLACK);
        this.textview.setText(DfthMonitorApplication.getStringRes(R.string.ecg_result));
        this.postInvalidate();
        this.setClickable(true);
    }


    @Override
    public void initalizeBadgeView() {
        // The context must be a HomeActivity for this cast. This view is passed as both the badge
        // view and its listener.
        if (getContext() != null) {
            BadgeManager.getManager(((HomeActivity) getContext())).addBadgeView(2001, this, this, true);
        }
    }

}
