/*
 * Builds one row of a notification list from an Ad: it inflates notification_list_item, fills in
 * the title, formatted date, abstract and a banner image, and on tap opens the Ad's url in a
 * WebViewBrowerFragment inside HomeActivity's content_frame. The row appears only when an Ad was
 * passed in before initalize runs and its style is 1; otherwise the view stays empty. url is a
 * public field that the click handler reads at tap time.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.WebViewBrowerFragment;
import com.elnevan.patient.image.ImageUtils;
import com.elnevan.patient.notification.Ad;

/**
 * 消息Item
 * 
 * 
 */
public class NotificationListItem extends LinearLayout {

	public String diskPath = "";
	/**
	 * The click handler reads this when tapped; it stays empty unless a style-1 Ad filled it.
	 */
	public String url = "";
	private ImageView image;
	private TextView title, date, abstract_str;
	private Ad notification;

	public NotificationListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}

	public NotificationListItem(Context context) {
		super(context);
		initalize(context);
	}

	public NotificationListItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}

	/**
	 * Only this constructor sets the notification before initalize reads it; the other
	 * constructors leave it null, so no row content is added.
	 */
	public NotificationListItem(Context context, Ad notification) {
		super(context);
		this.notification = notification;
		initalize(context);
	}

	public void initalize(Context context) {

		// Inflated without a parent, so it is attached only by the addView at the end of the
		// style-1 branch.
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.notification_list_item, null);
		rootView.findViewById(R.id.notify_item_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						WebViewBrowerFragment adItem = new WebViewBrowerFragment(url);
						// The cast assumes the view's context is a HomeActivity; the command
						// places the browser fragment in content_frame.
						FragmentCommand command = new FragmentCommand(
								(HomeActivity) getContext(), adItem,
								R.id.content_frame);
						CommandManager.getInstance().go(command);
					}
				});
		// initalize textView
		if (notification != null && notification.getmStyle() == 1) {
			title = (TextView) rootView.findViewById(R.id.notification_title);
			date = (TextView) rootView.findViewById(R.id.notification_date);
			image = (ImageView) rootView.findViewById(R.id.notification_image);
			// The banner spans the full screen width and is half as tall, e.g. widthPixels 1080
			// gives a 1080 x 540 image.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DfthMonitorApplication.getHeight().widthPixels,
					(DfthMonitorApplication.getHeight().widthPixels) / 2);
			image.setLayoutParams(layoutParams);

			abstract_str = (TextView) rootView
					.findViewById(R.id.notification_content);

			title.setText(notification.getmTitle());

			long date_long = notification.getmDate();
			date.setText(MathUtils.getStringTime(date_long));

			abstract_str.setText(notification.getmAbstract_str());

			url = notification.getmUrl();

			// Only the first image URL is shown, so the Ad must carry at least one.
			String imageUrl = notification.getmImages_url()[0];

			DisplayImageOptions options = ImageUtils.createDefaultOptionsSync();
			ImageLoader.getInstance().displayImage(imageUrl, image, options);

			addView(rootView);
		}

	}

	public Ad getNotification() {
		return notification;
	}

}
