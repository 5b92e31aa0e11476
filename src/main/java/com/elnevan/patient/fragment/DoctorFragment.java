/*
 * Shows the bound doctor's details from the local database, or a status text when none is stored.
 * The constructor reads the cached doctor, subscribes to "mydoctor_get_success" and
 * "mydoctor_not_exist", and sends task 46 with 1 when nothing is cached and 0 otherwise; onDestroy
 * removes both listeners. notifyView may run before or after onChildCreateView, so it records
 * mDoctorNotExist or reloads mDoctor, and it touches the views only once mParentGroup is set.
 * Tapping the status text opens BindDoctorFragment in the content frame.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.Doctor;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.widget.PhoneItemView;
import com.elnevan.patient.widget.Toast;

/**
 * 显示医生信息的Fragment
 *
 */
public class DoctorFragment extends BaseFragment implements NotifyInterface, View.OnClickListener {
	
	/**
	 * 根视图
	 */
	private View mRootView;
	
	/**
	 * Doctor PhoneItemView
	 */
	private PhoneItemView mDoctorView;
	
	/**
	 * 父视图
	 */
	private ViewGroup mParentGroup;
	
	/**
	 * 文本信息
	 */
	private TextView mTextView;
	
	/**
	 * ImageView 对象
	 */
	private ImageView mDoctorHeadIv;
	
	/**
	 * 当前医生对象
	 */
	private Doctor mDoctor;
	
	/**
	 * 服务器返回医生不存在
	 */
	private boolean mDoctorNotExist;
	
	/**
	 * 初始化各项参数
	 */
	public DoctorFragment() {
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.f_doctor);
		// 找到医生的详细信息
		mDoctor = DataBaseImpl.getDatabase().selectDoctor();
		
		// Registering here, before any view exists, lets a reply to the request sent below be
		// caught even if it arrives before onChildCreateView; notifyView checks for that case.
		HandlerManager.getManager().addEventListener(this, "mydoctor_get_success");
		HandlerManager.getManager().addEventListener(this, "mydoctor_not_exist");
		
