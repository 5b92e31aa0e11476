/*
 * Entry activity: it starts app-wide singletons, shows the welcome screen (plus the guide on first
 * run) and after a fixed delay decides through a Handler whether to show the guide, login,
 * registration or home screen. Choosing any screen but the guide first runs onDismiss, which
 * starts the remaining managers and marks the app as started. Fragments are keyed by class in a
 * FragmentAdapter and navigation goes through CommandManager. Back presses are handled on key-up,
 * first by a few specific fragments, then by the command history, and finally by quitting. It also
 * implements the sliding menu callbacks, blocking the content above the menu while the menu is
 * open.
 */
package com.elnevan.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.elrinex.tkecg_h01.ecg.util.ECGStorageDataStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elnevan.patient.DfthMonitorApplication;

import com.elnevan.patient.about.UpdateManager;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.alarm.AlarmEventManager;
import com.elnevan.patient.api.BarCodeManager;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.MeasurePlanManager;
import com.elnevan.patient.api.NIBPUtils;
import com.elnevan.patient.api.QuitProcess;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.connect.NetworkCheckReceiver;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.http.HttpDialog;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.dialog.ECGDialogManager;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.ECGProgramFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.GuideFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserRegisterFragment;
import com.elnevan.patient.fragment.WelcomeFragment;
import com.elnevan.patient.measure.result.ResultManager;
import com.elnevan.patient.elnevan.SuggestionManager;
import com.elnevan.patient.menu.MenuListeners;
import com.elnevan.patient.notification.AdManager;
import com.elnevan.patient.push.PushServiceManager;
import com.elnevan.patient.question.QuestionDataCache;
import com.elnevan.patient.widget.Toast;
import com.tencent.android.tpush.XGPushManager;
import com.testin.agent.TestinAgent;

