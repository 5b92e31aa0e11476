/*
 * Shows the default user's surgery record as a column of tappable rows and writes edits back.
 * initold copies the user's fields into the rows and shows or hides rows by the surgery flag.
 * onClick sends each row to an editor fragment, a yes/no choice dialog or a date picker. Results
 * from the two dialogs come back through save, which edits a clone of the default user, stores the
 * surgery flag locally at once and then submits the clone through UserNetworkManager. Each user
 * event handled in event re-runs initold, so the rows follow the stored user.
 */
package com.elnevan.patient.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.SurgeryDialogFragment;
import com.elnevan.patient.handler.HandlerEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 手术条目的显示
 **/
@SuppressLint("ShowToast")
public class SurgeryInfoView extends LinearLayout implements View.OnClickListener, UserNetworkManager.UserEventListener {

    /**
     * 手术医生名称
     */
    private UserinfoItemView surgeryDoctorName;

    /**
     * 病史
     */
    private UserinfoItemView surgeryMedicatHistory;
    /**
     * 是否手术
     */
    private UserinfoItemView isSurgery;

    /**
     * Date dialog currently open from showBirthDialog, or null once its date has been saved.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * 手术日期
     */
    private UserinfoItemView surgeryDate;
    /**
     * 手术小结
     */
    private UserinfoItemView surgerySummary;
    /**
     * 手术评估
     */
    private UserinfoItemView surgeryEvaluate;

    /**
     * 手术医院
     */
    private UserinfoItemView surgeryHospital;