		// 本地没有医生信息时传1，否则传0
		int isShow = (mDoctor == null) ?  1 : 0;
		// The request is sent during construction, so each new instance sends one.
		SendTaskManager.getInstance(getActivity()).sendTask(46, isShow);
	}
	
	/**
	 * overwrite 创建子视图
	 */
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The layout is inflated without a parent, so the container argument is not used here.
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.doctor, null);
		mParentGroup = (ViewGroup) mRootView.findViewById(R.id.doctor_yes);
		mTextView = (TextView) mRootView.findViewById(R.id.doctor_sorry);
		mDoctorView = (PhoneItemView) mRootView.findViewById(R.id.doctor);
		mDoctorHeadIv = (ImageView) mRootView.findViewById(R.id.doctor_head_picture);
		// The click is handled whatever text is showing, including the downloading message.
		mTextView.setOnClickListener(this);
		
		// With no cached doctor the detail group is hidden and a downloading message is shown
		// until "mydoctor_get_success" arrives, or the sorry text if "mydoctor_not_exist" came first.
		if(mDoctor == null) {
			mParentGroup.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mDoctorNotExist ? R.string.doctor_sorry : R.string.doctor_detail_downloading);
		} else {
			// A cached doctor is shown at once; a later success event redraws the views with the
			// record read again from the database.
			setView();
		}
		
		return mRootView;
	}
	
	/**
	 * 设置Doctor信息
	 */
	private void setView() {
		// setView needs a non-null mDoctor and the views found in onChildCreateView; both of its
		// callers check for this first.
		mParentGroup.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
		
		mDoctorView.setView(mDoctor);
		
		TextView name = (TextView) mParentGroup.findViewById(R.id.doctor_name);
		TextView sex_birthday = (TextView) mParentGroup.findViewById(R.id.doctor_sex_birthday);
		TextView company = (TextView) mParentGroup.findViewById(R.id.doctor_company);
		TextView doctor_time = (TextView) mParentGroup.findViewById(R.id.doctor_time);
		TextView user_time = (TextView) mParentGroup.findViewById(R.id.user_time);
		TextView user_sale = (TextView) mParentGroup.findViewById(R.id.sale);
		TextView doctor_position = (TextView) mParentGroup.findViewById(R.id.doctor_position);// 医生的职称
		TextView doctor_workdivision = (TextView) mParentGroup.findViewById(R.id.doctor_workdivision);// 医生所属的工作科室
	
		name.setText("姓名:" + mDoctor.getmName());
		String sex_birthdayStr;
		// Gender "1" maps to 男, "2" to 女 and any other value to 未知; equals is called on the
		// returned gender, so a null value would throw here.
		if(mDoctor.getmGender().equals("1")){
			sex_birthdayStr = "男";
		}else if(mDoctor.getmGender().equals("2")){
			sex_birthdayStr = "女";
		}else {
			sex_birthdayStr = "未知";
		}
		sex_birthday.setText("性别:" + sex_birthdayStr);
		company.setText(mDoctor.getmWorkUnit());
		// Both periods are shown as begin, then "至", then end, so values A and B give "A至B".
		String  doctor_timeStr = mDoctor.getmDoctorBegin() + "至" + mDoctor.getmDoctorEnd();
		doctor_time.setText(doctor_timeStr);
		String  user_timeStr = mDoctor.getmUserBegin() + "至" + mDoctor.getmUserEnd();
		user_time.setText(user_timeStr);
		long end_time = TimeUtils.getLongTime(mDoctor.getmUserEnd());
		user_sale.setText(DfthMonitorApplication.getStringRes(R.string.sale, mDoctor.getmSaleName()));
		// The current time in milliseconds divided by 86400000 gives whole days since the epoch;
		// when the value TimeUtils returns for the user end date is smaller, the expiry toast
		// appears, and it appears on every setView call, including redraws after a success event.
		if(end_time <  System.currentTimeMillis() / 86400000L) {
			Toast.makeText(getActivity(), "您的签约期限已到期");
		}
		
		// When StringUtils.isNull reports the position, only the bare label is shown; the
		// department below follows the same rule.
		if(StringUtils.isNull(mDoctor.getmPosition())) {
			doctor_position.setText("职称:");
		} else {
			doctor_position.setText("职称:" + mDoctor.getmPosition());
		}
		
		if(StringUtils.isNull(mDoctor.getmWorkdivision())) {
			doctor_workdivision.setText("科室:");
		} else {
			doctor_workdivision.setText("科室:" + mDoctor.getmWorkdivision());
		}
		
		DisplayUtils.displayNetWorkImageHaveCache(mDoctorHeadIv, mDoctor.getmHeadpicture(), null, R.drawable.doctor_photo);
		
	}
	
	/**
	 * 销毁自身，注销Event
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// These two calls match the two listeners added in the constructor.
		HandlerManager.getManager().removeListener(this, "mydoctor_get_success");
		HandlerManager.getManager().removeListener(this, "mydoctor_not_exist");
		
	}
	
	/**
	 * 接收Event Message
	 */
	@Override
	public boolean notifyView(HandlerEvent event) {
		// Before the view has been created only the state is kept; onChildCreateView applies it.
		if("mydoctor_not_exist".equals(event.getEventName())) {
			mDoctorNotExist = true;
			if(mParentGroup == null) return false;
			// 重置界面
			mParentGroup.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.doctor_sorry);
			
		} else if("mydoctor_get_success".equals(event.getEventName())) {
			// The doctor is read again from the database instead of being taken from the event. If
			// the views are not built yet, the refreshed mDoctor is shown later by the else branch
			// in onChildCreateView.
			mDoctor = DataBaseImpl.getDatabase().selectDoctor();
			// 显示当前的医生内容
			if(mDoctor != null && mParentGroup != null) setView();
		}
		return false;
	}

	/**
	 * 发送获取Doctor信息的任务
	 */
	public void setEvent() {
		// Unlike the constructor, this always passes 1, the value the constructor uses when no
		// doctor is cached.
		SendTaskManager.getInstance(getActivity()).sendTask(46, 1);
	}

	@Override
	public void onClick(View v) {
		// The status text is the only view registered with this listener; the cast requires the
		// host activity to be a HomeActivity.
		if (v.getId() == R.id.doctor_sorry) {
			FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(), BindDoctorFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(command);
		}
	}

}
