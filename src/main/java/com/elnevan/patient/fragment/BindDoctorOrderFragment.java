/*
 * Builds a doctor-binding order screen from a BDoctor, a service type and a service length, sends
 * the order as a JSON task, and reacts when the result event arrives. The constructor registers
 * for "bind_doctor_event" and onDestroy removes that listener, so the fragment hears the event for
 * its whole lifetime. onChildCreateView finds the widgets and calls setView to fill them. onClick
 * either builds and sends the request or opens a choice dialog for the visit type. When notifyView
 * sees the event, it shows a success toast and switches the home content frame to
 * UserSelfInfoFragment.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.bind.BDoctor;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.dialog.DialogFactory;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.widget.PayItemView;
import com.elnevan.patient.widget.PayMoneyView;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.user.UserItemView;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDoctorOrderFragment extends BaseFragment implements View.OnClickListener,NotifyInterface{

	private String mServiceType;
	private String mServiceTime;
	private ImageView mDoctorPhoto;
	private TextView mDoctorName;
	private TextView mDoctorPower;
	private TextView mHospitalTextView;
	private TextView mDepartTextView;
	private TextView mVisitTimeTextView;
	private TextView mDepartTypeTextView;
	private TextView mMoneyTextView;
	private UserItemView mUserItemView;
	private UserItemView mVisitTypeItemView;
	private PayItemView mPayItemView;
	private PayMoneyView mPayMoneyView;

	/**
	 * Supplies the photo URL, name, position and id; setView and onClick both dereference it.
	 */
	private  final BDoctor mDoctor;



	public BindDoctorOrderFragment(BDoctor doctor,String mServiceTime, String mServiceType) {
		mStatus = 4294967312L;

		mName = DfthMonitorApplication
				.getStringRes(R.string.f_bind_doctor_order);
		this.mServiceType = mServiceType;
		this.mServiceTime = mServiceTime;
		this.mDoctor = doctor;
		// Registered in the constructor rather than in onAttach, so the event is received from
		// construction until onDestroy removes the listener.
		HandlerManager.getManager().addEventListener(this,"bind_doctor_event");
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_order_layout, null);
		mDoctorPhoto = (ImageView) v.findViewById(R.id.order_doctor_photo);
		mDoctorName = (TextView) v.findViewById(R.id.order_doctor_name);
		mDoctorPower = (TextView) v.findViewById(R.id.order_doctor_power);
		mHospitalTextView = (TextView) v
				.findViewById(R.id.order_hospital);
		mDepartTextView = (TextView) v
				.findViewById(R.id.order_depart);
		mVisitTimeTextView = (TextView) v
				.findViewById(R.id.order_visit_time);
		mDepartTypeTextView = (TextView) v
				.findViewById(R.id.order_depart_type);
		mMoneyTextView = (TextView) v.findViewById(R.id.order_money);
		mUserItemView = (UserItemView) v.findViewById(R.id.order_user);
		mVisitTypeItemView = (UserItemView) v.findViewById(R.id.order_visit_type);
		mPayItemView = (PayItemView) v.findViewById(R.id.order_pay);
		mPayMoneyView = (PayMoneyView) v
				.findViewById(R.id.order_pay_money);
		mUserItemView.setOnClickListener(this);
		mVisitTypeItemView.setOnClickListener(this);
		mPayMoneyView.setOnClickListener(this);
		setView();
		return v;
	}

	/**
	 * Fills every view from the doctor, the two constructor strings and today's date. The first
	 * cookie in the HTTP connection manager's store is passed to the image loader; with no
	 * manager, no store or an empty store, the cookie stays null. A blank picture URL falls back
	 * to a bundled drawable instead of a network load.
	 */
	private void setView() {
		Cookie cookie = null;
		HttpConnectManager m = SendTaskManager
				.getInstance(null).getFactory().getHttpTaskTypeHandle()
				.getConnectManager();
		if (null != m && m.getCookieStore() != null) {
			cookie = m.getCookieStore().getCookies().size() == 0 ? null : m
					.getCookieStore().getCookies().get(0);
		}
		if(StringUtils.isNull(mDoctor.getmPic())){
			DisplayUtils.displayHaveCacheResImage(mDoctorPhoto,
					R.drawable.doctor_self);
		}else{
			DisplayUtils.displayNetWorkImageHaveCache(mDoctorPhoto,
					mDoctor.getmPic(), cookie);
		}
		mDoctorName.setText(mDoctor.getmName());
		mDoctorPower.setText(mDoctor.getmPosition());
		String s = DfthMonitorApplication.getStringRes(R.string.r_o_hospital,
				mServiceType);
		setSpanStyle(mHospitalTextView, s, R.color.main_font_color);
		s = DfthMonitorApplication.getStringRes(R.string.r_o_depart,
				mServiceTime);
		setSpanStyle(mDepartTextView, s, R.color.main_font_color);
		// Shows today here; the next line shows today plus getTimeByMonth, the same span onClick
		// sends as endTime.
		s = DfthMonitorApplication.getStringRes(R.string.r_o_time,
				TimeUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
		setSpanStyle(mVisitTimeTextView, s, R.color.main_font_color);
		s = DfthMonitorApplication.getStringRes(R.string.r_o_type, TimeUtils.getTime(
				System.currentTimeMillis() + getTimeByMonth(), "yyyy-MM-dd"));
		setSpanStyle(mDepartTypeTextView, s, R.color.main_font_color);
		// The fee of 500 is written here, in mPayMoneyView below and as cost in onClick, so all
		// three must change together or the screen and the request disagree.
		s = DfthMonitorApplication.getStringRes(R.string.r_o_money,
				DfthMonitorApplication.getStringRes(R.string.i_money,
						500));
		setSpanStyle(mMoneyTextView, s, R.color.google_orange);
		mUserItemView.setContent(UserManager.getUserManager().getDefaultUser()
				.getUserName());
		mVisitTypeItemView.setContent("术前");
		mPayMoneyView.setMoney(500);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds the order. serviceType is the 1-based position of mServiceType in the
		// service_type array, and since index returns 0 on a miss, an unknown type is sent as 1.
		// beginTime and endTime are one getTimeByMonth span apart.
		case R.id.pay_money_confirm:
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", mDoctor.getmId());
				jsonObject.put("serviceType",
						index(
								DfthMonitorApplication
										.getStringArrayRes(R.array.service_type),
								mServiceType) + 1);
				jsonObject.put("beginTime", System.currentTimeMillis());
				jsonObject.put("endTime",
						System.currentTimeMillis() + getTimeByMonth());
				jsonObject.put("cost", 500);
			} catch (JSONException e) {
				// A JSONException only prints a stack trace; the task below is still sent with
				// whatever fields were already put.
				e.printStackTrace();
			}
			// Sent as task type 114; the outcome comes back asynchronously and is handled in
			// notifyView through "bind_doctor_event".
			SendTaskManager
					.getInstance(getActivity()).sendTask(
							114, jsonObject);

			break;
		// Opens a single-choice dialog over visit_type, preselected at the row's current text
		// (position 0 if that text is not in the array), and writes the picked text back into the
		// row.
		case R.id.order_visit_type:
			final String[] content = DfthMonitorApplication.getStringArrayRes(R.array.visit_type);
			int title = R.string.i_select;
			int which = index(
					content,
					mVisitTypeItemView
							.getContent());
			DialogFactory.showChoiceDialog(
					getActivity(), which, title, content,
					new DialogFactory.ChoiceDialogListener() {

						@Override
						public void onWhichClick(int position,
								String content) {
							mVisitTypeItemView.setContent(content);
						}
					});
			break;
		}

	}

	/**
	 * Colors the text after the last full-width colon, which is the value part of the label. With
	 * no such colon, lastIndexOf gives -1, offset + 1 is 0, and the whole string is colored.
	 * SPAN_EXCLUSIVE_INCLUSIVE also colors text later appended at the end.
	 */
	private void setSpanStyle(TextView textView, String string, int color) {
		SpannableString spannableString = new SpannableString(string);
		int offset = string.lastIndexOf("：");
		ForegroundColorSpan span = new ForegroundColorSpan(
				DfthMonitorApplication.getColorRes(color));
		spannableString.setSpan(span, offset + 1, string.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(spannableString);
	}

	/**
	 * Removes the month suffix from mServiceTime, parses the rest and counts each month as 30
	 * days. For example, 3 months gives 3 × 30 × 86,400,000 = 7,776,000,000 ms. The product is
	 * computed in long because DAY_IN_MILLIS is long. Text that is not an integer after stripping
	 * throws NumberFormatException.
	 */
	private long getTimeByMonth() {
		int month = Integer.parseInt(mServiceTime.replaceAll("个月", ""));
		return DateUtils.DAY_IN_MILLIS * 30 * month;
	}

	/**
	 * Linear search for the first exact equals match. It returns 0 when nothing matches, so a miss
	 * looks the same as a match at index 0.
	 */
	private int index(String[] str, String s) {
		for (int i = 0; i < str.length; i++) {
			if (str[i].equals(s)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerManager.getManager().removeListener(this, "bind_doctor_event");
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		// Only this event name acts, and the method returns false in every case.
		if(event.getEventName().equals("bind_doctor_event")){
			Toast.makeText(getActivity(), R.string.bind_doctor_success);
			// Casts the host to HomeActivity, so the fragment must be attached to that activity
			// when the event arrives.
			TabFragmentCommand fragmentCommand = new TabFragmentCommand((HomeActivity)getActivity(), UserSelfInfoFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(fragmentCommand);
		}
		return false;
	}

}