    /**
     * Inflates the item layout as one child filling this layout, looks up the seven rows and sends
     * all their clicks to onClick; the layout must contain every id looked up here, or
     * findViewById returns null and setOnClickListener throws.
     */
    public SurgeryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(
                R.layout.user_surgery_info_items, null);
        this.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        surgeryDoctorName = (UserinfoItemView) view.findViewById(R.id.surgery_doctor_name);
        surgeryMedicatHistory = (UserinfoItemView) view.findViewById(R.id.surgery_medicat_history);
        isSurgery = (UserinfoItemView) view.findViewById(R.id.is_surgery);
        surgeryDate = (UserinfoItemView) view.findViewById(R.id.surgery_date);
        surgerySummary = (UserinfoItemView) view.findViewById(R.id.surgery_summary);
        surgeryEvaluate = (UserinfoItemView) view.findViewById(R.id.surgery_evaluate);
        surgeryHospital = (UserinfoItemView) view.findViewById(R.id.surgery_hospital);
        surgeryDoctorName.setOnClickListener(this);
        surgeryMedicatHistory.setOnClickListener(this);
        isSurgery.setOnClickListener(this);
        surgeryDate.setOnClickListener(this);
        surgerySummary.setOnClickListener(this);
        surgeryEvaluate.setOnClickListener(this);
        surgeryHospital.setOnClickListener(this);
    }

    /**
     * 用当前用户的手术信息初始化各条目
     */
    public void initold() {
        // Reads the default user afresh on each call, so the rows show whatever UserManager holds
        // at that moment.
        User user = UserManager.getUserManager().getDefaultUser();
        surgeryDoctorName.setContent(user.getDoctorName());
        surgeryMedicatHistory.setContent(user.getMedicatHistory());
        // A missing date, or one that fails to format, shows as an empty row rather than stale
        // text; the yyyy-MM-dd text is the form showBirthDialog later splits on '-' into three
        // numbers.
        if (user.getSurgeryDate() != null) {
            try {
                SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String temp = SDF_yyyy_MM_dd.format(user.getSurgeryDate());
                surgeryDate.setContent(temp);
            } catch (Exception e) {
                e.printStackTrace();
                surgeryDate.setContent("");
            }
        } else {
            surgeryDate.setContent("");
        }
        String surgeryContent = null;
        // The row shows the localized yes or no string; showSurgeryDialog and save treat choice
        // index 0 as yes and 1 as no, matching this order.
        if (user.isSurgery()) {
            surgeryContent = DfthMonitorApplication
                    .getStringRes(R.string.mySurgery_true);
        } else {
            surgeryContent = DfthMonitorApplication
                    .getStringRes(R.string.mySurgery_false);
        }
        isSurgery.setContent(surgeryContent);

        // The rows are complementary: with surgery the date and summary rows show and the
        // evaluation row is hidden, without it the reverse; save repeats this same toggle after
        // the flag changes.
        if (user.isSurgery()) {
            surgeryDate.setVisibility(View.VISIBLE);
            surgerySummary.setVisibility(View.VISIBLE);
            surgeryEvaluate.setVisibility(View.GONE);
        } else {
            surgeryDate.setVisibility(View.GONE);
            surgerySummary.setVisibility(View.GONE);
            surgeryEvaluate.setVisibility(View.VISIBLE);
        }

        // These three rows are filled whether visible or not, so a later visibility toggle needs
        // no reload.
        surgeryHospital.setContent(user.getHospital());
        surgeryEvaluate.setContent(user.getSurgeryEvaluate());
        surgerySummary.setContent(user.getSurgerySummary());
    }

    @Override
    public void onClick(View v) {
        // Free-text rows open a SurgeryDialogFragment bound to their own row inside content_frame
        // and return; the surgery-flag and date rows open in-place dialogs whose results reach
        // save. The casts require this view to live in a HomeActivity context.
        switch (v.getId()) {
            case R.id.surgery_hospital:
                SurgeryDialogFragment surgeryDilogFragment = new SurgeryDialogFragment(
                        surgeryHospital);
                FragmentCommand forwardClick = new FragmentCommand(
                        (HomeActivity) getContext(), surgeryDilogFragment,
                        R.id.content_frame);
                CommandManager.getInstance().go(forwardClick);
                return;
            case R.id.surgery_doctor_name:
                SurgeryDialogFragment surgeryDialogFragment2 = new SurgeryDialogFragment(
                        surgeryDoctorName);
                FragmentCommand forwardClick2 = new FragmentCommand(
                        (HomeActivity) getContext(), surgeryDialogFragment2,
                        R.id.content_frame);
                CommandManager.getInstance().go(forwardClick2);
                return;

            case R.id.surgery_medicat_history:
                // Medication history, summary and evaluation pass the extra argument 3, while
                // hospital and doctor name use the one-argument constructor.
                SurgeryDialogFragment surgeryDialogFragment3 = new SurgeryDialogFragment(
                        surgeryMedicatHistory, 3);
                FragmentCommand forwardClick3 = new FragmentCommand(
                        (HomeActivity) getContext(), surgeryDialogFragment3,
                        R.id.content_frame);
                CommandManager.getInstance().go(forwardClick3);
                return;
            case R.id.is_surgery:
                showSurgeryDialog();
                break;
            case R.id.surgery_date:
                showBirthDialog();
                break;
            case R.id.surgery_summary:
                SurgeryDialogFragment surgeryDialogFragmentsummary = new SurgeryDialogFragment(
                        surgerySummary, 3);
                FragmentCommand forwardClicksummary = new FragmentCommand(
                        (HomeActivity) getContext(), surgeryDialogFragmentsummary,
                        R.id.content_frame);
                CommandManager.getInstance().go(forwardClicksummary);
                return;
            case R.id.surgery_evaluate:
                SurgeryDialogFragment surgeryDialogFragmentevaluate = new SurgeryDialogFragment(
                        surgeryEvaluate, 3);
                FragmentCommand forwardClickevaluate = new FragmentCommand(
                        (HomeActivity) getContext(), surgeryDialogFragmentevaluate,
                        R.id.content_frame);
                CommandManager.getInstance().go(forwardClickevaluate);
                return;
        }
    }

    /**
     * Builds the change on a clone, so the stored user stays as it was until updateUser or the
     * network task receives the clone; synchronized stops two dialog results from interleaving.
     * Ids other than the two handled cases fall through and submit an unchanged clone.
     */
    public synchronized void save(String content, int id) {
        User olduser = UserManager.getUserManager().getDefaultUser();
        User currentUser = olduser.clone();
        switch (id) {
            case R.id.is_surgery:
                // content is the choice index as text from showSurgeryDialog: "0" (the yes entry)
                // sets the flag true, "1" sets it false, and null or empty leaves it unchanged.
                // The flag is stored locally before the network send, so the row visibility below
                // follows it at once.
                if (content != null && !"".equals(content)) {
                    currentUser.setSurgery("0".equals(content));
                }
                UserManager.getUserManager().updateUser(currentUser);
                if (currentUser.isSurgery()) {
                    surgeryDate.setVisibility(View.VISIBLE);
                    surgerySummary.setVisibility(View.VISIBLE);
                    surgeryEvaluate.setVisibility(View.GONE);
                } else {
                    surgeryDate.setVisibility(View.GONE);
                    surgerySummary.setVisibility(View.GONE);
                    surgeryEvaluate.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.surgery_date:
                if (content != null && !"".equals(content)) {
                    // content must be three '-'-separated integers, year first; a part that is not
                    // a number throws NumberFormatException out of this method.
                    String[] arry = content.split("-");
                    int year = Integer.parseInt(arry[0]);
                    int month = Integer.parseInt(arry[1]);
                    int day = Integer.parseInt(arry[2]);
                    long birthlong = MathUtils.getLongTime(year, month, day);
                    // Both times are cut to whole days since the epoch by integer division, so any
                    // time today counts as not later than today: e.g. 90061000 ms divides down to
                    // day 1, and a picked date falling in that same day is also day 1, so it
                    // passes.
                    long currentTime = System.currentTimeMillis() / 1000 / 60
                            / 60 / 24;
                    long birth = birthlong / 1000 / 60 / 60 / 24;
                    // 手术日期不能晚于今天
                    if (birth > currentTime) {
                        // Returns before the network send, so neither the clone nor the stored
                        // user changes for a future date.
                        Toast.makeText(getContext(), R.string.user_surgery_date_over);
                        return;
                    }
                    currentUser.setSurgeryDate(new Date(birthlong));

                }
                break;

            default:
                break;
        }

        // Every path reaching here submits the clone, including the surgery-flag case that already
        // stored it locally.
        UserNetworkManager.sendUserTask(1,
                currentUser,
                DfthMonitorApplication.getStringRes(R.string.user_editing),
                HomeActivity.class);
    }

    /**
     * 弹出手术日期选择框
     */
    @SuppressLint("NewApi")
    public void showBirthDialog() {
        // Starts the picker at the date already in the row when it splits into at least three
        // parts, otherwise at today; both branches keep the month 1-based.
        String birth = surgeryDate.getContent();
        String[] birtharray = null;
        if (birth != null && !"".equals(birth)) {
            birtharray = birth.split("-");
        }
        int year = 0;
        int month = 0;
        int day = 0;
        if (birtharray != null && birtharray.length > 2) {
            year = Integer.parseInt(birtharray[0]);
            month = Integer.parseInt(birtharray[1]);
            day = Integer.parseInt(birtharray[2]);

        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 makes it match the 1-based month parsed
            // from the row text.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);

        }
        // (month - 1 + 12) % 12 turns the 1-based month into the picker's zero-based one: month 1
        // gives 0, month 12 gives 11.
        datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The null check and the reset below make any further callback for this
                        // dialog do nothing, so one shown dialog saves at most once.
                        if (datePickerDialog != null) {
                            Log.e("UserInfoView", "---onDateSet--");
                            String birth = year + "-" + monthOfYear + "-" + dayOfMonth;
                            save(birth, R.id.surgery_date);
                            datePickerDialog = null;
                        }
                    }
                }, year, (month - 1 + 12) % 12, day);
        // getDatePicker needs a newer API level, hence the check; init reapplies the start date
        // and registers the dialog as the picker's date-change listener.
        if (Build.VERSION.SDK_INT > 11) {
            Calendar c = Calendar.getInstance();
            c.set(2039, 1, 1);
            long time = 0 - c.getTimeInMillis();
            datePickerDialog.getDatePicker().setMinDate(time);
            datePickerDialog.getDatePicker().init(year, (month - 1 + 12) % 12,
                    day, datePickerDialog);
        }
        // Button texts are set after show because AlertDialog creates its buttons only when first
        // shown; before that getButton returns null.
        datePickerDialog.show();
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                DfthMonitorApplication.getStringRes(R.string.confirm));
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                DfthMonitorApplication.getStringRes(R.string.no));
    }

    public void showSurgeryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String[] surgerys = {
                DfthMonitorApplication.getStringRes(R.string.mySurgery_true),
                DfthMonitorApplication.getStringRes(R.string.mySurgery_false)};
        User user = UserManager.getUserManager().getDefaultUser();
        // Preselects entry 0 (yes) for a user with surgery and entry 1 (no) otherwise, matching
        // the order of surgerys.
        int id = 0;
        if (!user.isSurgery()) {
            id = 1;
        }
        builder.setSingleChoiceItems(surgerys, id,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index goes to save as text, where "0" means yes; the dialog
                        // closes on the first tap with no confirm step.
                        save("" + which, R.id.is_surgery);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    @Override
    public void event(HandlerEvent event) {
        // Each handled event ends by reloading the rows from the default user; other event names
        // are ignored.
        String eventName = event.getEventName();
        if (eventName.equals("user_edit_ok")) {
            // 编辑完成
            initOldUser();
        } else if (eventName.equals("user_unrigister")) {
            // 注销成功
            initOldUser();
        } else if (eventName.equals("user_login_ok")) {
            // The event data must be an Integer here, or the cast throws; only the value 7
            // overrides the stored user before the reload.
            if ((Integer) event.getData() == 7) {
                UserManager.getUserManager().overrideUser();
            }
            initOldUser();
        } else if (eventName.equals("user_download_ok")) {
            // With no demo user the rows just reload; otherwise the user is asked, a yes calls
            // overrideUser and a no calls deleteUserByCount(-1), and the reload waits until the
            // answer arrives.
            User demoUser = UserManager.getUserManager().getDemoUser();
            if (demoUser == null) {
                initOldUser();
            } else {
                DialogManager.createIsOverrideUser(getContext(),
                        new DialogManager.DialogSaveListener() {

                            @Override
                            public void onSave(Object obj) {
                                boolean status = (Boolean) obj;
                                if (status) {
                                    UserManager.getUserManager().overrideUser();
                                } else {
                                    UserManager.getUserManager()
                                            .deleteUserByCount(-1);
                                }
                                initOldUser();
                            }
                        });
            }

        } else if (eventName.equals("user_bind_success")) {
            // 绑定成功
            initOldUser();
        }
    }


    /**
     * 初始化本地数据
     */
    private void initOldUser() {
        // Single reload path shared by every event branch.
        initold();
    }

}
