/*
 * Lets the user edit one surgery field of the default user through a small form built in code. The
 * constructor captures the item view being edited: its id (held in tag) chooses the label, the
 * length limit and the user setter, and its content seeds the edit box. The confirm listener and
 * the view's save() read the trimmed text. They skip empty or unchanged text, then call the outer
 * save(name), which clones the default user and sets the chosen field. A user whose id is -1 is
 * stored locally at once. Any other user is sent as a network task, and the item view is updated
 * only when event() later receives "user_edit_ok".
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FragmentTopInterface;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.UserinfoItemView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ValidFragment")
public class SurgeryDialogFragment extends BaseFragment implements
		UserNetworkManager.UserEventListener, FragmentTopInterface {

	/**
	 * Number of visible lines for the edit box; any value above 1 also switches it to multi-line.
	 */
	private int editTextLine = 1;

	public Handler handler;
	public int tag;

	/**
	 * Created in onChildCreateView; onStart() and save() dereference it, so they must run after
	 * the view exists.
	 */
	dialogView mview = null;

	private UserinfoItemView currentText ;

	/**
	 * Defaults to a one-line edit box.
	 */
	public SurgeryDialogFragment(UserinfoItemView v) {
		this(v, 1);
	}

	/**
	 * Title, id and content are read from v once, here; orginalContent is both the initial text
	 * and the baseline that confirm compares against to detect "unchanged".
	 */
	public SurgeryDialogFragment(UserinfoItemView v, int editTextLine) {
		currentText = v;
		mStatus = 0x101000010L;
		mName = v.getTile();
		tag = v.getId();
		orginalContent = v.getContent();
		this.editTextLine = editTextLine;
	}

	/**
	 * Works on a clone so the default user is not altered while a server update is pending; tag
	 * decides which single setter runs.
	 */
	public void save(String name) {
		User olduser = UserManager.getUserManager().getDefaultUser();
		User currentUser = olduser.clone();
			// Stamps the edited copy with the current time in milliseconds.
			currentUser.setVersionTime(System.currentTimeMillis());
			if(tag == R.id.surgery_hospital){
				currentUser.setHospital(name);
			}
			if(tag == R.id.surgery_doctor_name){
				currentUser.setDoctorName(name);
			}
			if(tag == R.id.surgery_medicat_history){
				currentUser.setMedicatHistory(name);
			}
			if(tag == R.id.surgery_date){
				// Requires the yyyy-MM-dd pattern; on a parse failure it shows a toast and returns
				// before anything is stored or sent.
				SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = SDF_yyyy_MM_dd.parse(name);
					currentUser.setSurgeryDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),DfthMonitorApplication.getStringRes(R.string.user_surgery_date_error));
					return;
				}
			}
			if(tag == R.id.surgery_summary){
				currentUser.setSurgerySummary(name);
			}
			if(tag == R.id.surgery_evaluate){
				currentUser.setSurgeryEvaluate(name);
			}
			// demo (offline) user: apply locally instead of sending to the server
			if (olduser.getmId()== -1) {
				// On this path the item view is updated here, because event() is not what applies
				// the change.
				currentText.setContent(name);
				UserManager.getUserManager().addDemoUser(currentUser);
				CommandManager.getInstance().back();
				return;
			}
			// On this path the view is not touched yet; event() applies currentContent once
			// "user_edit_ok" arrives.
			UserNetworkManager.sendUserTask(1, currentUser,
					DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
			return;
	}

	@Override
	public void onStart() {
		// Focus is requested on every start so the keyboard can target the edit box straight away.
		mview.nameEdit.setFocusable(true);
		mview.nameEdit.setFocusableInTouchMode(true);
		mview.nameEdit.requestFocus();
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the soft keyboard once the form is gone so it does not stay over the next screen.
		DfthMonitorApplication.hideSoftInput(getActivity());
	}

	private String orginalContent;

	@Override
	public void event(HandlerEvent event) {
		// Relies on currentContent having been set by confirm or save() just before the network
		// task was sent.
		if (event.getEventName().equals("user_edit_ok")) {
			currentText.setContent(currentContent);
			CommandManager.getInstance().back();
		}
	}

	private String currentContent;

	/**
	 * Inner class, so it reads the outer tag, orginalContent and editTextLine directly; those must
	 * be set before it is constructed.
	 */
	class dialogView extends LinearLayout {

		public EditText nameEdit = null;

		
		public dialogView(Context context) {
			super(context);
			this.setBackgroundResource(R.color.white);
			this.setOrientation(VERTICAL);
			nameEdit = new EditText(getContext());
			nameEdit.setBackgroundResource(R.drawable.edit_text_back);
			nameEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
			nameEdit.setTextColor(DfthMonitorApplication.getColorRes(R.color.gray_black));
			nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_edit_text_small_font));
			nameEdit.setText(orginalContent);

			nameEdit.setLines(editTextLine);
			nameEdit.setGravity(Gravity.LEFT | Gravity.TOP);
			if (editTextLine > 1) {
				nameEdit.setSingleLine(false);
			} else {
				nameEdit.setSingleLine(true);
			}
			TextView nameTip = new TextView(getContext());
			
			// Any tag that matches none of the first five ids falls through to the evaluate label.
			nameTip.setText(tag==R.id.surgery_doctor_name?R.string.user_surgery_doctor_name:
				(tag==R.id.surgery_medicat_history?R.string.user_surgery_medicat_history:
					(tag==R.id.surgery_date?R.string.user_surgery_date:
						(tag==R.id.surgery_hospital?R.string.user_surgery_hospital:
							(tag==R.id.surgery_summary?R.string.user_surgery_summary:R.string.user_surgery_evaluate)))));
			// Limits per field are hospital 25, doctor name 10, medication history and summary
			// 150, and evaluate 50; the date field has no filter. Each hint shows the same limit.
			if(tag==R.id.surgery_hospital){
				nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25)});
				nameEdit.setHint(DfthMonitorApplication.getStringRes(R.string.s_some_word, 25));
			}				
			if(tag==R.id.surgery_doctor_name){
				nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
				nameEdit.setHint(DfthMonitorApplication.getStringRes(R.string.s_some_word, 10));
			}
			if(tag==R.id.surgery_medicat_history||tag==R.id.surgery_summary){
				nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150)});
				nameEdit.setHint(DfthMonitorApplication.getStringRes(R.string.s_some_word, 150));
			}
			if(tag==R.id.surgery_evaluate){
				nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
				nameEdit.setHint(DfthMonitorApplication.getStringRes(R.string.s_some_word, 50));
			}
			nameTip.setTextColor(DfthMonitorApplication.getInstance().getResources().getColor(R.color.gray_black));
			nameTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_small_font));
			Button confirm = new Button(getContext());
			confirm.setBackgroundResource(R.drawable.selector_circle_main_back);
			confirm.setText(R.string.confirm);
			confirm.setTextColor(DfthMonitorApplication.getColorRes(R.color.white));
			confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication.getInstance().getResources().getDimension(R.dimen.item_middle_font));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are raw pixels, so these spacings do not scale with screen
			// density.
			params.topMargin = 20;
			params.leftMargin = 15;
			params.rightMargin = 15;
			this.addView(nameTip, params);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.leftMargin = 15;
			params.rightMargin = 15;
			this.addView(nameEdit, params);

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.leftMargin = 15;
			params.rightMargin = 15;
			confirm.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View v) {
					// Empty or unchanged text leads straight back without saving, e.g. "Abc "
					// trimmed to "Abc" equal to the original.
					String name = nameEdit.getText().toString().trim();
					if (!"".equals(name) && !name.equals(orginalContent)) {
						currentContent = name;
						switch (tag) {
						case R.id.surgery_hospital:
							SurgeryDialogFragment.this.save(name);
							break;
						case R.id.surgery_doctor_name:
							SurgeryDialogFragment.this.save(name);
							break;
						case R.id.surgery_medicat_history:
							SurgeryDialogFragment.this.save(name);
							break;
						case R.id.surgery_date:
							// The date is parsed here first, so a bad date only shows a toast and
							// save() is never reached; save() parses it again before storing.
							try {
								if(name != null && !"".equals(name)){
									SimpleDateFormat SDF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
									@SuppressWarnings("unused")
									Date date = SDF_yyyy_MM_dd.parse(name);
									SurgeryDialogFragment.this.save(name);
								}
							} catch (ParseException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(),DfthMonitorApplication.getStringRes(R.string.user_surgery_date_error));
							}
							break;
						case R.id.surgery_summary:
							SurgeryDialogFragment.this.save(name);
							break;
						case R.id.surgery_evaluate:
							SurgeryDialogFragment.this.save(name);
							break;
						default:
							break;
						}
					} else {
						CommandManager.getInstance().back();
					}
				}
			});

		}
		
		
		/**
		 * Same path as the confirm listener, except that empty text shows a "content null" toast
		 * instead of going back, and the date goes to the outer save() without a pre-check.
		 */
		private void save() {
			String name = nameEdit.getText().toString().trim();
			if (!"".equals(name) && !name.equals(orginalContent)) {
				currentContent = name;
				switch (tag) {
				case R.id.surgery_hospital:
					SurgeryDialogFragment.this.save(name);
					break;
				case R.id.surgery_doctor_name:
					SurgeryDialogFragment.this.save(name);
					break;
				case R.id.surgery_medicat_history:
					SurgeryDialogFragment.this.save(name);
					break;
				case R.id.surgery_date:
					SurgeryDialogFragment.this.save(name);
					break;
				case R.id.surgery_summary:
					SurgeryDialogFragment.this.save(name);
					break;
				case R.id.surgery_evaluate:
					SurgeryDialogFragment.this.save(name);
					break;
				default:
					break;
				}
			} else if ("".equals(name)){
				Toast.makeText(getContext(),  R.string.user_content_null);
			}else{
				CommandManager.getInstance().back();
			}
		
		}

	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is the context, so mview exists only from here until the view is destroyed.
		mview = new dialogView(getActivity());
		return mview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with bind() in onAttach so this fragment stops receiving user events.
		UserNetworkManager.unBind(this);
	}

	@Override
	public void add() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserNetworkManager.bind(this);
	}

	/**
	 * Public aliases of the item ids that a caller gives the UserinfoItemView passed to the
	 * constructor.
	 */
	public static final int SURGERYHOSPITAL = R.id.surgery_hospital;
	public static final int SURGERYDATE = R.id.surgery_date;
	public static final int SURGERYDOCTORNAME = R.id.surgery_doctor_name;
	public static final int SURGERYMEDICATHISTORY = R.id.surgery_medicat_history;
	public static final int SURGERYSUMMARY = R.id.surgery_summary;
	public static final int SURGERYEVALUATE = R.id.surgery_evaluate;

	@Override
	public void save() {
		mview.save();
	}
}
