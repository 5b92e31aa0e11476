/*
 * Personal-center header strip that shows the user's avatar, a login prompt and a message badge
 * icon, all refreshed from the default user. Each constructor registers this view for user events
 * with UserNetworkManager, inflates user_self_view, and registers the message icon as badge 3001
 * with the BadgeManager of the hosting HomeActivity. It then fills the views through init. Later
 * user events re-run init, and clicks on the avatar, the text or the badge all reach the one
 * listener given to setOnClickListener.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.UserUtils;
import com.elnevan.patient.fragment.AdsFragment;
import com.elnevan.patient.handler.HandlerEvent;

/**
 * 个人中心的用户信息栏（头像、登录文字、消息角标）.
 *
 */
public class UserInfoCenterLayout extends LinearLayout implements UserNetworkManager.UserEventListener,BadgeManager.BadgeOnClickListener {
    /**
     * The context is cast to HomeActivity, so building this view with any other Context type
     * throws ClassCastException.
     */
    public UserInfoCenterLayout(Context context) {
        super(context);
        UserNetworkManager.bind(this);
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.user_self_view, null);
        photo_img = (ImageView) titleView.findViewById(R.id.user_photo);
        userLogin = (TextView) titleView.findViewById(R.id.login_text);
        userMessage = (ImageView)titleView.findViewById(R.id.login_message_image);
        this.addView(titleView);
        BadgeManager.getManager((HomeActivity) getContext()).addBadgeView(3001, userMessage, this, AdsFragment.class,true);
        // init must run after the three view fields are assigned, because it writes to them
        // directly.
        init();
    }

    public UserInfoCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        UserNetworkManager.bind(this);
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.user_self_view, null);
        photo_img = (ImageView) titleView.findViewById(R.id.user_photo);
        userLogin = (TextView) titleView.findViewById(R.id.login_text);
        userMessage = (ImageView)titleView.findViewById(R.id.login_message_image);
        this.addView(titleView);
        BadgeManager.getManager((HomeActivity) getContext()).addBadgeView(3001, userMessage, this, AdsFragment.class,true);
        init();
    }


    private ImageView photo_img;
    private TextView userLogin;
    private ImageView userMessage;
    /**
     * A null user or an id of -1 counts as logged out and gets the click-to-login text with the
     * default photo. Otherwise the photo is decoded from the user's stored picture path, and a
     * null decode result, such as from a missing or unreadable file, falls back to the default
     * photo.
     */
    private void init() {
        // 绑定用户数据
        User user = UserManager.getUserManager().getDefaultUser();

        if (user == null || user.getmId() == -1) {
            userLogin.setText(DfthMonitorApplication.getStringRes(R.string.user_click_login));
            photo_img.setImageResource(UserUtils.getUserPhotoRes());

        } else {
            userLogin.setText(DfthMonitorApplication.getStringRes(R.string.unregister));
            Bitmap bm = BitmapFactory.decodeFile(user.get_picturephoto_address());
            if(bm == null){
                photo_img.setImageResource(UserUtils.getUserPhotoRes());
            }else{
                photo_img.setImageDrawable(new BitmapDrawable(getResources(), bm));
            }
        }
    }

    @Override
    public void event(HandlerEvent event) {
        // Only these four event names refresh the views; every other event is ignored.
        if (event.getEventName().equals("user_login_ok") || event.getEventName().equals("user_edit_ok")
                || event.getEventName().equals("user_download_ok")
                || event.getEventName().equals("user_unrigister")) {
            init();
        }
    }

    private View.OnClickListener listener;

    @Override
    public void setOnClickListener(OnClickListener l) {
        photo_img.setOnClickListener(l);
        userLogin.setOnClickListener(l);
        // The listener is kept so that badge clicks can be routed to the same handler.
        listener = l;
    }

    @Override
    public void onBadgeClick(View v) {
         // The badge view is passed on to the listener given to setOnClickListener.
         listener.onClick(v);
    }
}
