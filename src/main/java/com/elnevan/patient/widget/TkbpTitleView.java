/*
 * Title bar whose back arrow, one shared action icon, save text and title text are set up per
 * screen by select from a fragment's status bit mask. onClick routes taps by which control was hit
 * and, for the shared icon, by the bits of the last selected fragment. When the Bluetooth bit is
 * set the bar subscribes to Bluetooth events through HandlerManager, and notifyView swaps the
 * connection image or drives the opening-progress dialog; onDestroy removes those subscriptions.
 * getTaskName picks the Bluetooth task name from the type of the fragment HomeActivity currently
 * shows.
 */
package com.elnevan.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.tkecg.fragment.ECGMeasureFragment;
import com.elrinex.tkecg.widget.WaveView;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.FragmentTopInterface;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.AdviceListsFragment;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.MeasureFragment;
import com.elnevan.patient.fragment.UserBindPhoneFragment;
import com.elnevan.patient.fragment.UserInfoFragment;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserRegisterFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

public class TkbpTitleView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, NotifyInterface, WaveView.WaveRectChangeListener {
    private ImageView back;

    /**
     * Action icon shared by the Bluetooth, advice-list and add modes; its image and its click
     * meaning both depend on the bits of mFragment.
     */
    private ImageView image;

    /**
     * Text button shown only for fragments with the save bit; a tap calls save on the current
     * fragment.
     */
    private TextView save;

    /**
     * Title text, showing the fragment name only when the name bit is set.
     */
    public TextView userName;
    /**
     * Fragment given to the last select call; onClick reads its status bits to decide what the
     * icon does.
     */
    private BaseFragment mFragment;

