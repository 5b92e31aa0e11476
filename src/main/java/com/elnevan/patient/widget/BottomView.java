/*
 * Draws a black bottom bar of four tabs, in the order home, find, user and settings, each an icon
 * above a label. Each tab is registered with the hosting HomeActivity's BadgeManager with this
 * view as the click listener, and onBadgeClick maps the tab id to a fragment command run through
 * CommandManager in the content frame. changeState highlights the one tab whose view id equals the
 * given id. The outer onLayout gives each tab a quarter of the width, and BottomTab.onLayout
 * places the icon and label inside it.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeManager;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.SettingsFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

public class BottomView extends BaseView implements BadgeManager.BadgeOnClickListener{

    private BottomTab findButton;
    private BottomTab homeButton;
    private BottomTab setButton;
    private BottomTab userButton;
    private String tag = getClass().getSimpleName();
    // 所有标签共用第一次测量到的文字宽度
    private int viewWidth = 0;

    public BottomView(Context context , int currentId){
        super(context);
        initalize(context, currentId);
    }
//initalize布局
    private void initalize(Context context, int currentId) {
        // Each tab gets its R.id.bottom_* id here, because changeState and onBadgeClick both
        // compare against these ids.
        findButton = new BottomTab(context, R.drawable.selector_bottom_search, R.string.bottom_find,R.drawable.bottom_search_p);
        findButton.setId(R.id.bottom_find);
        homeButton = new BottomTab(context, R.drawable.selector_bottom_home, R.string.bottom_home,R.drawable.bottom_home_p);
        homeButton.setId(R.id.bottom_home);
        userButton = new BottomTab(context, R.drawable.selector_bottom_user, R.string.bottom_user,R.drawable.bottom_user_p);
        userButton.setId(R.id.bottom_self);
        setButton = new BottomTab(context, R.drawable.selector_bottom_set, R.string.settings_name,R.drawable.bottom_set_p);
        setButton.setId(R.id.bottom_settings);
        // The order of addView sets the left-to-right order, since onLayout places children by
        // child index.
        addView(homeButton);
        addView(findButton);
        addView(userButton);
        addView(setButton);
        requestLayout();
        // The context must be a HomeActivity or this cast throws. Each tab is registered under its
        // own numeric key, and this view is passed as the listener that receives the tab click.
        BadgeManager.getManager(((HomeActivity) getContext())).addBadgeView(1001, findButton, this);
        BadgeManager.getManager(((HomeActivity) getContext())).addBadgeView(1000, homeButton, this);
        BadgeManager.getManager(((HomeActivity) getContext())).addBadgeView(1002, userButton, this);
        BadgeManager.getManager(((HomeActivity) getContext())).addBadgeView(1003, setButton, this);
        // Runs only after all four tabs exist, because changeState dereferences each tab field.
        changeState(currentId);
        setBackgroundColor(Color.BLACK);
    }
//转换状态
    public void changeState(int currentId){
        // Each tab decides for itself whether it matches, so an id that matches no tab leaves all
        // four in the normal state.
        homeButton.changeState(currentId);
        setButton.changeState(currentId);
        userButton.changeState(currentId);
        findButton.changeState(currentId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        // The width is split into four equal slots whatever the child count, so with 400 px each
        // slot is 100 px.
        float everyWidth = width / 4F;
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            // Each child takes the middle half of its slot: with everyWidth 100, child 0 spans 25
            // to 75 and child 1 spans 125 to 175, each at full height.
            child.layout((int)(i*everyWidth+(everyWidth/4F)), 0, (int)((i+1)*everyWidth-(everyWidth/4F)),getHeight());
        }
        // Schedules a redraw once the children have their new bounds.
        postInvalidate();
    }

    @Override
    protected void drawBackGround(int color) {
        // Only logs the requested color; the black background comes from setBackgroundColor in
        // initalize.
        Log.i(tag, "color:" + color);
    }

    /**
     * Draws nothing of its own; the tabs are drawn as children.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onBadgeClick(View badgeView) {
        // Dispatches on the id given to the tab in initalize. Each case builds a
        // TabFragmentCommand for HomeActivity's content_frame and hands it to the CommandManager
        // singleton.
        int id = badgeView.getId();
        switch (id) {
            case R.id.bottom_home://首页
                TabFragmentCommand homeCommand = new TabFragmentCommand(((HomeActivity) getContext()), HomeFragment.class, R.id.content_frame);
                CommandManager.getInstance().go(homeCommand);
                break;
            case R.id.bottom_self://我
                TabFragmentCommand userinfocommand = new TabFragmentCommand(((HomeActivity) getContext()), UserSelfInfoFragment.class, R.id.content_frame);
                CommandManager.getInstance().go(userinfocommand);
                break;

            case R.id.bottom_settings://设置
                TabFragmentCommand command = new TabFragmentCommand(((HomeActivity) getContext()), SettingsFragment.class, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.bottom_find://发现
                TabFragmentCommand findcommand = new TabFragmentCommand(((HomeActivity) getContext()), DiscuzFragment.class, R.id.content_frame);
                CommandManager.getInstance().go(findcommand);
                break;
        }
    }

    /**
     * Left empty; tab clicks arrive through onBadgeClick.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * One tab: an ImageView followed by a single-line TextView. The two drawable ids switch the
     * icon between normal and pressed states.
     */
    class BottomTab extends LinearLayout {
        private ImageView mView;
        private final int drawableRes;
        private TextView mTab;
        private final int normalTextColor;
        private final int pressDrawableRes;

        public BottomTab(Context context, int drawable, int tab, int pressDrawableRes) {
            super(context);
            this.drawableRes = drawable;
            this.pressDrawableRes = pressDrawableRes;
            this.normalTextColor = Color.WHITE;
            mView = new ImageView(context);
            mView.setImageResource(drawableRes);
            mTab = new TextView(context);
            mTab.setText(tab);
            mTab.setSingleLine(true);
            mTab.setTextColor(normalTextColor);
            addView(mView);
            addView(mTab);
        }

        public void changeState(int currentId) {
            // A tab counts as selected only when its own view id equals currentId. It then shows
            // the pressed drawable and the history_selector color; otherwise it shows the normal
            // drawable in white.
            if (getId() == currentId) {
                mView.setImageResource(pressDrawableRes);
                mTab.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
            } else {
                mView.setImageResource(drawableRes);
                mTab.setTextColor(normalTextColor);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int height = this.getHeight();
            // The height is cut into tenths: with a height of 100, eventHeight is 10.
            int eventHeight = height / 10;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = this.getChildAt(i);
                if (view instanceof TextView) {
                    // The shared outer field is set from the first measured label only, so every
                    // tab's label is centered at that same width.
                    viewWidth = viewWidth == 0 ? view.getMeasuredWidth() : viewWidth;
                    // The label sits from 5.5 to 10 tenths of the height; with eventHeight 10 that
                    // is y 55 to 100.
                    view.layout(getWidth() / 2 - viewWidth / 2, (int) (eventHeight * 5.5), getWidth() / 2 + viewWidth / 2, eventHeight * 10);
                } else {
                    // The icon is a square four tenths wide, centered horizontally and spanning
                    // tenths 1 to 5; with eventHeight 10 it is 40 by 40 at y 10 to 50.
                    view.layout((getWidth() - eventHeight * 4) / 2, eventHeight, (getWidth() - eventHeight * 4) / 2 + eventHeight * 4, eventHeight * 5);
                }
            }
        }
    }
}
