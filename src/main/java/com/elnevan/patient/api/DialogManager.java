/*
 * Builds the app's custom-styled dialogs from layouts and reports each choice or entered value
 * back through a DialogSaveListener, a plain View.OnClickListener, or actions on Bluetooth tasks.
 * Static factories work from the context they are given. showCurrentTaskHandle and
 * createIsAddMacAddress use the context held by the single instance that getManager creates on its
 * first call. Most factories size the content view from the screen metrics and show the dialog
 * before returning it, while the quitting dialog and the photo dialog that takes a raw listener
 * are returned unshown. Push messages share one dialog kept in fields; it is handed to
 * DialogPerformManager so it is shown in turn with other queued dialogs, and its dismissal clears
 * that state.
 */
package com.elnevan.patient.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.BarcodeActivity;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.blue.BtAutoConnect;
import com.elnevan.patient.blue.state.BlueEvent;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.fragment.AmbulatoryBpFragment;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.fragment.MeasureFragment;
import com.elnevan.patient.widget.Toast;

import java.text.DecimalFormat;

/**
 * 创建并显示各类dialog，dialog的点击事件和输入结果通过监听器输出
 *
 */
public class DialogManager {
    //单例对象
    private static DialogManager dialogManager;
    //上下文
    private Context context;
    //推送消息的dialog
    private Dialog pushDialog;
    /**
     * Text the current push dialog was created with; empty while no push dialog exists, and reset
     * to empty by the dismiss callback that getPushDialog registers.
     */
    private String preText = "";

    /**
     * Context used by showCurrentTaskHandle and createIsAddMacAddress; the latter casts it to
     * HomeActivity and the former checks whether it is one.
     */
    private DialogManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; the context passed on any later call is
     * ignored, so the first caller's context stays in use for the life of the process.
     */
    public static DialogManager getManager(Context context) {
        if (dialogManager == null) {
            dialogManager = new DialogManager(context);
        }

        return dialogManager;
    }

