/*
 * Builds and shows the app's dialogs in the custom_dialog_style theme: blood pressure monitor plan
 * prompts, a password prompt, ECG tip and photo previews, and a single-choice list. The three plan
 * dialogs share the override_plan layout at full screen width and a third of the screen height.
 * Their buttons send a plan to the Bluetooth acquisition named "TKBP-H01", ask MeasurePlanManager
 * to stop the plan, or copy the device's plan into the local model and then post
 * DOWNLOAD_PLAN_REPONE and CAN_QUERY_RESULTS through HandlerManager. The static isopen flag
 * records the password prompt's outcome. The photo dialog saves a Photo row before queueing the
 * image for sending.
 */
package com.elnevan.patient.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.Photo;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;

public class DialogFactory {

	public static int type = 0;

	/**
	 * 血压计计划覆盖
	 */
	public static Dialog createOverrideDialog(Activity context,
			MeasurePlanModel model) {
		// A finishing activity gets no dialog and the caller receives null, so callers must check
		// the result.
		if (context.isFinishing()) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);

		View v = LayoutInflater.from(context).inflate(R.layout.override_plan,
				null);
		// The override_plan layout supplies both buttons; this dialog keeps the layout's own
		// message and labels.
		Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);

		Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Spans the display width and a third of its height, e.g. a 1080 by 1920 display gives
		// 1080 by 640.
		params.width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		params.height = context.getWindowManager().getDefaultDisplay()
				.getHeight() / 3;
		dialog.setContentView(v, params);

		final Dialog dialog1 = dialog;

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no acquisition registered under that name the plan is not sent, but the
				// dialog still closes.
				BluetoothAcquisition acq = BluetoothCreateManager
						.getManager().getAcquisition("TKBP-H01");
				if (acq != null) {
					acq.send_plan_task(model);
				}
				dialog1.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 血压计计划覆盖
	 */
	public static Dialog createOverrideDisplayPlanDialog(Activity context,
			MeasurePlanModel model) {
		if (context.isFinishing()) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);

		View v = LayoutInflater.from(context).inflate(R.layout.override_plan,
				null);
		Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);

		Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		params.height = context.getWindowManager().getDefaultDisplay()
				.getHeight() / 3;
		dialog.setContentView(v, params);

		final Dialog dialog1 = dialog;

		// Both buttons only close this dialog; nothing is sent to the device.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 显示清空血压计计划的Dialog
	 * 
	 * @param haveModel
	 *            本地读取的血压计计划 ，如果为null则代表血压计已经清空计划
	 * @param queryModel
	 *            血压计查询到的计划
	 */
	public static void getIsClearPlanDialog(final MeasurePlanManager manager,
			final MeasurePlanModel queryModel, final MeasurePlanModel haveModel) {
		// manager.getContext() must be an Activity, or the cast throws ClassCastException.
		Activity context = (Activity) manager.getContext();
		if (((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);

		View v = LayoutInflater.from(context).inflate(R.layout.override_plan,
				null);
		Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);
		// The shared layout's confirm label and message are replaced with the clear-plan wording,
		// while the cancel label stays as inflated.
		confirm.setText(DfthMonitorApplication.getStringRes(R.string.confirm));
		Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);
		String messageStr = DfthMonitorApplication
				.getStringRes(R.string.bp_plan_isclear);
		TextView messageTV = (TextView) v.findViewById(R.id.override_tv);
		messageTV.setText(messageStr);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = context.getWindowManager().getDefaultDisplay()
		.getWidth();
		params.height = context.getWindowManager().getDefaultDisplay()
		.getHeight() / 3;
		dialog.setContentView(v, params);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm asks the manager to stop the plan on the device and posts no events.
				manager.sendStopPlan();
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel keeps the device's plan: with no local model the queried model re-applies
				// its own start time; otherwise its start, alarm, day and night times are copied
				// onto the local model.
				if (haveModel == null) {
					// 将血压计上的历史计划存入到本地数据库中
					queryModel.setStartTime(queryModel.getStartTime(), false);
				} else {
					haveModel.setStartTime(queryModel.getStartTime(), false);
					haveModel.setAlarmTime(queryModel.getAlarmTime());
					haveModel.setDay_time(queryModel.getDay_time());
					haveModel.setNight_time(queryModel.getNight_time());
				}
				// DOWNLOAD_PLAN_REPONE carries System.currentTimeMillis() and is posted before
				// CAN_QUERY_RESULTS, which carries 0 and no payload.
				HandlerEvent event = new HandlerEvent(
						"DOWNLOAD_PLAN_REPONE",
						System.currentTimeMillis(), 0);
				HandlerManager.getManager().sendEvent(event);

				dialog.dismiss();
				// 查询完成,发送查询完成广播
				HandlerEvent view_plan = new HandlerEvent(
						"CAN_QUERY_RESULTS", 0L, null);
				HandlerManager.getManager().sendEvent(view_plan);

			}
		});
		dialog.show();
	}

	/**
	 * 显示对血压计的计划与本地数据库中的计划不一致的情景 ，此时需要处理的是保存血压计的计划，返回本地数据库的计划
	 * 
	 * @param haveModel
	 *            本地读取的血压计计划 ，如果为null则代表血压计已经清空计划
	 * @param queryModel
	 *            血压计查询到的计划
	 */
	public static void getDiffClearPlanDialog(final MeasurePlanManager manager,
			final MeasurePlanModel queryModel, final MeasurePlanModel haveModel) {
		Activity context = (Activity) manager.getContext();
		if (((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);

		View v = LayoutInflater.from(context).inflate(R.layout.override_plan,
				null);
		Button confirm = (Button) v.findViewById(R.id.override_dialog_ok);
		// Same layout as getIsClearPlanDialog, but with the message for a device plan that differs
		// from the local one.
		confirm.setText(DfthMonitorApplication.getStringRes(R.string.confirm));
		Button cancel = (Button) v.findViewById(R.id.override_dialog_cancel);
		String messageStr = DfthMonitorApplication
				.getStringRes(R.string.bp_plan_diff_clear_exist);
		TextView messageTV = (TextView) v.findViewById(R.id.override_tv);
		messageTV.setText(messageStr);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = context.getWindowManager().getDefaultDisplay()
		.getWidth();
		params.height = context.getWindowManager().getDefaultDisplay()
		.getHeight() / 3;
		dialog.setContentView(v, params);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				haveModel.getId();
				// Confirm adopts the device's plan, so haveModel must be non-null here, unlike in
				// getIsClearPlanDialog; it then posts the same two events as that dialog's cancel
				// path.
				haveModel.setStartTime(queryModel.getStartTime(), false);
				haveModel.setAlarmTime(queryModel.getAlarmTime());
				haveModel.setDay_time(queryModel.getDay_time());
				haveModel.setNight_time(queryModel.getNight_time());
				dialog.dismiss();

				HandlerEvent event = new HandlerEvent(
						"DOWNLOAD_PLAN_REPONE",
						System.currentTimeMillis(), 0);
				HandlerManager.getManager().sendEvent(event);
				// 查询完成,发送查询完成广播
				HandlerEvent view_plan = new HandlerEvent(
						"CAN_QUERY_RESULTS", 0L, null);
				HandlerManager.getManager().sendEvent(view_plan);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel pushes the local plan back to the device, again only when a "TKBP-H01"
				// acquisition exists.
				BluetoothAcquisition acquisition = BluetoothCreateManager
						.getManager().getAcquisition("TKBP-H01");
				if (acquisition != null) {
					acquisition.send_plan_task(haveModel);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static Dialog showAjustDialog(final Context context) {
		// context must be an Activity; this dialog is half the screen height.
		if (((Activity) context).isFinishing()) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		final Dialog dialog1 = dialog;
		View v = LayoutInflater.from(context).inflate(
				R.layout.set_ajust_dialog, null);
		final EditText adjusttv = (EditText) v.findViewById(R.id.ajust_tv);
		Button ok_btn = (Button) v.findViewById(R.id.exit_dialog_ok);
		Button adjust_cancle = (Button) v.findViewById(R.id.exit_dialog_cancle);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String psw = adjusttv.getText().toString();
				// An accepted password sets isopen and closes the dialog; a rejected one clears
				// the field and leaves the dialog open for another try.
				if (checkPsw(psw)) {
					isopen = true;
					if (dialog1 != null) {
						dialog1.dismiss();
					}
				} else {
					adjusttv.setText("");
				}
			}
		});

		adjust_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel resets isopen to false, even if an earlier prompt had set it.
				isopen = false;
				if (dialog1 != null) {
					dialog1.dismiss();
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		params.height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight() / 2;
		dialog.setContentView(v, params);
		dialog.show();
		return dialog;
	}

	// true 密码验证正确
	private static boolean checkPsw(String psw) {
		return false;
	}

	/**
	 * Static, so it keeps the last outcome of showAjustDialog across dialogs until one of that
	 * dialog's buttons changes it.
	 */
	public static boolean isopen = false;

	/*
	 * 生成心电图提示图片
	 */
	public static void showECGTipsDialog(Context context, String content) {
		Dialog d = new Dialog(context, R.style.custom_dialog_style);
		View v = LayoutInflater.from(context).inflate(R.layout.ecg_tips_layout,
				null);
		// The tip dialog has no buttons or dismiss handler here and closes through the dialog's
		// default cancel behaviour.
		ImageView imageView = (ImageView) v.findViewById(R.id.ecg_tips_back);
		TextView textTitleView = (TextView) v
				.findViewById(R.id.ecg_tips_text_title);
		TextView textView = (TextView) v.findViewById(R.id.ecg_tips_content);
		textView.setText(content);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
		// Content containing any of these three phrases gets the taller image, sized at 512:671;
		// other content gets a square image.
		if (content.contains("室性三联律") || content.contains("室性二联律")
				|| content.contains("室上性心动过速")) {
			DisplayUtils.displayNoCacheResImage(imageView,
					R.drawable.ecg_tips_image_large);
			// Width is 10/11 of the screen, so a 1080-pixel screen gives 981, and the height is
			// then 1285 for the large image or 981 for the square one.
			params.width = (int) (DfthMonitorApplication.getScreenWidth() * 10 / 11f);
			params.height = (int) (params.width * 671 / 512f);
		} else {
			DisplayUtils.displayNoCacheResImage(imageView,
					R.drawable.ecg_tips_image);
			params.width = (int) (DfthMonitorApplication.getScreenWidth() * 10 / 11f);
			params.height = (int) params.width;
		}

		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textTitleView
				.getLayoutParams();
		// Text margins scale with the dialog: 20/512 of its width at the sides and 40/512 of its
		// height on top, so 981 by 1285 gives 38 and 100.
		int left = (int) (params.width * 20 / 512f);
		int top = (int) (params.height * 40 / 512f);
		textParams.setMargins(left, top, left, 0);
		textTitleView.setLayoutParams(textParams);
		RelativeLayout.LayoutParams textParams1 = (RelativeLayout.LayoutParams) textView
				.getLayoutParams();
		textParams1.setMargins(left, 0, left, 0);
		textView.setLayoutParams(textParams1);
		d.setContentView(v, params);
		d.show();
	}

	/**
	 * 显示图片
	 */
	public static void showImageDisplay(Context context, String path,
			final Suggestion itemSuggestion) {
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);

		View view = LayoutInflater.from(context).inflate(R.layout.photo, null);

		Button back = (Button) view.findViewById(R.id.photo_back);
		Button sure = (Button) view.findViewById(R.id.photo_make_sure);
		ImageView image = (ImageView) view.findViewById(R.id.make_sure_photo);
		final String imagePath = path;
		DisplayUtils.displayHaveCacheFileImage(image, path);
		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Needs a default user; the photo is stored under that user's mId and the
				// suggestion's id.
				final UserManager manager = UserManager.getUserManager();
				User user = manager.getDefaultUser();
				int userId = user.getmId();
				Photo photo = new Photo();
				photo.setmAId(itemSuggestion.getmId());
				photo.setmUId(userId);
				photo.setmItemType(itemSuggestion.getmBaseAdvice().getmType());
				photo.setmLocalPath(imagePath);
				photo.setmIsUpload(false);
				// One photo row per suggestion and user: an existing row is updated, otherwise a
				// new one is added, and both are marked not uploaded.
				Photo temp = DataBaseImpl.getDatabase().selectPhoto(
						itemSuggestion.getmId(), userId);
				if (temp == null) {
					DataBaseImpl.getDatabase().addPhoto(photo);
				} else {
					DataBaseImpl.getDatabase().updatePhoto(photo);
				}
				int aid = itemSuggestion.getmId();
				// The type sent is read from the cached suggestion with the same id, which must be
				// present in SuggestionCache.
				Suggestion suggestion = SuggestionCache.getCache()
						.findSuggestion(aid);
				// Task 40 receives the suggestion id, its advice type and the local image path, in
				// that order.
				Object[] objects = { aid, suggestion.getmBaseAdvice().getmType(),
						imagePath };
				// 发送图片
				SendTaskManager.getInstance(context).sendTask(
						40, objects);
				dialog.dismiss();
			}
		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = DfthMonitorApplication.getScreenWidth();
		dialog.setContentView(view, params);
		dialog.show();
	}

	public static void showChoiceDialog(Context context, int which,
			int titleRes, final String[] content, final ChoiceDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleRes);
		// which preselects an item, or -1 for none; tapping an item closes the dialog before the
		// listener gets its index and text, and a back-press dismissal never calls the listener.
		builder.setSingleChoiceItems(content, which,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onWhichClick(which,content[which]);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Receives the tapped index and the matching entry of the content array.
	 */
	public interface ChoiceDialogListener {
		public void onWhichClick(int which,String content);
	}
}
