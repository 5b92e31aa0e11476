/*
 * Shows an about screen with three tappable rows and a version line. onChildCreateView inflates
 * the layout and hands it to initalize, which wires the rows to onClick and fills in the version
 * text. onClick branches on the tapped view's id. One row opens the service agreement inside the
 * home activity's content frame, one opens this app's store listing, and one opens a web page in a
 * browser.
 */
package com.elnevan.patient.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;

public class AboutFragment extends BaseFragment implements
		View.OnClickListener {
	private View rootView = null;

	private RelativeLayout service_agreement;
	private RelativeLayout update_log;
	private RelativeLayout official_website;

	public AboutFragment() {
		// Both inherited fields are set in the constructor, so they hold their values before
		// onChildCreateView runs.
		mStatus = 4294967312l;
		mName = DfthMonitorApplication
				.getStringRes(R.string.f_about);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so no layout params from the container are applied; the
		// caller attaches the returned view.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.about, null);
		initalize(rootView);

		return rootView;
	}

	public void initalize(View mainView) {
		// rootView is narrowed to this inner layout, so every lookup below searches only inside
		// it. Afterwards the field no longer holds the view returned by onChildCreateView.
		rootView = mainView.findViewById(R.id.system_settings_about_layout);

		service_agreement = (RelativeLayout) rootView
				.findViewById(R.id.system_settings_service_agreement);
		update_log = (RelativeLayout) rootView
				.findViewById(R.id.system_settings_update_log);
		official_website = (RelativeLayout) rootView
				.findViewById(R.id.system_settings_official_website);
		service_agreement.setOnClickListener(this);
		update_log.setOnClickListener(this);
		official_website.setOnClickListener(this);

		TextView textView = (TextView) rootView.findViewById(R.id.system_name_version);
		// Appends to the text already in the layout. For example, "Name" becomes "Name   V", then
		// the version, then the last_version string. Running initalize twice on one view would
		// append the suffix again.
		textView.setText(textView.getText().toString() + "   V" + DfthMonitorApplication.getSystemVersion() + DfthMonitorApplication.getStringRes(R.string.last_version));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_settings_service_agreement:
			// The cast requires this fragment to be hosted by HomeActivity; any other host throws
			// ClassCastException when the row is tapped.
			FragmentCommand change_theme_command = new FragmentCommand(
					((HomeActivity) getActivity()),
					ServiceAgreementFragment.class, R.id.content_frame);
			CommandManager.getInstance().go(change_theme_command);
			break;
		case R.id.system_settings_update_log:
			// The market URI is built from this app's package name. startActivity throws
			// ActivityNotFoundException when no installed app handles the scheme.
			Uri uri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.system_settings_official_website:
			// Reuses the uri and intent locals declared in the previous case, because all cases of
			// a switch share one scope.
			uri = Uri.parse("http://www.vendor.example");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}
}
