/*
 * Builds the system settings screen from the system_settings layout and restores the full-screen
 * and Bluetooth reminder switches from default shared preferences. Item taps reach a single
 * onClick switch, either directly or through BadgeManager and onBadgeClick. A tap either flips a
 * stored boolean, starts a data sync, asks UpdateManager for an update, or pushes another fragment
 * into content_frame through CommandManager. Alarm bell and reminder interval choices are parsed
 * from JSON assets and shown in a ReuseFragment list, and its adapters write the chosen path or
 * minute back to preferences. Sync progress and results return through onUpdate and onComplete,
 * which rewrite the sync item's text and store the time of the last successful sync.
 */
package com.elnevan.patient.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.UpdateManager;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.alarm.AlarmBellModel;
import com.elnevan.patient.alarm.AlarmBellTimeModel;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.sync.SyncDataInterface;
import com.elnevan.patient.sync.SyncDataTask;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.api.SettingsItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
		BadgeManager.BadgeOnClickListener, SyncDataInterface {

	/**
	 * 更新提示
	 */
	private SettingsItem version_update;
	/**
	 * 帮助
	 */
	private SettingsItem help;
	/**
	 * 关于
	 */
	private SettingsItem about;
	/**
	 * 意见反馈
	 */
	private SettingsItem feedback;
	/**
	 * 已绑定设备
	 */
	private SettingsItem binded_device;
	/**
	 * 全屏
	 */
	private SettingsItem fullscreen_change;
	/**
	 * 蓝牙监控提醒
	 */
	private SettingsItem bluetooth_change;
	/**
	 * 闹钟铃声选择
	 */
	private SettingsItem choose_bell;
	/**
	 * 提醒间隔
	 */
	private SettingsItem remind_interval;

	private SettingsItem sync;

	private View rootView;
	
	/**
	 * A single static player shared by every instance of this fragment. Each bell tap replaces it
	 * with a new player, so this field is the only handle for stopping the previous preview.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Sets the BaseFragment fields used for navigation: the bottom tab id, no transition animation
	 * and the localized screen title.
	 */
	public SettingsFragment() {
		mStatus = 4294967297L;
		mBottomPosition = R.id.bottom_settings;
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mName = DfthMonitorApplication
				.getStringRes(R.string.f_system_settings);
	}

	/**
	 * Looks views up through the rootView field, not the mainView parameter. rootView must
	 * therefore be assigned before this call, as onChildCreateView does.
	 */
	public void initalize(View mainView) {
		choose_bell = (SettingsItem) rootView
				.findViewById(R.id.system_settings_choose_bell);
		remind_interval = (SettingsItem) rootView
				.findViewById(R.id.system_settings_remind_interval);
		fullscreen_change = (SettingsItem) rootView
				.findViewById(R.id.system_settings_fullscreen_change);
		binded_device = (SettingsItem) rootView
				.findViewById(R.id.system_settings_binded_device);
		feedback = (SettingsItem) rootView
				.findViewById(R.id.system_settings_feedback);
		sync = (SettingsItem) rootView.findViewById(R.id.system_settings_sync);
		help = (SettingsItem) rootView.findViewById(R.id.system_settings_help);
		version_update = (SettingsItem) rootView
				.findViewById(R.id.system_settings_version_update);
		about = (SettingsItem) rootView
				.findViewById(R.id.system_settings_about);
		bluetooth_change=(SettingsItem)rootView.findViewById(R.id.system_settings_bluetooth_change);

		// The defaults here are full screen on and Bluetooth reminder off. They must match the
		// defaults in onClick, or the first toggle would flip from a different value than the one
		// shown.
		SharedPreferences sp = DfthMonitorApplication.getDefaultPreferences();
		fullscreen_change.setSettingsItemChecked(sp.getBoolean("full_screen", true));
		bluetooth_change.setSettingsItemChecked(sp.getBoolean("quit_blue_key", false));
		
		// Only these views get a direct listener. choose_bell, remind_interval, help,
		// version_update and about are registered below with BadgeManager, with this fragment as
		// the badge listener.
		rootView.setOnClickListener(this);
		fullscreen_change.setOnClickListener(this);
		binded_device.setOnClickListener(this);
		feedback.setOnClickListener(this);
		sync.setOnClickListener(this);
		bluetooth_change.setOnClickListener(this);
		
		// The host activity must be a HomeActivity, or this cast throws ClassCastException.
		HomeActivity hA = (HomeActivity) getActivity();
		BadgeManager.getManager(hA).addBadgeView(
				5003,
				version_update, this, true);
		BadgeManager.getManager(hA).addBadgeView(
				5004, about, this,
				true);
		BadgeManager.getManager(hA).addBadgeView(
				5002, help, this,
				true);

		BadgeManager.getManager(hA).addBadgeView(
				5000,
				choose_bell, this, true);
		BadgeManager.getManager(hA).addBadgeView(
				5001,
				remind_interval, this, true);
		
		// sync_time_key holds the formatted time that onComplete writes on code 6. An empty or
		// null value means no sync has been recorded, so the label is cleared.
		String sync_time = DfthMonitorApplication.getDefaultPreferences()
				.getString("sync_time_key", "");
		if (StringUtils.isNull(sync_time)) {
			sync.setCheckText("");
		} else {
			sync.setCheckText(DfthMonitorApplication.getStringRes(
					R.string.sync_done, sync_time));
		}
		sync.setCheckTextSize(12);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.system_settings, null);
		initalize(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences sp = DfthMonitorApplication.getDefaultPreferences();
		switch (v.getId()) {
		// 铃声选择
		case R.id.system_settings_choose_bell:
			// The bell list is re-read from assets on every tap. If reading fails, initalizeBell
			// returns a list with only the entries parsed so far, possibly an empty one.
			List<AlarmBellModel> aBM = initalizeBell();
			BellAdapter bA = new BellAdapter(getActivity());
			bA.setList(aBM);
			ReuseFragment bell_reuse = new ReuseFragment(
					43,
					DfthMonitorApplication.getStringRes(R.string.f_choose_bell),
					bA);
			FragmentCommand bell_command = new FragmentCommand(
					(HomeActivity) getActivity(), bell_reuse,
					R.id.content_frame);
			CommandManager.getInstance().go(bell_command);
			break;
		// 提醒间隔
		case R.id.system_settings_remind_interval:
			List<AlarmBellTimeModel> aBTM = initalizeBellTime();
			TimeAdapter tA = new TimeAdapter(getActivity());
			tA.setList(aBTM);
			ReuseFragment time_reuse = new ReuseFragment(
					44,
					DfthMonitorApplication
							.getStringRes(R.string.remind_interval), tA);
			FragmentCommand time_command = new FragmentCommand(
					(HomeActivity) getActivity(), time_reuse,
					R.id.content_frame);
			CommandManager.getInstance().go(time_command);
			break;

		// 已绑定设备
		case R.id.system_settings_binded_device:
			// An id of -1 is treated as no logged-in user. The login prompt is shown and no
			// navigation happens.
			int userId = UserManager.getUserManager().getDefaultUser().getmId();
			if (userId == -1) {
					Toast.makeText(getActivity(), R.string.service_sending_login);
					return ;
			}
			// A zero result from findDevice stops navigation and shows the bound-device message
			// instead.
			if(DataBaseImpl.getDatabase().findDevice() == 0){
				Toast.makeText(getActivity(), R.string.user_have_bind_device_info);
				return ;
			}
			FragmentCommand binded_device_command = new FragmentCommand(
					(HomeActivity) getActivity(), BindedDeviceFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(binded_device_command);
			break;
		// 全屏
		case R.id.system_settings_fullscreen_change:
			// The new value comes from the stored preference, not from the widget. For example,
			// with nothing stored the default true is negated to false, which is shown and
			// committed synchronously.
			boolean fullscreen = !sp.getBoolean(
					"full_screen", true);
			fullscreen_change.setSettingsItemChecked(fullscreen);
			sp.edit().putBoolean("full_screen",
					fullscreen).commit();
			break;
		//蓝牙监控提醒
		case R.id.system_settings_bluetooth_change:
			// The same toggle pattern as full screen, but the default is false, so the first tap
			// stores true.
			boolean bluetooth =!sp.getBoolean("quit_blue_key", false);
			bluetooth_change.setSettingsItemChecked(bluetooth);
			sp.edit().putBoolean("quit_blue_key",bluetooth).commit();
			break;
		// 同步
		case R.id.system_settings_sync:
			// Passes this fragment as the SyncDataInterface, so progress and the result come back
			// through onUpdate and onComplete.
			SyncDataTask.syncTask(getActivity(), this);
			break;
		// 意见反馈
		case R.id.system_settings_feedback:
			FragmentCommand feedback_command = new FragmentCommand(
					(HomeActivity) getActivity(), FeedBackFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(feedback_command);
			break;
		// 帮助
		case R.id.system_settings_help:
			FragmentCommand help_command = new FragmentCommand(
					(HomeActivity) getActivity(), HelpFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(help_command);
			break;
		// 版本更新
		case R.id.system_settings_version_update:
			UpdateManager.getManager((HomeActivity) getActivity()).autoUpdate(
					true);
			break;
		// 关于
		case R.id.system_settings_about:
			FragmentCommand about_command = new FragmentCommand(
					(HomeActivity) getActivity(), AboutFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(about_command);
			break;
		}
	}

	/**
	 * ListView适配器
	 * 
	 */
	private class BellAdapter extends ArrayListAdapter<AlarmBellModel> {

		public BellAdapter(Context context) {
			super(context);
		}

		/**
		 * Reuses convertView when one is given. A row is checked when its asset path equals the
		 * saved alarm_bell_key, which defaults to alarm/Alarm_Beep_03.mp3.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.alarm_bell_item, null);
			}
			SettingsItem sI = (SettingsItem) convertView
					.findViewById(R.id.alarm_bell_item);
			final AlarmBellModel aM = list.get(position);
			convertView.setBackgroundResource(R.drawable.selector_user_bottom_back);
			String focus = DfthMonitorApplication
					.getDefaultPreferences()
					.getString("alarm_bell_key",
							"alarm/Alarm_Beep_03.mp3");
			if (aM.getPath().equals(focus)) {
				sI.setSettingsItemChecked(true);
			} else {
				sI.setSettingsItemChecked(false);
			}
			sI.setText(aM.getBellName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Saves the tapped path first, so the redraw below and the path read back
					// afterwards both see the new choice.
					DfthMonitorApplication
							.getDefaultPreferences()
							.edit()
							.putString("alarm_bell_key",
									aM.getPath()).commit();
					// Redraws all rows, which moves the check mark to the newly saved bell.
					notifyDataSetChanged();
					
					String path = DfthMonitorApplication
							.getDefaultPreferences()
							.getString("alarm_bell_key",
									"alarm/Alarm_Beep_03.mp3");
					//播放铃声
					AssetManager assetManager = getActivity().getResources()
							.getAssets();
					AssetFileDescriptor fileDescriptor;
					try {
						fileDescriptor = assetManager.openFd(path);
						// Stops the previous preview before the static field is replaced. The new
						// player loops, so each tap leaves only one preview playing.
						if(mediaPlayer.isPlaying()){
							mediaPlayer.stop();
						}
						mediaPlayer  = new MediaPlayer();
						mediaPlayer.setDataSource(
								fileDescriptor.getFileDescriptor(),
								fileDescriptor.getStartOffset(),
								fileDescriptor.getLength());
						// Looping keeps the preview playing. Within this class it stops only when
						// another bell row is tapped.
						mediaPlayer.setLooping(true);
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (IOException e) {
						// A failure in openFd, setDataSource or prepare is only logged. The
						// selection saved above remains in place even when no sound plays.
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * ListView适配器
	 * 
	 */
	private class TimeAdapter extends ArrayListAdapter<AlarmBellTimeModel> {

		public TimeAdapter(Context context) {
			super(context);
		}

		/**
		 * The saved alarm_bell_time_key is compared with each row's minute. The default is 1, so
		 * with nothing saved the row whose minute is 1 is checked.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.alarm_bell_item, null);
			}
			SettingsItem sI = (SettingsItem) convertView
					.findViewById(R.id.alarm_bell_item);
			final AlarmBellTimeModel aM = list.get(position);
			convertView.setBackgroundResource(R.drawable.selector_user_bottom_back);
			long minute = DfthMonitorApplication.getDefaultPreferences()
					.getLong("alarm_bell_time_key", 1);
			if (aM.getMinute() == minute) {
				sI.setSettingsItemChecked(true);
			} else {
				sI.setSettingsItemChecked(false);
			}
			sI.setText(aM.getBellTime());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stores the row's minute as a long and redraws so the check mark moves.
					// Unlike the bell list, no sound is played here.
					DfthMonitorApplication
							.getDefaultPreferences()
							.edit()
							.putLong(
									"alarm_bell_time_key",
									aM.getMinute())
							.commit();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	// 从assets读取铃声列表
	private List<AlarmBellModel> initalizeBell() {
		// Reads alarm/alarm.json from assets. It expects an object whose data array holds objects
		// with bell_name and path strings.
		InputStream is;
		String path = "alarm/alarm.json";
		List<AlarmBellModel> aBLM = new ArrayList<AlarmBellModel>();
		try {
			is = getActivity().getAssets().open(
					path);
			// Only the bytes returned by one read into a 1024-byte buffer are decoded and parsed
			// as the JSON text.
			byte[] buffer = new byte[1024];
			is.read(buffer);
			String inputString = new String(buffer, "UTF-8");
			JSONObject jO = new JSONObject(inputString);
			JSONArray jA = jO.getJSONArray("data");
			for (int i = 0; i < jA.length(); i++) {
				JSONObject jdata = (JSONObject) jA.get(i);
				AlarmBellModel aBM = new AlarmBellModel();
				aBM.setBellName(jdata.getString("bell_name"));
				aBM.setPath(jdata.getString("path"));
				aBLM.add(aBM);
			}

		} catch (Exception e) {
			// Any exception, including a JSON format error, is only logged. The method still
			// returns the entries added before the failure.
			e.printStackTrace();
		}
		return aBLM;
	}

	// 从assets读取提醒间隔列表
	private List<AlarmBellTimeModel> initalizeBellTime() {
		// Same steps as initalizeBell, but it reads alarm/alarm_time.json, whose data entries hold
		// a bell_time label and a long minute value.
		InputStream is;
		String path = "alarm/alarm_time.json";
		List<AlarmBellTimeModel> aBTLM = new ArrayList<AlarmBellTimeModel>();
		try {
			is = getActivity().getAssets().open(
					path);
			byte[] buffer = new byte[1024];
			is.read(buffer);
			String inputString = new String(buffer, "UTF-8");
			JSONObject jO = new JSONObject(inputString);
			JSONArray jA = jO.getJSONArray("data");
			for (int i = 0; i < jA.length(); i++) {
				JSONObject jdata = (JSONObject) jA.get(i);
				AlarmBellTimeModel aBM = new AlarmBellTimeModel();
				aBM.setBellTime(jdata.getString("bell_time"));
				aBM.setMinute(jdata.getLong("minute"));
				aBTLM.add(aBM);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return aBTLM;
	}

	/**
	 * Forwards badge taps to onClick, so badge-wrapped items use the same id switch as plain
	 * items.
	 */
	@Override
	public void onBadgeClick(View v) {
		onClick(v);
	}

	/**
	 * Values of zero or below are ignored. For example, 40 shows the syncing text followed by 40%,
	 * replacing any sync-done label.
	 */
	@Override
	public void onUpdate(int progess) {
		if (progess > 0) {
			sync.setCheckText(DfthMonitorApplication
					.getStringRes(R.string.syncing)
					+ progess + "%");
		}
	}

	/**
	 * Chooses the label by result code. Code 0 restores the last sync label and shows the
	 * no-network message. Code 6 stamps and saves the current time. Code 5 restores the label and
	 * shows the no-data message. Code 4 only restores the label. Any other code leaves the current
	 * text, such as a progress percentage, unchanged.
	 */
	@Override
	public void onComplete(int uploadCount, int code) {
		String sync_time = DfthMonitorApplication.getDefaultPreferences()
				.getString("sync_time_key", "");
		if (code == 0) {
			if (StringUtils.isNull(sync_time)) {
				// 无同步时间
				sync.setCheckText("");
			} else {
				sync.setCheckText(DfthMonitorApplication.getStringRes(
						R.string.sync_done, sync_time));
			}

			Toast.makeText(getActivity(), R.string.no_network);
		} else if (code == 6) {
			// This yyyy-MM-dd HH:mm:ss string is what initalize and later onComplete calls show
			// through sync_done. It is saved with apply, so the write happens asynchronously.
			String time = TimeUtils.getTime(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			DfthMonitorApplication.getDefaultPreferences().edit()
					.putString("sync_time_key", time).apply();
			sync.setCheckText(DfthMonitorApplication.getStringRes(
					R.string.sync_done, time));
		} else if (code == 5) {
			if (StringUtils.isNull(sync_time)) {
				// 无同步时间
				sync.setCheckText("");
			} else {
				sync.setCheckText(DfthMonitorApplication.getStringRes(
						R.string.sync_done, sync_time));
			}
			Toast.makeText(getActivity(), R.string.have_no_data);
		} else if (code == 4) {
			if (StringUtils.isNull(sync_time)) {
				// 无同步时间
				sync.setCheckText("");
			} else {
				sync.setCheckText(DfthMonitorApplication.getStringRes(
						R.string.sync_done, sync_time));
			}
		}

	}
}