public class HomeActivity extends BaseActivity implements MenuListeners {
	/**
	 * Id of the thread that ran onCreate; 0 until then.
	 */
	public static long mainThreadId = 0;
	/**
	 * Milliseconds the welcome screen stays before the handler chooses the next screen.
	 */
	private static final int WELCOME_TIME = 2000;
	/**
	 * False while the welcome screen shows, true once the handler has run; back presses are
	 * ignored while false.
	 */
	private boolean isWelcome = true;
	/**
	 * Set by onKeyDown so onKeyUp only reacts to a back release whose press also reached this
	 * activity.
	 */
	private boolean isInSideDown = false;
	private FragmentAdapter adapter;
	/**
	 * Becomes true in onDismiss; from then on each onResume schedules the push click handling
	 * again.
	 */
	private boolean mStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screens are built with what they show and the app's state is static, so a restored
		// process starts afresh instead of bringing back fragments it can't rebuild.
		super.onCreate(null);
		mainThreadId = Thread.currentThread().getId();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		BitmapCache.init(this);
		HttpDialog.initDialog(this);
		SendTaskManager.getInstance(this);
		TCPServiceShowHandle.init(this);
		UserNetworkManager.start(this);
		setContentView(R.layout.main);
		initFragment();
		// Message 0 means that, without a logged-in user, the login screen is chosen rather than
		// registration.
		handler.sendEmptyMessageDelayed(0, WELCOME_TIME);
		MeasurePlanManager.getManager(this);
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "");
	}

	private void initFragment() {
		adapter = new FragmentAdapter(getSupportFragmentManager());
		// A stored 0, or no stored value, means the guide has not been completed, so the guide
		// fragment is instantiated too.
		int guide = DfthMonitorApplication.getDefaultPreferences().getInt(
				"guide_first_key", 0);
		if (guide == 0) {
			adapter.instantiateItem(
					(ViewGroup) findViewById(R.id.content_frame),
					GuideFragment.class);
		}
		WelcomeFragment fragment = (WelcomeFragment) adapter
				.instantiateItem(
						(ViewGroup) findViewById(R.id.content_frame),
						WelcomeFragment.class);
		// Only the welcome fragment is made primary, with its own animation, even when the guide
		// was also instantiated.
		adapter.setPrimaryItem((ViewGroup) findViewById(R.id.content_frame),
				fragment, fragment.getGoAnim());
		adapter.finishUpdate((ViewGroup) findViewById(R.id.content_frame));
		// Keeps back presses inert until the delayed message flips this back.
		isWelcome = false;
	}

	/**
	 * Runs once per handler message that takes the non-guide path, so a second message would
	 * repeat all of this initialisation.
	 */
	private void onDismiss() {
		mStart = true;
		DfthMonitorApplication.getInstance().deleteECGDataFile();
		ECGStorageDataStatistics.syncFileData();
		BadgeManager.getManager(this);
		AdManager.init(this);
		SuggestionManager.init(this);
		UpdateManager.getManager(this);
		QuestionDataCache.getCache();
		Toast.init(this);
		ECGDialogManager.init(this);
		ServiceTaskUtils.startLocation();
		DialogManager.getManager(this);
		NIBPUtils.initDatas();
		BluetoothManager manager = BluetoothManager.initBlueManager(this);
		BluetoothCreateManager.getManager(manager);
		// The barcode manager checks its dex file here, before BarcodeActivity can ask it for the
		// object it runs.
		BarCodeManager.getManager(this).checkDexFile();
		ResultManager.initalize(this);
		NetworkCheckReceiver.registerPush(this);
		AlarmEventManager.initManager().updateAlarm();
		// Calls doExternClick by name on the push manager after 300 ms.
		DelayPerformMethod.getMethod().performMethodDelayTime(300,
				PushServiceManager.getInstance(this), "doExternClick");
	}

	public FragmentAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Fragments are identified by class, so one instance per class is managed.
	 */
	public void addFragment(Class<?> id) {
		adapter.instantiateItem(
				(ViewGroup) findViewById(R.id.content_frame), id);
	}
	
	public void removeFragment(Class<?> id) {
		adapter.destoryItem(
				(ViewGroup) findViewById(R.id.content_frame), id);
	}

	public Class<?> getCurrentPosition() {
		return adapter.getCurrentPosition();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys other than back, and a back release without a matching press, are swallowed without
		// action.
		if (isInSideDown && keyCode == KeyEvent.KEYCODE_BACK) {
			isInSideDown = false;
			if (!isWelcome) {
			} else {
				// Discussion, ECG view and ECG program fragments each get the first chance at
				// back; if one returns true, the press is consumed there.
				if (adapter.getCurrentPosition().equals(DiscuzFragment.class)) {
					DiscuzFragment discuzFragment = (DiscuzFragment) adapter.getCurrentFragment();
					if (discuzFragment.onKeyUp(keyCode, event)) {
						return true;
					}
				}
				if (adapter.getCurrentPosition().equals(ECGViewFragment.class)) {
					ECGViewFragment fragment = (ECGViewFragment) adapter.getCurrentFragment();
					if (fragment.onKeyUp(keyCode, event)) {
						return true;
					}
				}
				if (adapter.getCurrentPosition().equals(ECGProgramFragment.class)) {
					ECGProgramFragment fragment = (ECGProgramFragment) adapter.getCurrentFragment();
					if (fragment.onKeyUp(keyCode, event)) {
						return true;
					}
				}
				// Otherwise back steps through the command history, and with nothing left the app
				// quits.
				if (CommandManager.getInstance().isBack()) {
					CommandManager.getInstance().back();
				} else {
					QuitProcess.getInstance(this).quit();
				}
			}
		}
		// Always true, so key-ups never reach the default handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isInSideDown = true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onOpened() {
		// Opening the menu disables the content above it and closing enables it again; the
		// in-progress callbacks only change the flag when it differs.
		sm.setAboveEnabled(false);
	}

	@Override
	public void onOpen() {
		if (sm.AboveEnabled()) {
			sm.setAboveEnabled(false);
		}
	}

	@Override
	public void onClose() {
		if (!sm.AboveEnabled()) {
			sm.setAboveEnabled(true);
		}
	}

	@Override
	public void onClosed() {
		sm.setAboveEnabled(true);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Allows back handling from now on, whichever screen is chosen below.
			isWelcome = true;
			int guide = DfthMonitorApplication.getDefaultPreferences()
					.getInt("guide_first_key", 0);
			/**
			 * 判断是否应该登录的地方。
			 */
			User user = UserManager.getUserManager().getDefaultUser();
			// A user id of -1 means no logged-in user; such a user on first run gets the guide and
			// skips onDismiss.
			if (guide == 0 && user.getmId() == -1) {
				TabFragmentCommand command = new TabFragmentCommand(
						HomeActivity.this, GuideFragment.class, true,
						R.id.content_frame);
				CommandManager.getInstance().go(command);
			} else {
				onDismiss();
				/**
				 * 加入用户登陆的逻辑问题。
				 */
				if (user.getmId() == -1) {
					// A message with what 1, sent through getHandler, opens registration instead
					// of login.
					if (msg.what == 1) {
						UserRegisterFragment f = new UserRegisterFragment(1);
						TabFragmentCommand command = new TabFragmentCommand(
								HomeActivity.this, f, R.id.content_frame);
						CommandManager.getInstance().go(command);
					} else {
						TabFragmentCommand command = new TabFragmentCommand(
								HomeActivity.this, UserLoginFragment.class,
								R.id.content_frame);
						CommandManager.getInstance().go(command);
					}
				} else {
					// A logged-in user goes straight to the home fragment.
					FragmentCommand command = new FragmentCommand(
							HomeActivity.this, HomeFragment.class, true,
							R.id.content_frame);
					CommandManager.getInstance().go(command);
				}
			}
		}

	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, because onDismiss schedules the same call itself.
		if (mStart) {
			DelayPerformMethod.getMethod().performMethodDelayTime(300,
					PushServiceManager.getInstance(this), "doExternClick");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// System.exit ends the whole process, so the static managers started earlier do not
			// outlive this activity.
			ImageLoader.getInstance().destroy();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent, not the one that created the
		// activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also handed to the fragment now showing, after the base class has passed
		// them to any stored listener.
		Fragment fragment = adapter.getCurrentFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
