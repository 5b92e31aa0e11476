package com.elnevan.patient.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.BaseMedicineBuilder;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;

import java.util.List;

/**
 * Home grid tile that opens the advice screen and shows a red badge while any suggestion is
 * unread.
 */
public class AdviceBarItemView extends GridChangedItemView {

    private MedicationPlanModel currentPlanModel;

    public AdviceBarItemView(Context context) {
        super(context);
    }

    @Override
    protected void initalize(Context context) {
        setBackgroundResource(R.color.white);
        setOnClickListener(this);
        // The background and click listener are set before the parent builds image and textview;
        // the lines after this need those views to exist.
        super.initalize(context);
        BitmapCache.getCache().loadBitmap(R.drawable.advice, image, 0, 0, true);
        textview.setTextSize(SMALL_FONT);
        textview.setTextColor(Color.BLACK);
        textview.setText(
                DfthMonitorApplication.getStringRes(R.string.item_advice));
        postInvalidate();
        setClickable(true);
    }


    @Override
    protected void onClickEvent(View v) {
        // Logged-out users get only a prompt and no navigation.
        if (!UserManager.getUserManager().isHaveLogin()) {
            Toast.makeText(getContext(), R.string.login_alarm);
        } else {
            AdviceFragment adviceFragment = new AdviceFragment();
            FragmentCommand c = new FragmentCommand(((HomeActivity) getContext()), adviceFragment, R.id.content_frame);
            CommandManager.getInstance().go(c);
        }
    }

    /**
     * If advice is already showing it is removed first, so the new instance replaces it rather
     * than stacking on top.
     */
    public void updateAdviceFragmentView() {
        HomeActivity homeActivity = (HomeActivity) getContext();
        if (homeActivity.getCurrentPosition().equals(AdviceFragment.class)) {
            AdviceFragment adviceFragment = new AdviceFragment();
            homeActivity.removeFragment(adviceFragment.getClass());
        }
        AdviceFragment adviceFragment = new AdviceFragment();
        FragmentCommand c = new FragmentCommand(homeActivity, adviceFragment
                , R.id.content_frame);
        CommandManager.getInstance().go(c);
    }

    /**
     * Resolves a medicine name to a stored medicine, matching the alias or the Chinese name. A
     * name with no database row is stored as a new self-defined medicine.
     */
    public BaseMedicine getCurrentPlanModel(String mName) {
        if (!isSelfDefineMedicine(mName)) {
            List<MedicationPlanModel> list = DataBaseImpl.getDatabase().findAllMedcationPlans();
            for (MedicationPlanModel planModel : list) {
                BaseMedicine baseMedicine = planModel.getBaseMedicine();
                if (mName.equals(baseMedicine.getMedicationNameAliase()) ||
                        mName.equals(baseMedicine.getMedicationNameCN())) {
                    // Remembers the matching plan so later calls reuse it.
                    currentPlanModel = planModel;
                    return currentPlanModel.getBaseMedicine();
                }
            }
        } else {
            // Self-defined medicines take an id one below the value from findDefineId.
            int defineId = DataBaseImpl.getDatabase().findDefineId();
            // medicine id
            currentPlanModel.getBaseMedicine().setId(defineId - 1);
            // medication id
            currentPlanModel.getBaseMedicine().setMedicationId(0);
            // medicine name alias
            currentPlanModel.getBaseMedicine().setMedicationNameAliase(mName);
            // medicine name CN
            currentPlanModel.getBaseMedicine().setMedicationNameCN("");
            //  medicine name alias UK
            currentPlanModel.getBaseMedicine().setMedicationNameAliaseUk("");
            // medicine name UK
            currentPlanModel.getBaseMedicine().setMedicationNameUK("");

            DataBaseImpl.getDatabase().addMedication(currentPlanModel.getBaseMedicine());
        }
        // Reached when a known name matches no plan; returns the medicine that
        // isSelfDefineMedicine placed on currentPlanModel.
        return currentPlanModel.getBaseMedicine();
    }


    /**
     * Besides answering, this stores the found medicine on currentPlanModel, and
     * getCurrentPlanModel depends on that side effect.
     */
    private boolean isSelfDefineMedicine(String mName) {
        Cursor cursor = DataBaseImpl.getDatabase().findMedicationByName(mName);
        if (cursor == null || cursor.getCount() <= 0) {
            return true;
        } else {
            // Only the first matching row is used.
            cursor.moveToNext();
            BaseMedicineBuilder baseMedicineBuilder = new BaseMedicineBuilder();
            BaseMedicine baseMedicine = baseMedicineBuilder.build(cursor);
            currentPlanModel.setBaseMedicine(baseMedicine);
            cursor.close();
        }
        return false;
    }

    @Override
    protected void initalizeBadgeView() {
        // One unread suggestion is enough to show the badge.
        List<Suggestion> list = SuggestionCache.getCache().getCurrentSuggestion();
        boolean un_reads = false;
        for (Suggestion suggestion : list) {
            if (suggestion.getmUnRead() != 0) {
                un_reads = true;
                break;
            }
        }
        if (un_reads) {
            // 2004 must be the same key in all three badge calls.
            BadgeManager.addItemRedCircle(2004);
        } else {
            BadgeManager.removeRedCircle(2004);
        }
        BadgeManager.getManager((HomeActivity) getContext()).addBadgeView(2004, this, this, false);
    }
}
