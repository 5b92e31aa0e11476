/*
 * Drives the form for creating or editing a medication plan: a medicine name field, plus and minus
 * buttons, and a MedicationPlanDose list of intake times and doses. setCurrentModel must run
 * before reset or save, because both read currentPlanModel, which starts out null. save first
 * validates through isSaveSuccess and getSaveDoseStr, then writes the plan and its history rows
 * through DataBaseImpl and posts a HandlerEvent. It then clears the form and returns to the plan
 * list. Doses are kept as text of half-hour slots and counts: getSaveDoseStr writes that text and
 * stringTmap parses it back.
 */
package com.elnevan.patient.widget.medication;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.alarm.AlarmTimeUtils;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.BaseMedicineBuilder;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.MedicationPlanFragment;
import com.elnevan.patient.fragment.MedicineListFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.medication.MedicationPlanDose.MedicineTimeAndCountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类中包含了新建或编辑用药计划时所涉及到的一些逻辑以及相关控件
 */
public class MedicationPlanDetail extends LinearLayout implements View.OnClickListener
{
    private EditText nameEditText = null;

    /**
     * True when the loaded model's medicine id is 0, meaning a new plan. reset sets it, and it
     * decides whether the medicine may be picked and whether the duplicate check runs.
     */
    private boolean isadd = true;

    private MedicationPlan planView;

    private MedicationPlanDose dose;

    /**
     * The medicine id the model had when it was loaded. The duplicate check uses it so that the
     * plan's own medicine is not counted as a clash.
     */
    private int orignId = 0;

    private ImageView plusFrequency, minusFrequency;

    private View selectMedcine;

    private MedicationPlanModel currentPlanModel;

    /**
     * Refilled from dose.getDoseMap() just before getSaveDoseStr reads it; while it is null or
     * empty, getSaveDoseStr returns "".
     */
    private List<MedicineTimeAndCountModel> doseMap;

    private View details;
    /**
     * The inflated layout is added to this view first, filling both dimensions (-1), because the
     * findViewById calls that follow search this view's own children.
     */
    public MedicationPlanDetail(Context context)
    {
        super(context);
        details = LayoutInflater.from(getContext()).inflate(R.layout.medication_plan_detail, null);
        addView(details, -1, -1);
        dose = (MedicationPlanDose)findViewById(R.id.medication_add_info);
        nameEditText = (EditText)findViewById(R.id.medicine_add_name);
        plusFrequency = (ImageView)findViewById(R.id.medication_plus_frequency);
        minusFrequency = (ImageView)findViewById(R.id.medication_minus_frequency);
        selectMedcine = findViewById(R.id.medication_add_select);

        plusFrequency.setOnClickListener(this);
        minusFrequency.setOnClickListener(this);
        selectMedcine.setOnClickListener(this);
        nameEditText.setOnClickListener(this);
    }

    /**
     * A null model is replaced by a fresh MedicationPlanModel, so the form opens as a new plan.
     * planView may be null; save only refreshes it when it is set.
     */
    public void setCurrentModel(MedicationPlanModel model, MedicationPlan planView)
    {
        this.currentPlanModel = model;
        if (currentPlanModel == null)
        {
            currentPlanModel = new MedicationPlanModel();
        }
        this.planView = planView;
        reset();
    }