    /**
     * Shows a rotating progress image with the given text and returns the dialog already visible.
     * The content takes a third of the display height, e.g. 640 px on a 1920 px tall screen. The
     * cancel button or a touch outside dismisses it, and every dismissal cancels the animation
     * through the dismiss listener.
     */
    public static Dialog showProgressDialog(final Activity context, String text) {
        //进度条动画
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);

        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);

        ImageView bar = (ImageView) view.findViewById(R.id.progress_id);
        Button cancel = (Button) view.findViewById(R.id.progress_cancel);
        TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
        progress_text.setText(text);

        //点击事件
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // 动画开始
        bar.startAnimation(animation);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager wm = context.getWindowManager();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        int height = wm.getDefaultDisplay().getHeight();
        params.height = height / 3;
        dialog.setContentView(view, params);

        // 在关闭的时候停止动画
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (animation != null) {
                    animation.cancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * 是否覆盖用户信息的确认对话框
     *
     * @param context
     * @param saveListener
     * @return
     */
    public static Dialog createIsOverrideUser(Context context, final DialogSaveListener saveListener) {
        // Returns null without building anything when the activity is finishing, so callers must
        // handle null; context must be an Activity or this cast throws ClassCastException.
        final Dialog dialog;
        if (((Activity) context).isFinishing()) {
            return null;
        }
        dialog = new Dialog(context, R.style.custom_dialog_style);
        View v = LayoutInflater.from(context).inflate(R.layout.override_user, null);
        Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);
        confirm.setText(DfthMonitorApplication.getStringRes(R.string.confirm));
        Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);

        String messageStr = DfthMonitorApplication.getStringRes(R.string.user_override);
        TextView textView = (TextView) v.findViewById(R.id.override_tv);
        textView.setText(messageStr);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Full screen width and a third of its height, e.g. 1080 x 640 on a 1080 x 1920 screen.
        params.width = DfthMonitorApplication.getHeight().widthPixels;
        params.height = DfthMonitorApplication.getHeight().heightPixels / 3;
        dialog.setContentView(v, params);
        // Confirm reports true and cancel reports false to saveListener before dismissing; with a
        // null listener the buttons only dismiss.
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (saveListener != null) {
                    saveListener.onSave(true);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (saveListener != null) {
                    saveListener.onSave(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 创建选择图片对话框
     */

    public static Dialog PhotoImageSelectDialog(Activity context, final DialogSaveListener saveListener) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View contentView = LayoutInflater.from(context).inflate(R.layout.selectphoto_dialog, null);
        LinearLayout takePhoto = (LinearLayout) contentView.findViewById(R.id.user_takephoto);
        LinearLayout storagePhoto = (LinearLayout) contentView.findViewById(R.id.user_storageimage);
        LinearLayout cancel = (LinearLayout) contentView.findViewById(R.id.user_photo_cancel);
        dialog.setContentView(contentView);
        // One shared listener maps the three rows by view id to codes for saveListener: 1 for
        // taking a photo, 2 for picking a stored image, 0 for cancel, and each row then dismisses
        // the dialog.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.user_takephoto:
                        if (saveListener != null) {
                            saveListener.onSave(1);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.user_storageimage:
                        if (saveListener != null) {
                            saveListener.onSave(2);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.user_photo_cancel:
                        if (saveListener != null) {
                            saveListener.onSave(0);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        takePhoto.setOnClickListener(listener);
        storagePhoto.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        // The window itself is sized rather than the content view: screen width minus 20 px and
        // half the screen height, e.g. 1060 x 960 on a 1080 x 1920 screen.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = DfthMonitorApplication.getHeight().widthPixels;
        int hight = DfthMonitorApplication.getHeight().heightPixels;

        lp.width = width - 20;
        lp.height = hight / 2;
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Same layout and window size as PhotoImageSelectDialog, but the caller's listener gets the
     * raw row clicks, so it must tell them apart by view id and dismiss the dialog itself; the
     * dialog is returned unshown.
     */
    public static Dialog PhotoImageSelectLDialog(Context context, View.OnClickListener listener) {

        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View contentView = LayoutInflater.from(context).inflate(R.layout.selectphoto_dialog, null);
        LinearLayout takePhoto = (LinearLayout) contentView.findViewById(R.id.user_takephoto);
        LinearLayout storagePhoto = (LinearLayout) contentView.findViewById(R.id.user_storageimage);
        LinearLayout cancel = (LinearLayout) contentView.findViewById(R.id.user_photo_cancel);
        dialog.setContentView(contentView);
        takePhoto.setOnClickListener(listener);
        storagePhoto.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = DfthMonitorApplication.getHeight().widthPixels;
        int hight = DfthMonitorApplication.getHeight().heightPixels;

        lp.width = width - 20;
        lp.height = hight / 2;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * 退出程序的时候，显示等待退出的等待dialog对话框
     *
     * @param context
     * @param text
     * @return
     */
    public static Dialog getQuittingDialog(Activity context, String text) {

        // Builds a text-only wait dialog by hiding the progress image, sized to a fifth of the
        // display height, e.g. 384 px on a 1920 px screen. It is returned unshown; once shown, a
        // touch outside dismisses it.
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.quitting_program, null);

        ImageView bar = (ImageView) view.findViewById(R.id.progress_id);
        TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
        progress_text.setText(text);
        bar.setVisibility(View.INVISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager wm = context.getWindowManager();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        int height = wm.getDefaultDisplay().getHeight();
        params.height = height / 5;
        dialog.setContentView(view, params);

        return dialog;
    }


    /**
     * 显示设备连接过程，修改设备的测量类型的条件显示的dialog，可进行更换设置
     *
     * @param manager
     * @param unConnectTask
     * @param connectTask
     */
    public void showCurrentTaskHandle(final BluetoothManager manager, final BluetoothConnectTask unConnectTask, final BluetoothConnectTask connectTask) {

        // Asks whether to give up unConnectTask in favour of connectTask. setCancelable(false)
        // keeps the back key from closing it, so it closes only through one of its two buttons.
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        dialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.current_task, null);
        Button cancel = (Button) v.findViewById(R.id.current_task_cancel);
        Button ok = (Button) v.findViewById(R.id.current_task_ok);
        TextView textView = (TextView) v.findViewById(R.id.current_task_content);

        // The message is the old task's toString followed by one of two tips, chosen by whether
        // that task is currently connected.
        if (unConnectTask.isConnected()) {
            textView.setText(unConnectTask.toString() + DfthMonitorApplication.getStringRes(R.string.tips1));
        } else {
            textView.setText(unConnectTask.toString() + DfthMonitorApplication.getStringRes(R.string.tips2));
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancel leaves both tasks untouched; when the home screen is on MeasureFragment
                // or AmbulatoryBpFragment it also calls CommandManager's back().
                if (context instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) context;
                    BaseFragment baseFragment = homeActivity.getAdapter().getCurrentFragment();
                    if (baseFragment instanceof MeasureFragment || baseFragment instanceof AmbulatoryBpFragment) {
                        CommandManager.getInstance().back();
                    }
                }

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm flags the old task as timed out first, then shuts it down by the route
                // its state allows: a connected task stops its acquisition, while an unconnected
                // one has its countdown stopped and gets a TimeOut event on its state machine.
                // Only then is connectTask's timeout flag cleared and check(2) called on the
                // manager.
                unConnectTask.setTimeOut(true);
                if (unConnectTask.isConnected()) { //已连接，直接停止采集，让其关闭
                    unConnectTask.getAcquisition().stop();
                } else { //未连接的状态，直接发送超时消息，让其关闭
                    BtAutoConnect.stopCountDownTime(unConnectTask, context);
                    BlueEvent event = new BlueEvent("TimeOut", null);
                    unConnectTask.getStateMachine().processEvent(event);
                }
                connectTask.setTimeOut(false);
                manager.check(2);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


        int hight = DfthMonitorApplication.getHeight().heightPixels;
        int width = DfthMonitorApplication.getHeight().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Content fills the screen width and a third of its height.
        params.width = width;
        params.height = hight / 3;
        dialog.setContentView(v, params);

        dialog.show();
    }


    /**
     * 添加硬件mac地址的对话框
     */
    public void createIsAddMacAddress(int text) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View contentView = LayoutInflater.from(context).inflate(R.layout.add_address, null);
        dialog.setContentView(contentView);
        TextView titleText = (TextView) contentView.findViewById(R.id.add_address_text);
        // text is a string resource id, because it goes to TextView.setText(int).
        titleText.setText(text);
        Button confirm = (Button) contentView.findViewById(R.id.add_address_ok);
        Button cancel = (Button) contentView.findViewById(R.id.add_address_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm opens BarcodeActivity for a result with request code 10, so the stored
                // context must be a HomeActivity, and the result is delivered to its
                // onActivityResult.
                dialog.dismiss();
                Intent intent = new Intent(context, BarcodeActivity.class);
                ((HomeActivity) context).startActivityForResult(intent, 10);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 创建dialog输入框对于当前Dialog
     *
     * @param context      上下文
     * @param saveListener 保存处理监听器
     * @param text         输入的text值，String类型，可为null
     * @return 返回当前的dialog
     */
    public static Dialog showInputDoseDialog(final Context context, final DialogSaveListener saveListener, final String text) {


        final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
        View v = LayoutInflater.from(context).inflate(R.layout.set_ajust_dialog, null);
        final EditText adjusttv = (EditText) v.findViewById(R.id.ajust_tv);
        TextView inputtip = (TextView) v.findViewById(R.id.inputdose_tip);
        inputtip.setText(DfthMonitorApplication.getStringRes(R.string.inputdose_tip_text));
        // A null text or the literal string "null" leaves the field empty; otherwise the field is
        // prefilled, and in both cases the cursor is moved to the end.
        if (text != null && !text.equals("null")) {
            adjusttv.setText(text);
        }
        Editable ea = adjusttv.getText();
        adjusttv.setSelection(ea.length());
        Button ok_btn = (Button) v.findViewById(R.id.exit_dialog_ok);
        Button adjust_cancle = (Button) v.findViewById(R.id.exit_dialog_cancle);
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input saves 0, and text that does not parse is swallowed by the catch,
                // also saving 0. Values above 1000 restore the original text, show a toast and
                // keep the dialog open, so "1000" is accepted and "1000.01" is not. Accepted
                // values are rounded to two decimals by formatting and reparsing, e.g. "3.14159"
                // saves 3.14f; if reparsing fails, the unrounded value is kept.
                String psw = adjusttv.getText().toString().trim();
                float dose = 0;
                try {
                    if ("".equals(psw)) {
                        dose = 0;
                    } else {
                        dose = Float.parseFloat(psw);
                    }
                    if (dose > 1000) {
                        adjusttv.setText(text);
                        Toast.makeText(context, R.string.inputdose_max_value);
                        return;
                    }
                    DecimalFormat format = new DecimalFormat("#0.00");  //保留两位小数
                    dose = Float.parseFloat(format.format(dose));
                } catch (Exception e) {

                }
                // saveListener is called without a null check here, so it must be non-null.
                saveListener.onSave(dose);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        adjust_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Only the width is set, to the full display width; the height stays FILL_PARENT.
        params.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        dialog.setContentView(v, params);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Requests the soft keyboard for the field once the dialog is visible, unless the
                // input method is already active for it.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isActive(adjusttv)) {
                    imm.showSoftInput(adjusttv, 0);
                }
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * 作为保存对象监听器，可处理任何情况下的保存
     */
    public interface DialogSaveListener {
        /**
         * The payload type depends on the caller: Boolean from createIsOverrideUser, Integer codes
         * from PhotoImageSelectDialog, and a Float from showInputDoseDialog.
         */
        public void onSave(Object object);
    }

    /**
     * 获取推送消息Dialog
     *
     * @param context
     * @param text
     * @return
     */
    public Dialog getPushDialog(final HomeActivity context, final String text) {
        // Returns null when the activity is finishing or when text equals the text the pending
        // push dialog was created with; text must be non-null, since equals is called on it.
        if (context.isFinishing()) {
            return null;
        }
        if (text.equals(preText)) { //与上次推送内容相同，则不显示
            return null;
        }

        // With a push dialog already pending, no new one is made. Its message becomes preText, a
        // blank line, then the new text, e.g. "A" then "B" shows A and B separated by a blank
        // line, and the same dialog is returned without being queued again.
        if (pushDialog != null) {
            if (text != null && text.equals(preText)) { //内容相同时直接返回当前dialog
                return pushDialog;
            }
            String ctext = preText + "\n\n" + text;
            TextView textView = (TextView) pushDialog.findViewById(R.id.override_tv);
            textView.setText(ctext);
        } else {
            // First message: the cancel button is hidden so only the acknowledge button remains,
            // and the text is remembered in preText.
            pushDialog = new Dialog(context, R.style.custom_dialog_style);
            View v = LayoutInflater.from(context).inflate(R.layout.push_msg, null);
            Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);
            confirm.setText(DfthMonitorApplication.getStringRes(R.string.i_know));
            Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);
            cancel.setVisibility(View.GONE);

            TextView textView = (TextView) v.findViewById(R.id.override_tv);
            textView.setText(text);
            preText = text;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Content is 90% of the screen width and 7/12 of its height, e.g. 972 x 1120 on a 1080
            // x 1920 screen.
            params.width = DfthMonitorApplication.getHeight().widthPixels * 9 / 10;
            params.height = DfthMonitorApplication.getHeight().heightPixels * 7 / 12;
            pushDialog.setContentView(v, params);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pushDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pushDialog.dismiss();
                }
            });

            // The dialog is not shown here; DialogPerformManager shows it when no other queued
            // dialog is up, and its dismiss callback clears preText and pushDialog so the next
            // message builds a fresh dialog.
            DialogPerformManager.getManager(context).addDialog(pushDialog, new DialogPerformManager.DisMissListener() {
                @Override
                public void dismiss(Dialog dialog) {
                    preText = "";
                    pushDialog = null;
                }
            });
        }

        return pushDialog;
    }


    /**
     * 处理dialog加载显示结束过程中的事件，如耗时操作，对象初始化操作
     */
    public interface DialogHandleListener {
        public void onHandle(Dialog dialog);
    }

}