    /**
     * Starts with icon and save text hidden, so they appear only when select turns them on; only
     * the back arrow gets a click listener here.
     */
    public TkbpTitleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.title_layout, this);
        back = (ImageView) findViewById(R.id.title_back);
        image = (ImageView) findViewById(R.id.title_image);
        save = (TextView) findViewById(R.id.title_add);
        userName = (TextView) findViewById(R.id.title_message);
        back.setOnClickListener(this);
        image.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        setBackgroundColor(getContext().getResources().getColor(
                R.color.history_selector));
    }

    /**
     * 添加数据返回监听。 监听接口NotifyInterface HandlerManager.getManager()
     * .addEventListener
     */
    public void addListener() {
        // Subscribes this bar to the four Bluetooth events handled in notifyView; pair each call
        // with onDestroy, which removes the same four names.
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_conntected");
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_disconntected");
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_opened");
        HandlerManager.getManager().addEventListener(this,
                "bluetooth_openning");
    }

    /**
     * 设置当前显示fragment
     *
     * @param fragment
     */
    public void select(final BaseFragment fragment) {
        // Each bit is tested on its own: 0x10 shows the back arrow, 0x100 hides the whole bar,
        // 0x1000 the Bluetooth icon, 0x10000 the advice-list icon, 0x100000 the add icon,
        // 0x1000000 the save text, 0x100000000 the fragment name. The icon bits share one
        // ImageView, so with several set the last image applied wins; e.g. 0x1000 | 0x100000 shows
        // the add image.
        long status = fragment.getStatus();
        if ((status & 0x10L) > 0) {
            back.setBackgroundResource(R.drawable.title_back);
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.INVISIBLE);
        }
        if ((status & 0x100L) > 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if ((status & 0x1000L) > 0) {
            // 蓝牙
            if (fragment instanceof MeasureFragment) {
                MeasureFragment fragmentName = (MeasureFragment) fragment;
                // Only a MeasureFragment reports its device state; any other Bluetooth screen
                // starts with the disconnected image until a connection event arrives.
                if (fragmentName.getDeviceStatus().equals(DeviceStatusChange.DeviceStatus.DISCONNECTED)) {
                    image.setImageResource(R.drawable.measure_blue_disconnect);
                } else {
                    image.setImageResource(R.drawable.measure_blue_connected);
                }
            } else {
                image.setImageResource(R.drawable.measure_blue_disconnect);
            }
            // Long press offers clearing the stored device address, while a short press starts a
            // device search.
            image.setOnLongClickListener(this);
            image.setOnClickListener(this);
            image.setVisibility(View.VISIBLE);
            // 添加监听事件
            addListener();
        }

        if ((status & 0x10000L) > 0) {
            // 列表。显示建议列表
            image.setImageResource(R.drawable.my_advice_list);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(this);
        }

        if ((status & 0x100000L) > 0) {
            // 显示添加图标
            image.setImageResource(R.drawable.title_add);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(this);
        }

        if ((status & 0x1000000L) > 0) {
            // 显示保存。保存
            save.setVisibility(View.VISIBLE);
            save.setText(DfthMonitorApplication
                    .getStringRes(R.string.save));
            save.setOnClickListener(this);
        } else {
            save.setVisibility(View.GONE);
        }

        if ((status & 0x100000000L) > 0) {
            userName.setVisibility(View.VISIBLE);
            userName.setText(fragment.getName());
        } else {
            userName.setVisibility(View.INVISIBLE);
        }
        // Stored last, so later taps use this fragment's bits.
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps on controls that are currently hidden or invisible.
        if (v.getVisibility() != View.VISIBLE)
            return;
        switch (v.getId()) {
            case R.id.title_back:
                // 返回按钮
                DisplayUtils.disappearKeyboard(getContext(), this);
                CommandManager.getInstance().back();
                break;
            // Save is delegated to the fragment the adapter currently shows, and only when it
            // implements FragmentTopInterface; the keyboard is closed first.
            case R.id.title_add:
                // 保存按钮
                if (((HomeActivity) getContext()).getAdapter()
                        .getCurrentFragment() instanceof FragmentTopInterface) {
                    DisplayUtils.disappearKeyboard(getContext(), this);
                    FragmentTopInterface i = (FragmentTopInterface) ((HomeActivity) getContext())
                            .getAdapter().getCurrentFragment();
                    i.save();
                }
                break;
            // The icon's action follows mFragment's bits, not its image: every matching bit runs
            // in turn, so a fragment with both the Bluetooth and add bits starts a search and also
            // calls add.
            case R.id.title_image:
                // 列表
                if ((mFragment.getStatus() & 0x10000L) > 0) {
                    // 跳转到建议信息fragment
                    FragmentCommand adviceCommand = new FragmentCommand(
                            (HomeActivity) getContext(),
                            AdviceListsFragment.class, R.id.content_frame);
                    CommandManager.getInstance().go(adviceCommand);
                }
                // 蓝牙
                if ((mFragment.getStatus() & 0x1000L) > 0) {
                    // 开始搜索设备
                    BluetoothConnectTask task = BluetoothCreateManager
                            .getManager().getTaskByName(getTaskName());
                    // The task comes from getTaskName, so which device is searched for depends on
                    // the fragment on screen.
                    BluetoothManager.getDefalutManager()
                            .startMenuAutoSearch(task);
                }
                // 添加
                if ((mFragment.getStatus() & 0x100000L) > 0) {
                    if (((HomeActivity) getContext()).getAdapter()
                            .getCurrentFragment() instanceof FragmentTopInterface) {
                        DisplayUtils.disappearKeyboard(getContext(), this);
                        FragmentTopInterface i = (FragmentTopInterface) ((HomeActivity) getContext())
                                .getAdapter().getCurrentFragment();
                        i.add();
                    }
                }
                break;
            case R.id.title_message:
                // 登陆按钮,登陆跳转到个人中心
                // 启动跳转到登陆进行登陆
                User user = UserManager.getUserManager().getDefaultUser();
                // No user, or an id of -1, goes to login; a user whose account name or mobile
                // number passes isTelNum goes to the user info screen, and anyone else is sent to
                // bind a phone.
                if (user != null) {
                    if (user.getmId() == -1) {
                        // 跳转到登陆
                        FragmentCommand loginCommand = new FragmentCommand(
                                (HomeActivity) getContext(),
                                UserLoginFragment.class, R.id.content_frame);
                        CommandManager.getInstance().go(loginCommand);
                    } else {
                        String count = user.getUser_count();
                        String mobliePhome = user.getMobliePhoneNum();
                        if (UserRegisterFragment.isTelNum(count)
                                || UserRegisterFragment.isTelNum(mobliePhome)) {
                            FragmentCommand UserInfoCommand = new FragmentCommand(
                                    (HomeActivity) getContext(),
                                    UserInfoFragment.class, R.id.content_frame);
                            CommandManager.getInstance().go(UserInfoCommand);
                        } else {
                            // 没有有效的手机号码，跳转到绑定手机
                            FragmentCommand bindPhoneCommand = new FragmentCommand(
                                    (HomeActivity) getContext(),
                                    UserBindPhoneFragment.class, R.id.content_frame);
                            CommandManager.getInstance().go(bindPhoneCommand);
                        }
                    }
                } else {
                    // 跳转到登陆
                    FragmentCommand loginCommand = new FragmentCommand(
                            (HomeActivity) getContext(), UserLoginFragment.class,
                            R.id.content_frame);
                    CommandManager.getInstance().go(loginCommand);
                }
                break;
        }
    }

    @Override
    public void screenIn() {
    }

    @Override
    public void screenOut() {
    }

    @Override
    public void screenHScreen() {
    }

    @Override
    public void screenVScreen() {
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        String eventName = event.getEventName();
        // Connected and disconnected only swap the image. On opened, an existing task for the
        // current screen gets its timeout flag cleared, and with no task the progress dialog is
        // closed. Any other name, which among the registered ones is only the openning event,
        // shows the opening-progress dialog when a task exists. The result is false in every case.
        if (eventName.equals("bluetooth_conntected")) {
            // 连接成功
            image.setImageResource(R.drawable.measure_blue_connected);
        } else if (eventName.equals("bluetooth_disconntected")) {
            image.setImageResource(R.drawable.measure_blue_disconnect);
        } else if (eventName.equals("bluetooth_opened")) {
            BluetoothConnectTask task = BluetoothCreateManager.getManager()
                    .getTaskByName(getTaskName());
            if (task != null) {
                task.setTimeOut(false);
            } else {
                BluetoothManagerDialog.closeDialog();
            }
        } else {
            BluetoothConnectTask task = BluetoothCreateManager.getManager()
                    .getTaskByName(getTaskName());
            if (task != null) {
                BluetoothManagerDialog.openDialog(getContext(),
                        DfthMonitorApplication
                                .getStringRes(R.string.progress_openblue_text),
                        true);
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the short-click search does not also fire.
        clearBlueAddress(getTaskName());
        return true;
    }

    /**
     * Confirmation dialog built from the add_address layout with its text replaced. OK dismisses
     * first and then clears the saved address for taskName, printing any exception instead of
     * passing it on; cancel only dismisses.
     */
    public void clearBlueAddress(final String taskName) {
        Context context = getContext();
        final Dialog dialog = new Dialog(context,
                R.style.custom_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.add_address, null);
        dialog.setContentView(contentView);

        TextView addView = (TextView) contentView
                .findViewById(R.id.add_address_text);

        addView.setText(R.string.clear_blue_device);

        Button aView = (Button) contentView.findViewById(R.id.add_address_ok);
        Button bView = (Button) contentView
                .findViewById(R.id.add_address_cancel);

        aView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    BluetoothCreateManager.getManager().clearAdress(taskName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        bView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ECGViewFragment gives TKECG-70, ECGMeasureFragment gives TKECG_H01, and any other current
     * fragment gives TKBP-H01; the cast requires this view's context to be a HomeActivity.
     */
    public String getTaskName() {
        BaseFragment fragmentName = ((HomeActivity) getContext()).getAdapter()
                .getCurrentFragment();
        if (fragmentName instanceof ECGViewFragment) {
            // 当前为ECG，获取心电的名字
            return "TKECG-70";
        } else if (fragmentName instanceof ECGMeasureFragment) {
            return "TKECG_H01";
        }
        return "TKBP-H01";
    }


    /**
     * Undoes addListener for the same four event names; call it when the bar is discarded so it
     * stays registered for none of them.
     */
    public void onDestroy() {
        HandlerManager.getManager().removeListener(this,
                "bluetooth_conntected");
        HandlerManager.getManager().removeListener(this,
                "bluetooth_disconntected");
        HandlerManager.getManager().removeListener(this,
                "bluetooth_opened");
        HandlerManager.getManager().removeListener(this,
                "bluetooth_openning");
    }

}
