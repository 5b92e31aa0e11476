/*
 * Edits one field of the default user's profile through a one-field form. The constructor records
 * the tapped UserinfoItemView, its id (kept in tag, which picks the field) and its current text.
 * onChildCreateView builds a dialogView whose EditText is prefilled and typed by tag. The confirm
 * button or save() checks the input and calls save(String), which applies it to a clone of the
 * default user. A demo user is stored locally at once; otherwise a network task is sent, and
 * event() finishes the edit when "user_edit_ok" arrives. The fragment is bound to
 * UserNetworkManager from onAttach until onDestroy.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FragmentTopInterface;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.UserUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.UserinfoItemView;

@SuppressLint("ValidFragment")
public class DialogFragment extends BaseFragment implements UserNetworkManager.UserEventListener,FragmentTopInterface{
	
	/**
	 * Each constant is the view id of a profile row; tag is compared against them to choose the
	 * field written, keyboard type, prompt and validation.
	 */
	public static final int NAMETAG = R.id.user_info_name;
	public static final int CITYTAG = R.id.user_info_city;
	public static final int HEIGHTTAG = R.id.user_info_height;
	public static final int WEIGHTTAG = R.id.user_info_weight;
	public static final int CONTACTSTAG = R.id.user_info_count;
	public static final int HOMEADDRAG = R.id.user_info_home_addr;
	public static final int FRIEND_PHONE = R.id.user_info_friend_phone;
	
	/**
	 * Row to update once the edit succeeds.
	 */
	private UserinfoItemView currentText;
	/**
	 * Trimmed input waiting for server confirmation; event() copies it into currentText.
	 */
	private String currentContent;
	/**
	 * Row text when the dialog opened, used as the prefill and to detect an unchanged entry.
	 */
	private String orginalContent;
	public int tag;
	public Handler handler;
	/**
	 * Set in onChildCreateView; onStart and save() dereference it, so they need the view to have
	 * been created first.
	 */
	dialogView mview = null;
	public DialogFragment(UserinfoItemView preText){
		this.currentText = preText;
		super.mStatus = 4311744528L;
		super.mName = preText.getTile();
		this.tag = preText.getId();
		this.orginalContent = preText.getContent();
	}
	
	public void save(String name) {
		User olduser = UserManager.getUserManager().getDefaultUser();
		// Edits go to the object returned by clone(), stamped with the current time as its version
		// time.
		User currentUser = olduser.clone();
        currentUser.setVersionTime(System.currentTimeMillis());
		// A tag with no case here, such as CITYTAG, leaves the clone unchanged apart from its
		// version time.
		switch (tag) {
			case NAMETAG:
				currentUser.setUserName(name);
				break;
            case CONTACTSTAG:
                currentUser.setMobliePhoneNum(name);
                break;
            case HEIGHTTAG:
                currentUser.setUserHeight(Integer.parseInt(name));
                break;
            case WEIGHTTAG:
                currentUser.setUserWeight(Integer.parseInt(name));
                break;
            case HOMEADDRAG:
                currentUser.setHomeAddr(name);
                break;
            case FRIEND_PHONE:
            	currentUser.setFriendPhone(name);
            	break;
		}
		// An mId of -1 marks the demo user: the row is updated and the screen closed at once, with
		// no network call.
		if(olduser.getmId()==-1){
			currentText.setContent(name);
			UserManager.getUserManager().addDemoUser(currentUser);
			CommandManager.getInstance().back();
		} else {
            // The row is not updated here; event() does that when the server answers, using the
            // currentContent set before this call.
            UserNetworkManager.sendUserTask(1, currentUser, DfthMonitorApplication.getStringRes(R.string.user_editing),HomeActivity.class);
		}
		
	}
	@Override
	public void onStart() {
		// Focus goes to the edit box so typing starts there; onDestroyView hides the soft keyboard
		// again.
		mview.nameEdit.setFocusable(true);
		mview.nameEdit.setFocusableInTouchMode(true);
		mview.nameEdit.requestFocus();
		super.onStart();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DfthMonitorApplication.hideSoftInput(getActivity());
	}
	@Override
	public void event(HandlerEvent event) {
		// Only "user_edit_ok" is handled; other events are ignored and the dialog stays open.
		if(event.getEventName().equals("user_edit_ok")){
			currentText.setContent(currentContent);
			CommandManager.getInstance().back();
		}
	}
	
	
	class dialogView extends LinearLayout{
		
		public EditText nameEdit = null;
		public dialogView(Context context) {
			super(context);
			setBackgroundResource(R.color.white);
			setOrientation(LinearLayout.VERTICAL);
			nameEdit = new EditText(getContext());

            //根据不同tag设置输入类型
            int inputType = InputType.TYPE_CLASS_TEXT;
            // Example: HEIGHTTAG matches neither list and falls through to a numeric keyboard,
            // while CONTACTSTAG gets the phone keyboard.
            if(tag == NAMETAG || tag == CITYTAG || tag == HOMEADDRAG)
                inputType = InputType.TYPE_CLASS_TEXT;
            else if(tag == CONTACTSTAG || tag == FRIEND_PHONE)
                inputType = InputType.TYPE_CLASS_PHONE;
            else
                inputType = InputType.TYPE_CLASS_NUMBER;
            nameEdit.setInputType(inputType);

			nameEdit.setTextColor(DfthMonitorApplication.getColorRes(R.color.gray_black));
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_small_font));
			nameEdit.setText(orginalContent);
            nameEdit.setBackgroundResource(R.drawable.edit_text_back);
            // A limit of zero or less means no filter; a limit of 11 caps typing at 11 characters.
            if(currentText.getMaxLength() > 0) {
                nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(currentText.getMaxLength())});
            }
            TextView nameTip = new TextView(getContext());
            // HOMEADDRAG and any tag not listed, CITYTAG included, fall through to the
            // home-address prompt.
            nameTip.setText(tag == NAMETAG?R.string.user_name_input:tag==CONTACTSTAG?R.string.user_phonenum_input:tag==HEIGHTTAG?R.string.user_height_input:tag==WEIGHTTAG?R.string.user_weight_input:tag==FRIEND_PHONE?R.string.myFriendPhone:R.string.myHomeAddr);
            nameTip.setTextColor(DfthMonitorApplication.getInstance().getResources().getColor(R.color.gray_black));
            nameTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_small_font));
			
            Button confirm = new Button(getContext());
            confirm.setBackgroundResource(R.drawable.selector_circle_main_back);
            confirm.setText(R.string.confirm);
            confirm.setTextColor(DfthMonitorApplication.getColorRes(R.color.white));
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_middle_font));
			
			// Each child gets its own LayoutParams object; the margins are raw pixel values.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;
			addView(nameTip,layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;
			addView(nameEdit,layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;
			// Runs the same checks as save() below, except that empty input always shows the
			// name-empty message.
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				@SuppressLint("ShowToast")
				public void onClick(View v) {
					String name = nameEdit.getText().toString().trim();
					// Example: if the original is "170" and the user types " 170 ", trimming makes
					// them equal, so the dialog just closes; empty input keeps it open with a
					// message.
					if(!"".equals(name) && !name.equals(orginalContent)){
						currentContent = name;
						switch (tag) {
						case NAMETAG:
						case HEIGHTTAG:
						case WEIGHTTAG:
	                    case HOMEADDRAG:
	                    case CITYTAG:
	                    	DialogFragment.this.save(name);
	                        break;
	                    case CONTACTSTAG:
	                    case FRIEND_PHONE:
	                        // Phone-type fields must pass UserUtils.isTelNum; a failure shows a
	                        // toast and keeps the dialog open.
	                        if (UserUtils.isTelNum(name)) {
	                            DialogFragment.this.save(name);
	                        } else {
	                            Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.register_phone_num_error));
	                        }
	                        break;
						}
					} else {
						if("".equals(name)) {
							Toast.makeText(getContext(), R.string.user_name_null);
						} else {
							CommandManager.getInstance().back();
						}
					}
				}
			});
			
		}

		/**
		 * 校验输入并保存
		 */
		private void save(){
			// Same flow as the confirm handler; only the empty-input message differs, depending on
			// tag.
			String name = nameEdit.getText().toString().trim();
			if(!"".equals(name) && !name.equals(orginalContent)){
				currentContent = name;
				switch (tag) {
                    case NAMETAG:
                    case HEIGHTTAG:
                    case WEIGHTTAG:
                    case HOMEADDRAG:
                    case CITYTAG:
                        DialogFragment.this.save(name);
                        break;
                    case CONTACTSTAG:
                    case FRIEND_PHONE:
                        if (UserUtils.isTelNum(name)) {
                            DialogFragment.this.save(name);
                        } else {
                            Toast.makeText(getActivity(), DfthMonitorApplication.getStringRes(R.string.register_phone_num_error));
                        }
                        break;
				}
			} else {
				if("".equals(name)) {
					// Home address and friend phone have their own empty messages; every other tag
					// gets the name message.
					if(tag == HOMEADDRAG)
						Toast.makeText(getContext(), R.string.user_home_addr_null);
					else if(tag == FRIEND_PHONE)
						Toast.makeText(getContext(), R.string.user_phone_null);
					else
						Toast.makeText(getContext(), R.string.user_name_null);
				} else {
					CommandManager.getInstance().back();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in onAttach, so no events reach this fragment after it is destroyed.
		UserNetworkManager.unBind(this);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for user events so event() can receive the server's "user_edit_ok".
		UserNetworkManager.bind(this);
	}
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A new view is built on each view creation and replaces the previous mview.
		mview = new dialogView(getActivity());
		return mview;
	}
	/**
	 * No add action for this screen.
	 */
	@Override
	public void add() {
	
	}
	@Override
	public void save() {
		// Lets an outside save call run the same checks as the confirm button.
		mview.save();
	}
}
