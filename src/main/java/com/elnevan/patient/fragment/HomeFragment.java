/*
 * Home screen that shows a next-dose medication hint above a HomeView, inside a scroll view, and
 * keeps its title in step with the default user's name. The constructor computes the title,
 * registers for "alarm_start" with HandlerManager and binds to UserNetworkManager; onDestroy
 * undoes both registrations. updateView reads the stored alarm model and its medication plans from
 * the database and writes the hint into homeM, so it needs homeM to exist. The hint is built once
 * when the view is created, and again on each alarm_start after that. The user events listed in
 * event() set isChangeUserName and rerun updateName, which then pushes the new title through
 * setmName.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.alarm.AlarmModel;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.DfthScrollView;
import com.elnevan.patient.widget.HomeView;
import com.elnevan.patient.widget.api.ImageIndicatorView;
import com.elnevan.patient.widget.api.ViewUtils;

@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements NotifyInterface,
		ImageIndicatorView.OnItemChangeListener, UserNetworkManager.UserEventListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Field initialisers run before the constructor body, so the constructor's call to updateName
	 * sees false and only assigns mName. Only event() sets this flag to true.
	 */
	private boolean isChangeUserName = false;// 更新首页名称用

	public HomeFragment() {
		this.mStatus = 4294967297L;
		this.mBottomPosition = R.id.bottom_home;
		updateName();
		this.mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		HandlerManager.getManager().addEventListener(this,
				"alarm_start");
		// 注册UserManager的数据回调
		UserNetworkManager.bind(this);
	}

	/**
	 * Names longer than 4 characters are cut to 3 characters plus "...": "abcdefg" becomes
	 * "abc...", while "abcd" is kept whole. A user with id -1 or an empty name gets the generic
	 * title. On that fallback path setmName is not called and the flag stays set.
	 */
	private void updateName() {
		User user = UserManager.getUserManager().getDefaultUser();
		if (user.getmId() == -1 || "".equals(user.getUserName())) {// 表示没有用户加载完成时
			mName = DfthMonitorApplication.getStringRes(R.string.f_home_name);
		} else {
			String nameString = UserManager.getUserManager().getDefaultUser()
					.getUserName();
			if (nameString.length() > 4) {
				nameString = nameString.substring(0, 3) + "...";
			}
			mName = DfthMonitorApplication.getStringRes(R.string.home_name,
					nameString);
			if (isChangeUserName) {
				setmName(mName);
				isChangeUserName = false;
			}
		}
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		DfthScrollView scroView = new DfthScrollView(getActivity());
		LinearLayout rootLayout = new LinearLayout(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		rootViewParams.height = ViewUtils
				.getHeightByPercent(1f, 2f, DfthMonitorApplication.getHeight().widthPixels);
		HomeView view = new HomeView(getActivity());
		// homeM must be assigned here, before updateView runs at the end of this method, because
		// updateView uses it without a null check.
		homeM = new HomeMedicationView(getActivity());
		LinearLayout.LayoutParams homeMP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both children share the same params, so each gets a top margin of 20 pixels.
		homeMP.topMargin = 20;
		rootLayout.addView(homeM, homeMP);
		rootLayout.addView(view, homeMP);
		scroView.addView(rootLayout);
		// 从数据库中得到药物的模型
		updateView();
		return scroView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private HomeMedicationView homeM;

	@Override
	public boolean notifyView(HandlerEvent event) {
		// Fires on "alarm_start" to rebuild the next-dose hint; returns false.
		// Before the view exists, onChildCreateView builds the hint itself.
		if (homeM != null) {
			updateView();
		}

		return false;
	}

	/**
	 * 描述：<br>根据下一次用药提醒更新首页的提示
	 */
	private void updateView() {
		// The hint is the base string, two spaces, the time key, two spaces, and then every
		// medication as name, two spaces, dose and unit, joined by " , " and ending in ".". For
		// example, plans named A and B with doses "1" and "2" give "base  key  A  1unit , B
		// 2unit.". The alarm model must not be null, and every id must resolve to a plan whose map
		// has an entry for the time key.
		String originStr = DfthMonitorApplication
				.getStringRes(R.string.medication_alarm_next);
		AlarmModel model = DataBaseImpl.getDatabase().findAlarmModel();
		int[] medicationIds = model.getContent();
		if (null != medicationIds) {
			// 没有药剂
			if (medicationIds.length == 1
					&& medicationIds[0] == -2147483647) {
				homeM.setVisibility(View.GONE);
			} else {
				String middleStr = "";

				// The model's time key is used both to pick each plan's dose and as the time shown
				// in the hint.
				for (int i = 0; i < medicationIds.length; i++) {
					MedicationPlanModel medication = DataBaseImpl
							.getDatabase().findMedicationPlanByMedicationId(
									medicationIds[i]);
					String name = medication.getBaseMedicine().getAllName();
					String doese = (String) medication.getMaps().get(
							model.getTimeKey());

					middleStr = middleStr + name
							+ "  "
							+ doese
							+ DfthMonitorApplication
									.getStringRes(R.string.doseunit);
					if (i == medicationIds.length - 1) {
						middleStr = middleStr + ".";
					} else {
						middleStr = middleStr + " , ";
					}
				}
				// Each loop pass appends at least two spaces, so middleStr stays empty only when
				// the id array is empty.
				if (middleStr.equals("")) {// 表示没有药物
					homeM.setVisibility(View.GONE);
				} else {
					originStr = originStr + "  " + model.getTimeKey() + "  "
							+ middleStr;
					homeM.setVisibility(View.VISIBLE);
					homeM.setText(originStr);
				}
			}

		} else {
			homeM.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the constructor's bind and addEventListener calls, so a destroyed
		// fragment stops getting user and alarm callbacks.
		UserNetworkManager.unBind(this);// 解除UserManager的回调
		Log.e(this.getClass().getSimpleName(), "onDestroy");
		HandlerManager.getManager().removeListener(this,
				"alarm_start");
	}


	@Override
	public void onPosition(int current, int last) {

	}

	@Override
	public void event(HandlerEvent event) {
		// Only these five user event names trigger a title refresh; any other event name is
		// ignored.
		if (event.getEventName().equals("user_login_ok")
				|| event.getEventName().equals("user_login_faild")
				|| event.getEventName().equals("user_unrigister")
				|| event.getEventName().equals("user_edit_ok")
				|| event.getEventName().equals(
						"user_download_ok")) {
			isChangeUserName = true;
			updateName();
		}

	}

	private final class HomeMedicationView extends LinearLayout {
		private TextView alarmInfo;

		public HomeMedicationView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null root drops the layout_* attributes of the XML root; the
			// inflated view is added with this LinearLayout's default params.
			View view = inflater.inflate(R.layout.home_medication, null);
			alarmInfo = (TextView) view.findViewById(R.id.home_m_text);
			this.addView(view);
		}

		public void setText(String alarmString) {
			alarmInfo.setText(alarmString);
		}
	}

}
