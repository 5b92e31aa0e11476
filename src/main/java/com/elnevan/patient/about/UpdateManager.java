/*
 * Runs the app's update check through the Umeng update agent and decides between Umeng's own
 * dialog and a custom, non-cancelable dialog. The constructor schedules autoUpdate after one
 * second and subscribes to "is_need_force_update" events. autoUpdate sends task 112 and remembers
 * whether the check was manual. notifyView takes the event's status, stores the force flag in
 * preferences under "soft_is_force_update", and calls handleUpdate, which configures the agent and
 * starts a check with this object as listener. onUpdateReturned then reads that flag back to pick
 * the dialog when an update exists.
 */
package com.elnevan.patient.about;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.QuitProcess;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateManager implements UmengUpdateListener,DialogInterface.OnDismissListener,NotifyInterface{
    
    private static final String TAG = "UpdateManager";
    private static UpdateManager manager;
    /**
     * Static and set only by the constructor, so it keeps the first activity passed to getManager;
     * later calls with another activity do not replace it.
     */
    public static HomeActivity activity;
    private Dialog updateDialog;
    /**
     * Written by autoUpdate and read by notifyView to decide whether a "no update" status shows a
     * toast; the startup check passes false, so it stays silent.
     */
    private boolean isManualCheck = false;
    /**
     * Dismissed after every update result and cleared in onDismiss.
     */
    private InnerDialog dialog;
    
    private UpdateManager(HomeActivity activity){
        UpdateManager.activity = activity;
        // The delayed call names the method "autoUpdate" with argument false, so that method's
        // name and its Boolean parameter must stay in step with this string.
        DelayPerformMethod.getMethod().performMethodDelayTime(1000L, this, "autoUpdate", false);
        HandlerManager.getManager().addEventListener(this, "is_need_force_update");
    }
    /**
     * Lazy singleton without synchronization; the activity from the first call is the one kept.
     */
    public static UpdateManager getManager(HomeActivity activity){
        if(manager == null){
            manager = new UpdateManager(activity);
        }
        return manager;
    }
    
    public void handleUpdate() {
        //设置默认即可
        UmengUpdateAgent.setDefault();
        //设置为false，手动更新。
        UmengUpdateAgent.setUpdateCheckConfig(false);
        //设置是否只在wifi环境下进行更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        //差量更新，true :开启增量更新
        UmengUpdateAgent.setDeltaUpdate(false);
        //是否自动弹出更新对话框。
        UmengUpdateAgent.setUpdateAutoPopup(false);
        //关闭通知时设置
        UmengUpdateAgent.setRichNotification(false);
        //设置对话框的样式
        UmengUpdateAgent.setUpdateUIStyle(1);
        // The check's outcome is delivered to onUpdateReturned through the listener registered on
        // the next line.
        UmengUpdateAgent.forceUpdate(activity);
        //注册更新回调函数监听
        UmengUpdateAgent.setUpdateListener(this);
    }
    
    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Only status 0 (update available) is acted on; every other status falls to default and
        // shows nothing.
        switch (updateStatus) {
        case 0: // has update 有更新
            // The flag was committed by notifyView just before handleUpdate ran, so it reflects
            // the latest server status.
            boolean isForceUpdate = DfthMonitorApplication.getDefaultPreferences().getBoolean("soft_is_force_update", false);
            if(isForceUpdate){
                showUpdateDialog(updateInfo);
            }else{
                UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
            }
            break;
        default:
            break;
        }
        // Runs for every status, so a progress dialog closes whether or not an update was found.
        if(this.dialog != null){
            this.dialog.dismiss();
        }
    }
    
    /**
     * The parameter is a boxed Boolean to match the delayed call; a null argument would throw when
     * unboxed into the primitive field.
     */
    public void autoUpdate(Boolean isManualCheck) {
        this.isManualCheck = isManualCheck;
        SendTaskManager.getInstance(activity).sendTask(112, isManualCheck);
    }
    /**
     * 自定义版本更新Dialog
     */
    @SuppressWarnings({ "deprecation"})
    private void showUpdateDialog(final UpdateResponse updateinfo) {
        // Builds the dialog only when none exists, so repeat results while it is open do nothing;
        // the cancel handler and a successful download both null the field so a later call can
        // build it again.
        if(updateDialog == null){
            updateDialog = new Dialog(activity, R.style.custom_dialog_style);
            View v = LayoutInflater.from(activity).inflate(R.layout.umeng_update_dialog, null);
            final View content = v.findViewById(R.id.update_content_layout);
            final View progressV = v.findViewById(R.id.progress_bar_update_layout);
            final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress_bar_update);
            final TextView barContent = (TextView) v.findViewById(R.id.progress_bar_update_content);
            final TextView updateContent = (TextView) v.findViewById(R.id.umeng_update_content);
            final Button cancel = (Button) v.findViewById(R.id.umeng_update_id_cancel);
            final Button ok = (Button) v.findViewById(R.id.umeng_update_id_ok);
            // The message is built as: new-version label plus version, an install hint when the
            // APK is already on disk, then the update log appended further down.
            StringBuilder builder = new StringBuilder();
            builder.append(DfthMonitorApplication.getStringRes(R.string.UMNewVersion)).append(updateinfo.version).append("\n");
            cancel.setText(R.string.quit_process);
            // With both set to false, the back key and outside touches cannot close the dialog;
            // only its buttons can.
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            // A non-null file means the APK was already downloaded, which switches the OK button
            // to install instead of download.
            final File f = UmengUpdateAgent.downloadedFile(activity, updateinfo);
            if (f != null) {
                builder.append(DfthMonitorApplication.getStringRes(R.string.UMDialog_InstallAPK)).append("\n");
                ok.setText(R.string.UMDialog_RIGHT_InstallAPK);
            }
            // Cancel is relabelled as quit: it closes and clears the dialog and then calls
            // QuitProcess.program_stop.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    updateDialog = null;
                    QuitProcess.getInstance(activity).program_stop();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (f != null) {
                        UmengUpdateAgent.startInstall(activity, f);
                    } else {
                        // Swaps the message area for the progress layout before the download
                        // starts.
                        content.setVisibility(View.GONE);
                        progressV.setVisibility(View.VISIBLE);
                        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                            @Override
                            public void OnDownloadStart() {
                            }
                            @Override
                            public void OnDownloadUpdate(int progress) {
                                // While downloading, OK is hidden and only the quit button stays
                                // available.
                                ok.setVisibility(View.GONE);
                                cancel.setVisibility(View.VISIBLE);
                                bar.setProgress(progress);
                                barContent.setText(progress+"%");
                            }
                            
                            @Override
                            public void OnDownloadEnd(int result,String file) {
                                ok.setVisibility(View.GONE);
                                cancel.setVisibility(View.VISIBLE);
                                // On result 1 the dialog is rebuilt from the same response, so
                                // downloadedFile is checked again for the new install path; other
                                // results leave the dialog as it is.
                                switch (result) {
                                case 0:
                                    ok.setText(R.string.UMDialog_DOWNLOAD_AGAIN);
                                    break;
                                case 1:
                                    updateDialog.dismiss();
                                    updateDialog = null;
                                    showUpdateDialog(updateinfo);
                                    break;
                                }
                            }
                        });
                        UmengUpdateAgent.startDownload(activity, updateinfo);
                    }
                }
            });
            builder.append(DfthMonitorApplication.getStringRes(R.string.UMUpdateContent)).append("\n").append(updateinfo.updateLog);
            updateContent.setText(builder.toString());
            updateDialog.setContentView(v);
            updateDialog.show();
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the reference so onUpdateReturned does not dismiss the same dialog again.
        if(this.dialog != null){
            this.dialog = null;
        }
    }
    
    /**
     * 显示自定义ProgressDialog
     */
    class InnerDialog extends Dialog{
        /**
         * Loaded once per dialog and started on the spinner image; cancelAnimation stops it.
         */
        private Animation animation;
        private TextView progress_text;

        public InnerDialog(Context context, int theme) {
            super(context, theme);
            initalizeDialog(context);
        }
        
        /**
         * Inflates the progress layout, starts the spinner, wires cancel to dismiss, and fixes the
         * height at one third of the screen, e.g. 1920 px high gives 640 px.
         */
        private void initalizeDialog(Context context){
            animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
            View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
            ImageView bar = (ImageView) view.findViewById(R.id.progress_id);
            Button cancel = (Button) view.findViewById(R.id.progress_cancel);
            progress_text = (TextView) view.findViewById(R.id.progress_text);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            bar.startAnimation(animation);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int height = DfthMonitorApplication.getHeight().heightPixels;
            params.height = height / 3;
            this.setContentView(view,params);
        }
        
        /**
         * Requires progress_text, which initalizeDialog looks up from the layout during
         * construction.
         */
        public void setText(String content){
            this.progress_text.setText(content);
        }
        public void cancelAnimation(){
            if(animation != null){
                animation.cancel();
            }
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Only the force-update event is handled; other event names are ignored.
        if(event.getEventName().equals("is_need_force_update")){
            // The event data must be an Integer; any other type throws ClassCastException and null
            // throws when unboxed.
            int status = (Integer)event.getData();
            // Status 2 means no update and only shows a toast on a manual check. Any other value
            // runs the check: 1 stores force=true, and anything else, e.g. 0, stores false.
            if(status == 2){
                if(this.isManualCheck){
                    Toast.makeText(activity, R.string.UMNoupdate);
                }
            }else{
                boolean isNeedForceUpdate = status == 1 ? true : false;
                // commit writes synchronously, so onUpdateReturned reads the new value.
                DfthMonitorApplication.getDefaultPreferences().edit().putBoolean("soft_is_force_update", isNeedForceUpdate).commit();
                handleUpdate();
            }
        }
        // Always returns false.
        return false;
    }
}
