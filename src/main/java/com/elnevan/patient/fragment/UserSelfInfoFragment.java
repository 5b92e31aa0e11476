/*
 * Personal-center screen: a scroll view holds a header (UserInfoCenterLayout) sized from the
 * screen width, with a UserSelfView list of entries below it. Clicks on the header are sent to
 * UserSelfView.onClick, which handles login and logout, refuses most entries while logged out, and
 * opens other fragments through CommandManager. Both views are bound to UserNetworkManager when
 * the view is created. The fragment's own notifyView goes back one command.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.notification.AdDataCache;
import com.elnevan.patient.widget.DfthScrollView;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.UserInfoCenterLayout;
import com.elnevan.patient.widget.api.LineView;
import com.elnevan.patient.widget.api.ViewUtils;

@SuppressLint({"ValidFragment", "ShowToast"})
public class UserSelfInfoFragment extends BaseFragment implements
		NotifyInterface {

	// Created in onChildCreateView and used again in onActivityCreated and onDestroyView, so it
	// depends on the view having been built first.
	private UserInfoCenterLayout userCenterLayout;

	// Sets the status flags, selects the "self" bottom tab, turns off the transition animation and
	// sets the title.
	public UserSelfInfoFragment() {
		mStatus = 0x100000001L;
		mBottomPosition = R.id.bottom_self;
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mName = DfthMonitorApplication.getStringRes(R.string.f_user_self);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fragment lifecycle runs view creation before onActivityCreated, so the header already
		// exists when its background is loaded.
		BitmapCache.getCache().loadViewBackground(R.drawable.user_center_bg,
				userCenterLayout, 0, 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UserNetworkManager.unBind(userCenterLayout);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		DfthScrollView scrollView = new DfthScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// The height comes from ViewUtils.getHeightByPercent with 2.6, 5.0 and the display's
		// widthPixels, so the header scales with screen width, not height.
		params.height = ViewUtils.getHeightByPercent(2.6f, 5.0f, DfthMonitorApplication.getHeight().widthPixels);
		userCenterLayout = new UserInfoCenterLayout(getActivity());
		layout.addView(userCenterLayout, params);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		UserSelfView userFamily = new UserSelfView(getActivity());
		layout.addView(userFamily, params);
		scrollView.addView(layout);
		// Header clicks reach UserSelfView.onClick, which is why it handles the login_text and
		// login_message_image ids.
		userCenterLayout.setOnClickListener(userFamily);
		// Binds both views so they receive UserNetworkManager events.
		UserNetworkManager.bind(userCenterLayout);
		UserNetworkManager.bind(userFamily);
		return scrollView;
	}

	/**
	 * 下面个人信息相关界面
	 */
	class UserSelfView extends LinearLayout implements View.OnClickListener,
			UserNetworkManager.UserEventListener, NotifyInterface, BadgeManager.BadgeOnClickListener {

		private LineView myDoctor;
		private LineView myInfo;
		private LineView myQuesion;
		private LineView mySurgeryInfo;
		private LineView myHibit;

		/**
		 * Both constructors run the same setup; the fragment uses this one with the activity as
		 * context.
		 */
		public UserSelfView(Context context) {
			super(context);
			initalizeItem();
			requestLayout();
			setBackgroundColor(getResources().getColor(R.color.home_view_back));
		}

		public UserSelfView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initalizeItem();
			requestLayout();
			setBackgroundColor(getResources().getColor(R.color.home_view_back));
		}

		private void initalizeItem() {
			// Registers this view with HandlerManager for "ecgtemp_faild" events.
			HandlerManager.getManager().addEventListener(this, "ecgtemp_faild");
			// Inflated without a parent, then attached to this layout by the addView at the end.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.user_self_bottom_layout, null);
			myHibit = (LineView) view
					.findViewById(R.id.user_self_bottom_my_hibit);
			myQuesion = (LineView) view
					.findViewById(R.id.user_self_bottom_my_question);
			myInfo = (LineView) view
					.findViewById(R.id.user_self_bottom_my_info);
			mySurgeryInfo = (LineView) view
					.findViewById(R.id.user_self_bottom_my_surgery_info);
			myDoctor = (LineView) view
					.findViewById(R.id.user_self_bottom_my_doctor);

			// Every row's click lands in onClick below.
			myHibit.setOnClickListener(this);
			myQuesion.setOnClickListener(this);
			myInfo.setOnClickListener(this);
			myDoctor.setOnClickListener(this);
			mySurgeryInfo.setOnClickListener(this);

			
			User user = UserManager.getUserManager().getDefaultUser();
			if (user.getEcgTemp() == 1) {
			}

			addView(view);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Logged out, this opens the login screen. Logged in, it sends task 25 (logout) with
			// the unregister message, unless a Bluetooth measurement is running. The early return
			// keeps the login gate below from applying.
			if (id == R.id.login_text) {
				if (!UserManager.getUserManager().isHaveLogin()) {
					final FragmentCommand command = new FragmentCommand(
							(HomeActivity) getActivity(), UserLoginFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				} else {
					boolean measuring = BluetoothCreateManager.getManager().checkIsHaveMeasure();
					if (measuring) {
						Toast.makeText(getActivity(), R.string.data_measuring);
					} else {
						UserNetworkManager.sendUserTask(
								25, null,
								DfthMonitorApplication
										.getStringRes(R.string.unregister));
					}
				}
				return;
			}

			// While logged out, only the message image gets through; every other id shows the
			// login toast.
			if (!UserManager.getUserManager().isHaveLogin()) {
				if (id != R.id.login_message_image) {
					Toast.makeText(getContext(), R.string.login_alarm);
					return;
				}
			}
			switch (v.getId()) {

			case R.id.login_message_image:
				int adCount = AdDataCache.getCache().getCurrentDisplayCount();
				// With no ads to display, the ads screen is not opened.
				if (adCount == 0) {
					Toast.makeText(getActivity(), R.string.have_no_ad);
					return;
				}
				// getContext() is the activity passed to the constructor, which is why the cast to
				// HomeActivity holds here.
				final FragmentCommand command5 = new FragmentCommand(
						(HomeActivity) getContext(), AdsFragment.class, R.id.content_frame);
				CommandManager.getInstance().go(command5);
				break;
			case R.id.user_self_bottom_my_info:
				final FragmentCommand command2 = new FragmentCommand(
						(HomeActivity) getContext(), UserInfoFragment.class, R.id.content_frame);
				CommandManager.getInstance().go(command2);
				break;
			case R.id.user_self_bottom_my_surgery_info:
				final FragmentCommand command4 = new FragmentCommand(
						(HomeActivity) getContext(),
						UserSurgeryInfoFragment.class, R.id.content_frame);
				CommandManager.getInstance().go(command4);
				break;
			case R.id.user_self_bottom_my_doctor:
				final FragmentCommand command = new FragmentCommand(
						(HomeActivity) getContext(), DoctorFragment.class, R.id.content_frame);
				CommandManager.getInstance().go(command);
				break;
			
			}
		}

		@Override
		public void event(HandlerEvent event) {
		}

		@Override
		public boolean notifyView(HandlerEvent event) {
			return false;
		}

		@Override
		public void onBadgeClick(View v) {
			onClick(v);
		}
	}

	@Override
	public boolean notifyView(HandlerEvent event) {

		// Any notification to the fragment pops one command and reports it as handled.
		CommandManager.getInstance().back();

		return true;
	}

}
