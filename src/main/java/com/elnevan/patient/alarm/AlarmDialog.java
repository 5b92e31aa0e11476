/*
 * Shows a medication reminder as a system-alert dialog. The constructor wakes the screen with a
 * timed wake lock and disables the keyguard. It then fills the text from the database plans named
 * by the AlarmModel, sizes the window to the screen orientation and starts a looping sound. The
 * sound stops when the handler's delayed message arrives after the configured number of minutes,
 * or earlier on dismiss. Dismiss also re-enables the keyguard and calls the AlarmDialogClose
 * callback. createDialog constructs and shows the dialog in one step.
 */
package com.elnevan.patient.alarm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;

@SuppressLint("Wakelock")
public class AlarmDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	private TextView alarm_name;

	/**
	 * This field is static, so each new dialog overwrites it. updateView reads it, which is why it
	 * is assigned before updateView is called.
	 */
	public static AlarmModel alarmModel;
	private AlarmDialogClose close;
	private MediaPlayer mediaPlayer;
	/**
	 * The ring duration in minutes, read from preferences. It sets both the wake-lock timeout and
	 * the delay before playback is stopped, so it must be set before play() runs.
	 */
	private long minute = 0;

	private PowerManager.WakeLock lock;
	private KeyguardManager.KeyguardLock kl;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	};

	@SuppressLint("Wakelock")
	@Deprecated
	public AlarmDialog(Context context, int them, AlarmModel model) {
		super(context, them);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on instead of only
		// keeping it on.
		lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Disables the keyguard so the dialog is visible without unlocking; it is re-enabled on
		// dismiss.
		kl = km.newKeyguardLock("");
		kl.disableKeyguard();
		alarmModel = model;
		final int width = DfthMonitorApplication.getHeight().widthPixels;
		final int height = DfthMonitorApplication.getHeight().heightPixels;
		View view = LayoutInflater.from(DfthMonitorApplication.getInstance())
				.inflate(R.layout.alarm_dialog, null);
		alarm_name = (TextView) view.findViewById(R.id.alarm_medication_name);
		alarm_name.setTextColor(DfthMonitorApplication.getColorRes(R.color.black));
		alarm_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication
				.getDimen(R.dimen.medication_alarm_font));
		Button button = (Button) view.findViewById(R.id.alarm_dialog_button);
		button.setOnClickListener(this);
		updateView();
		// params stays null if the orientation is neither landscape nor portrait.
		LinearLayout.LayoutParams params = null;
		try {
			Configuration mConfiguration = context.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				params = new LinearLayout.LayoutParams(width * 4 / 5,
						height * 10 / 11);
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				// For example, a 1080x1920 portrait screen gives 1080*10/11=981 by 1920*3/5=1152
				// pixels.
				params = new LinearLayout.LayoutParams(width * 10 / 11,
						height * 3 / 5);
			}
		} catch (Exception e) {
			params = new LinearLayout.LayoutParams(width * 10 / 11,
					height * 3 / 5);
			e.printStackTrace();
		}
		this.setOnDismissListener(this);

		setContentView(view, params);
		// A system-alert window type needs no activity token, which lets AlarmReceiver show the
		// dialog from a receiver context.
		this.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setCancelable(true);
		// The window can still be cancelled with the back key, but not by touching outside it.
		setCanceledOnTouchOutside(false);
		mediaPlayer = new MediaPlayer();
		minute = DfthMonitorApplication.getDefaultPreferences().getLong(
				AlarmUtils.ALARM_BELL_TIME_KEY,
				AlarmUtils.DEFAULT_BELL_TIME_MINUTE);
		// The lock releases itself after the timeout. With the default of 1 minute this is 60000
		// ms.
		lock.acquire(minute * 60 * 1000);
		if (mediaPlayer != null) {
			try {
				// Exceptions from play, such as a missing asset, are caught so the dialog still
				// shows without sound.
				this.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static AlarmDialog createDialog(Context context, int them,
			AlarmModel model) {
		AlarmDialog dialog = new AlarmDialog(context, them, model);
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.alarm_dialog_button:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void updateView() {
		String str = "";
		// Each id is looked up as a medication plan, and ids with no plan are skipped. The dose
		// comes from that plan's map under the alarm's HH:mm time key. For example, plans A (dose
		// 2) and B (dose 1) give "A  2<unit> , B  1<unit>.".
		int[] content = alarmModel.getContent();
		for (int i = 0; i < content.length; i++) {
			MedicationPlanModel model = DataBaseImpl.getDatabase()
					.findMedicationPlanByMedicationId(content[i]);
			if (model != null) {
				str += model.getBaseMedicine().getAllName() + "  ";
				String dose = model.getMaps().get(alarmModel.getTimeKey());
				str += dose
						+ DfthMonitorApplication
								.getStringRes(R.string.doseunit);
				if (i == content.length - 1) {
					str += ".";
				} else {
					str += " , ";
				}
			}
		}
		alarm_name.setText(str);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Stopping here covers a dismiss that happens before the handler's timed stop.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		if (kl != null) {
			kl.reenableKeyguard();
		}

		if (close != null) {
			close.close();
		}
	}

	/**
	 * The sound path is an asset path from preferences, defaulting to DEFAULT_BELL_PATH. reset()
	 * lets the player be reused, and openFd throws if the asset does not exist. prepare() is
	 * synchronous, so start() follows it immediately.
	 */
	public void play() throws Exception {
		AssetManager asset = this.getContext().getResources().getAssets();
		mediaPlayer.reset();
		String path = DfthMonitorApplication.getDefaultPreferences().getString(
				AlarmUtils.ALARM_BELL_KEY, AlarmUtils.DEFAULT_BELL_PATH);
		AssetFileDescriptor descriptor = asset.openFd(path);

		mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
				descriptor.getStartOffset(), descriptor.getLength());
		mediaPlayer.setLooping(true);
		mediaPlayer.prepare();
		mediaPlayer.start();

		// With the default of 1 minute, the stop message arrives 60000 ms after playback starts.
		handler.sendEmptyMessageDelayed(0, minute * 60 * 1000);
	}

	public void setClose(AlarmDialogClose close) {
		this.close = close;
	}

	public interface AlarmDialogClose {
		public void close();
	}

}