    /**
     * Sets the add or edit mode from the medicine id and fills the name field and dose list from
     * the model. A model with no dose string gets the single default dose.
     */
    public void reset()
    {
        isadd = currentPlanModel.getBaseMedicine().getId() == 0;
        orignId = currentPlanModel.getBaseMedicine().getId();
        nameEditText.setText(currentPlanModel.getBaseMedicine().getAllName());
        dose.update(currentPlanModel);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId)
        {
            // A medicine can be picked from the list only while adding; in edit mode the name is
            // fixed and an alert is shown instead.
            case R.id.medication_add_select:
                if (isadd)
                {
                    MedicineListFragment fragment = new MedicineListFragment(nameEditText, currentPlanModel);
                    FragmentCommand command = new FragmentCommand((HomeActivity)getContext(), fragment, R.id.content_frame);
                    CommandManager.getInstance().go(command);
                }
                else
                {
                    Toast.makeText(getContext(), R.string.medicine_name_alert);
                }
                break;
            // dose.remove refuses to drop the last remaining time and dose.add refuses past 48
            // entries; each refusal shows a toast.
            case R.id.medication_minus_frequency:
                if (!dose.remove())
                {
                    Toast.makeText(getContext(), R.string.time_least_one);
                }
                break;
            case R.id.medication_plus_frequency:
                if (!dose.add())
                {
                    Toast.makeText(getContext(), R.string.time_most_48);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each entry becomes "HH:MM count" followed by the dose unit text and a comma. For example,
     * time 17 with count 0.5 gives 17/2 = 8, padded to "08", and 17%2 = 1, giving "30", so the
     * entry is "08:30 0.5" plus the unit.
     */
    private String getSaveDoseStr()
    {
        StringBuilder sb = new StringBuilder();
        if (doseMap != null && !doseMap.isEmpty())
        {
            for (MedicineTimeAndCountModel model : doseMap)
            {
                sb.append(model.time/2 < 10? "0"+model.time/2:model.time/2).append(":").append(model.time%2==0?"00":"30").append(" ").append(model.count).append((String)DfthMonitorApplication.getStringRes(R.string.doseunit) + ",");
            }
        }
        // Drops the trailing comma after the last entry; an empty builder is returned as "".
        return sb.toString().length()>0?sb.toString().substring(0, sb.toString().length()-1):sb.toString();
    }
    /**
     * Returns false when the typed name equals any of the current medicine's four names. Otherwise
     * it looks the name up in the database; if a row is found, that row replaces the model's
     * medicine and the method returns false. Only a name found nowhere returns true.
     */
    private boolean isSelfDefineMedicine(){
    	String name = nameEditText.getText().toString().trim();
    	String current = currentPlanModel.getBaseMedicine().getAllName();
    	String currentN = currentPlanModel.getBaseMedicine().getAllDisplayName();
    	if (!name.equals(current) && !name.equals(currentPlanModel.getBaseMedicine().getMedicationNameAliase()) && !name.equals(currentPlanModel.getBaseMedicine().getMedicationNameCN()) && !name.equals(currentN)) {
    		Cursor cursor = DataBaseImpl.getDatabase().findMedicationByName(name);
			if(cursor != null && cursor.getCount() >0){
				cursor.moveToNext();
				BaseMedicine baseMedicine = new BaseMedicineBuilder().build(cursor);
				currentPlanModel.setBaseMedicine(baseMedicine);
				cursor.close();
			}else{
				return true;
			}
		}
    	return false;
    }
    /**
     * The checks run in this order: in edit mode the name must be unchanged, otherwise it is
     * restored and the save is rejected; the name must not be empty; at least one dose must
     * produce text. When adding, the medicine is then either registered as user-defined or checked
     * for an existing plan.
     */
    private boolean isSaveSuccess(){
    	String name = nameEditText.getText().toString().trim();
    	if(!isadd && !name.equals(currentPlanModel.getBaseMedicine().getAllName())){
    		nameEditText.setText(currentPlanModel.getBaseMedicine().getAllName());
    		Toast.makeText(getContext(), (String)DfthMonitorApplication.getStringRes(R.string.medicine_name_alert));
    		return false;
    	}else if( name.equals("")){
    		Toast.makeText(getContext(), (String)DfthMonitorApplication.getStringRes(R.string.medicine_name_null));
    		return false;
    	}
    	else{
    		doseMap = dose.getDoseMap();
    		String dosstr = getSaveDoseStr();
    		if(dosstr == null || dosstr.length() < 1){
    			Toast.makeText(getContext(), (String)DfthMonitorApplication.getStringRes(R.string.medicine_time_null));
    			return false;
    		}else{
    			if(isadd){
    				if(isSelfDefineMedicine()){
    					
    					// A user-defined medicine gets the id findDefineId() minus 1 and
    					// medication id 0. The typed name becomes its alias and its other names
    					// are blanked, and it is inserted before the plan that refers to it.
    					int currentDefineId = DataBaseImpl.getDatabase().findDefineId();
    					
    					currentPlanModel.getBaseMedicine().setId(currentDefineId -1);
    					currentPlanModel.getBaseMedicine().setMedicationId(0);
    					currentPlanModel.getBaseMedicine().setMedicationNameAliase(name);
    					currentPlanModel.getBaseMedicine().setMedicationNameCN("");
    					currentPlanModel.getBaseMedicine().setMedicationNameAliaseUk("");
    					currentPlanModel.getBaseMedicine().setMedicationNameUK("");
    					DataBaseImpl.getDatabase().addMedication(currentPlanModel.getBaseMedicine());
    				}else{
    					// isSelfDefineMedicine may already have swapped in a database medicine, so
    					// this compares stored plans against that new id. Any existing plan with
    					// the same id rejects the save, unless the id equals orignId.
    					List<MedicationPlanModel> models = DataBaseImpl.getDatabase().findAllMedcationPlans();
    					for(MedicationPlanModel model : models){
    						if(model.getBaseMedicine().getId() == currentPlanModel.getBaseMedicine().getId() && currentPlanModel.getBaseMedicine().getId() != orignId){
    							Toast.makeText(getContext(), (String)DfthMonitorApplication.getStringRes(R.string.medicine_plan_exist));
    							return false;
    						}
    					}
    				}
    			}
    		}
    	}
		return true;
    }
    /**
     * 把剂量字符串（"时:分 剂量"，以逗号分隔）解析为服药时间和剂量的列表，时间以半小时为单位。
     */
    public static List<MedicineTimeAndCountModel> stringTmap(String string)
    {
    	List<MedicineTimeAndCountModel> datas = new ArrayList<MedicineTimeAndCountModel>();
    	if(string == null || string.length() == 0){
    		return datas;
    	}
		String[] strings = string.split(",");
		
		// Example: "08:30 0.5,18:00 1" gives key 8*2+30/30 = 17 with count 0.5, and key 36 with
		// count 1.0. Minutes are rounded down to the half hour, so 45 gives 1. An item without a
		// space or a colon part throws from the array index or the number parse.
		for(String s:strings){
			String[] str = s.split(" ");
			int hour = Integer.parseInt(str[0].split(":")[0]);
			int minute = Integer.parseInt(str[0].split(":")[1]);
			int key = hour*2 + minute/30;
			MedicineTimeAndCountModel model = new MedicineTimeAndCountModel();
	        model.time = key;
	        model.count = Float.parseFloat(str[1]);
	        datas.add(model);
		}
    	return datas;
    }
    public void disappearKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Does nothing unless isSaveSuccess passes. The dose string is then rebuilt from the list that
     * validation has just checked.
     */
    public void save()
    {
    	if(isSaveSuccess()){
    		doseMap = dose.getDoseMap();
    		String dosstr = getSaveDoseStr();
    		if(!isadd && currentPlanModel.getIsrun() == 1){
    			// An edit closes the open run with its old dose, as a stop on the plan list does.
    			currentPlanModel.setEndTime((int)(System.currentTimeMillis()/1000));
    			DataBaseImpl.getDatabase().updateMedicationPlanHistroy(currentPlanModel);
    		}
    		// The dose unit text is stripped so the stored string has the "HH:MM count" form that
    		// stringTmap hands to Float.parseFloat.
    		currentPlanModel.setDoseStr(dosstr.replace((String)DfthMonitorApplication.getStringRes(R.string.doseunit), ""));
    			currentPlanModel.setIsrun(1);
                // A new plan is stamped with the current time in seconds and the current zero
                // time, inserted, and announced with "medication_plan_start".
                if(isadd){
                	currentPlanModel.setStart_time((int)(System.currentTimeMillis()/1000));
                	currentPlanModel.setZeroTime(AlarmTimeUtils.getCurrentZeroTime());
                	DataBaseImpl.getDatabase().addMedicationPlan(currentPlanModel);
                	HandlerEvent handlerEvent  = new HandlerEvent("medication_plan_start", System.currentTimeMillis(), null);
                	HandlerManager.getManager().sendEvent(handlerEvent);
                }else{
                	// An edited plan restarts from now with its end time cleared to 0 before it is
                	// updated.
                	currentPlanModel.setStart_time((int)(System.currentTimeMillis()/1000));
                	currentPlanModel.setEndTime(0);
                	DataBaseImpl.getDatabase().updateMedicationPlan(currentPlanModel);
                	// and opens a new run with the new dose from now
                	DataBaseImpl.getDatabase().addMedicationPlanHistroy(currentPlanModel);
                	HandlerEvent handlerEvent  = new HandlerEvent("alarm_update_next", System.currentTimeMillis(), null);
                	HandlerManager.getManager().sendEvent(handlerEvent);
                }
                HomeActivity parent = (HomeActivity)getContext();
				if(planView != null){
					// Asks DelayPerformMethod to call planView's "getCursors" method after a delay
					// of 100, so the plan list picks up the change.
					DelayPerformMethod.getMethod().performMethodDelayTime(100, planView, "getCursors");
				}
				// The form is cleared before leaving, so a reused widget shows one default dose
				// and an empty name.
				resetView();
				// If a MedicationPlanFragment is already in the activity's adapter, it goes back;
				// otherwise it clears the command stack and opens the plan list on top of
				// HomeFragment.
				if(parent.getAdapter().isContainsFragment(MedicationPlanFragment.class))
				{
					CommandManager.getInstance().back();
				}
				else
				{
					CommandManager.getInstance().clearCommand();
					FragmentCommand command = new FragmentCommand((HomeActivity)getContext(),HomeFragment.class,MedicationPlanFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				}
    	}
    }

    private void resetView()
    {
        nameEditText.setText("");
        dose.initalizeData();
    }
}
