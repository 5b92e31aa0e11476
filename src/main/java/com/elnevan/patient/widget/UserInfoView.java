/*
 * Shows the default user's profile as a list of item views and lets the user edit each item.
 * initold fills every item from the UserManager default user. Clicks open a dialog here or push an
 * editing fragment through CommandManager, and the chosen values go to save, which edits a clone
 * of the default user. The photo takes a longer path: selection dialog, camera or gallery, crop,
 * then getImageToView writes a JPEG and save queues task 55, and the "user_photo_uploader_success"
 * event applies the path. The context must be a HomeActivity, because it is cast to one for every
 * command and activity launch.
 */
package com.elnevan.patient.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.CityInitHelper;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.MIUIUtils;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.PhotoImageUtil;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.api.UserUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.fragment.BodyFragment;
import com.elnevan.patient.fragment.CityFragment;
import com.elnevan.patient.fragment.DialogFragment;
import com.elnevan.patient.fragment.UserBindPhoneFragment;
import com.elnevan.patient.fragment.UserInfoFragment;
import com.elnevan.patient.handler.HandlerEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 来用显示个人中心item信息
 */
@SuppressLint("ShowToast")
public class UserInfoView extends LinearLayout implements View.OnClickListener, UserNetworkManager.UserEventListener {
    public static final int Post_Image_Width = 160;
    public static final int Post_Image_Height = 160;
    public static final int Post_Image_Width_MI = 120;
    public static final int Post_Image_Height_MI = 120;
    /**
     * Request code for the crop activity; onActivityResult sends this code to getImageToView.
     */
    public static final int GET_IMAGE = 2000;  //裁剪结果

    public static final int USER_CANCEL_PHOTO = 0x00;               // 取消修改头像
    public static final int USER_TAKE_PHOTO = 0x01;                 // 拍照
    public static final int USER_STORAGE_PHOTO = 0x02;              // 本地照片

    public static final int HISTORYCASE = 0x04; // 医院病例
    /**
     * Worked out once when the class loads; the trailing slash lets callers append a file name
     * directly, as in PHOTOPATH + time + ".jpg".
     */
    public static final String PHOTOPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DFTH/User/";

    private static final int NAMETAG = 0x00;
    private static final int CONTACTSTAG = 0x01;
    private static final int HEIGHTTAG = 0x02;
    private static final int WEIGHTTAG = 0x03;
    private static final int HOMEADDRTAG = 0x05;

    /**
     * Item views inflated from the layout in the constructor; their shown contents are also read
     * back by save, for example userName and userContacts on every save.
     */
    private UserinfoItemView userName, userContacts, userHeight, userWeight, userGender, userBirth, userPhoto, userCity, userHomeAddr, userFriendsPhone;
    private DatePickerDialog datePickerDialog;
    /**
     * Holds the last gender code picked in showGenderDialog, 1 or 2, matching the values that save
     * parses.
     */
    private int gender;// 判断性别是选中那个
    /**
     * The field is only filled lazily, by looking the fragment up in HomeActivity's adapter right
     * before an activity is started for a result.
     */
    private UserInfoFragment fragment;// 获取选择照片的
    /**
     * Shared by getTakePhoto and onActivityResult so both can build the same camera file name.
     */
    private long currentPhotoTime;//开始拍照时的时间
    private File mCurrentPhotoFile;
    private Uri mTempUriFile;
    private String fileName;
    private CityInitHelper cityInitHelper;

    // 按消息类型更新对应条目的显示内容
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NAMETAG:
                    userName.setContent((String) msg.obj);
                    break;
                case CONTACTSTAG:
                    userContacts.setContent((String) msg.obj);
                    break;
                case HEIGHTTAG:
                    userHeight.setContent((String) msg.obj);
                    break;
                case WEIGHTTAG:
                    userWeight.setContent((String) msg.obj);
                    break;
                case HOMEADDRTAG:
                    userHomeAddr.setContent((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added with MATCH_PARENT in both directions, so the
        // layout's own root parameters are not used.
        View view = LayoutInflater.from(context).inflate(R.layout.usercenterinfo, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userName = (UserinfoItemView) view.findViewById(R.id.user_info_name);              //用户名
        userGender = (UserinfoItemView) view.findViewById(R.id.user_info_gender);          //性别
        userBirth = (UserinfoItemView) view.findViewById(R.id.user_info_birth);            //生日
        userContacts = (UserinfoItemView) view.findViewById(R.id.user_info_count);         //手机
        userHeight = (UserinfoItemView) view.findViewById(R.id.user_info_height);          //身高
        userWeight = (UserinfoItemView) view.findViewById(R.id.user_info_weight);          //体重
        userPhoto = (UserinfoItemView) view.findViewById(R.id.user_info_photo);            //头像
        userCity = (UserinfoItemView) view.findViewById(R.id.user_info_city);              //城市
        userHomeAddr = (UserinfoItemView) view.findViewById(R.id.user_info_home_addr);     //家庭住址
        userFriendsPhone = (UserinfoItemView) view.findViewById(R.id.user_info_friend_phone);  //亲友电话
        userName.setOnClickListener(this);
        userGender.setOnClickListener(this);
        userBirth.setOnClickListener(this);
        userHeight.setOnClickListener(this);
        userWeight.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        userCity.setOnClickListener(this);
        userHomeAddr.setOnClickListener(this);
        // userContacts gets no listener here; updateContacts decides whether it is clickable once
        // initold runs.
        userFriendsPhone.setOnClickListener(this);
        // Shared with CityFragment and used by initold to turn the stored city id into a name.
        cityInitHelper = new CityInitHelper(getContext());
    }

    /**
     * 用默认用户的信息初始化界面
     */
    public void initold() {
        // Called again by initOldUser after each user event, so every item is rebuilt from the
        // stored default user and unsaved shown values are overwritten.
        User user = UserManager.getUserManager().getDefaultUser();
        userName.setContent(user.getUserName());
        String gender = "";
        // A sex code of 1 shows male and 2 shows female; any other code leaves the item empty.
        if (user.getUserSex() == 1)
            gender = DfthMonitorApplication.getStringRes(R.string.male); //"男";
        else if (user.getUserSex() == 2)
            gender = DfthMonitorApplication.getStringRes(R.string.fmale);//"女";
        userGender.setContent(gender);
        // The stored birth is promoted to long before formatting; save stores the value from
        // MathUtils.getLongTime, which save divides by milliseconds per day.
        String birth = MathUtils.getStrTimeByLong(user.getUserBirth() * 1l, "yyyy-MM-dd");
        userBirth.setContent(birth);
        String phone = "";
        // The mobile number wins; the account name is only used as the phone when it is empty and
        // passes isTelNum, otherwise the phone stays empty and becomes bindable.
        if (!"".equals(user.getMobliePhoneNum())) {
            phone = user.getMobliePhoneNum(); //先获取手机号码
        } else {
            if (UserUtils.isTelNum(user.getUser_count()))
                phone = user.getUser_count();
        }
        updateContacts(phone);

        // A path that cannot be decoded, such as a missing file, gives null, and the default photo
        // resource is shown instead.
        Bitmap bm = BitmapFactory.decodeFile(user.get_picturephoto_address());
        if (bm == null)
            userPhoto.setImagePhoto(BitmapFactory.decodeResource(getResources(), UserUtils.getUserPhotoRes()));
        else
            userPhoto.setImagePhoto(bm);

        userWeight.setContent(user.getUserWeight() + "");
        userHeight.setContent(user.getUserHeight() + "");
        userHomeAddr.setContent(user.getHomeAddr());
        userFriendsPhone.setContent(user.getFriendPhone());
        userCity.setContent(cityInitHelper.findCityById(user.getUserCity()).getCity_name());
    }

    /**
     * 更新电话号码，为空时可点击绑定
     *
     * @param phone 电话号码
     */
    private void updateContacts(String phone) {
        // An empty phone switches the item to type 2 and makes it open the bind-phone screen; a
        // known number sets type 1 and removes the listener, so it can't be clicked.
        if ("".equals(phone)) {
            userContacts.setType(2);
            userContacts.setOnClickListener(this);
        } else {
            userContacts.setType(1);
            userContacts.setOnClickListener(null);
        }
        userContacts.setContent(phone);
    }

    @Override
    public void onClick(View v) {
        // The local variables fragment and command declared in earlier cases stay in scope for
        // later cases of this switch; this fragment is a DialogFragment local and shadows the
        // UserInfoFragment field.
        switch (v.getId()) {
            case R.id.user_info_photo:    //编辑头像
                DialogManager.PhotoImageSelectDialog((HomeActivity) getContext(), OnPhotoSelectListener);
                break;
            case R.id.user_info_name:
                // Each editing fragment receives the item view it edits and is shown in
                // content_frame through CommandManager.
                DialogFragment fragment = new DialogFragment(userName);
                FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_count:      // 获取手机绑定框
                command = new FragmentCommand((HomeActivity) getContext(), UserBindPhoneFragment.class, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_gender:     //显示性别选择
                showGenderDialog();
                break;
            case R.id.user_info_height:     //身高
                // Height and weight share BodyFragment; only the item view passed in tells them
                // apart.
                BodyFragment bodyFragment = new BodyFragment(userHeight);
                command = new FragmentCommand((HomeActivity) getContext(), bodyFragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_weight:     //体重
                bodyFragment = new BodyFragment(userWeight);
                command = new FragmentCommand((HomeActivity) getContext(), bodyFragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_birth:      //生日
                showBirthDialog();
                break;
            case R.id.user_info_home_addr:      //家庭住址
                fragment = new DialogFragment(userHomeAddr);
                command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_city:       //城市
                CityFragment cityFragment = new CityFragment(userCity, cityInitHelper);
                command = new FragmentCommand((HomeActivity) getContext(), cityFragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
            case R.id.user_info_friend_phone:       //亲友电话
                fragment = new DialogFragment(userFriendsPhone);
                command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
                CommandManager.getInstance().go(command);
                break;
        }
    }


    /**
     * 用于获取照相或图库的返回值
     *
     * @param requestCode 请求码
     * @param data        返回的数据
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case USER_TAKE_PHOTO://照相
                // If the field was lost before the camera returned, the file is rebuilt from
                // currentPhotoTime, which gives the same name getTakePhoto used, e.g. PHOTOPATH +
                // "1700000000000.jpg".
                if (mCurrentPhotoFile == null)
                    mCurrentPhotoFile = new File(PHOTOPATH + currentPhotoTime + ".jpg");
                if (mCurrentPhotoFile != null) {
                    startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                }
                break;
            case USER_STORAGE_PHOTO://图库中拿到图片
                //判断一下是否有Uri返回
                if (data != null) {
                    // Below API 19 the gallery URI goes to the cropper as is; from 19 on it is
                    // turned into a real file path and passed as a file URI.
                    if (Build.VERSION.SDK_INT < 19) { //19以下用这个
                        startPhotoZoom(data.getData());
                    } else { //4.4才用这个
                        String realPath = PhotoImageUtil.getPath(((HomeActivity) getContext()), data.getData());
                        // A document the provider can't resolve to a path gives null and no photo.
                        if (realPath != null) {
                            startPhotoZoom(Uri.fromFile(new File(realPath)));
                        }
                    }
                }
                break;
            case GET_IMAGE: //用于裁剪后获取返回结果
                getImageToView(data);
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri 需要剪裁的图片的Uri
     */
    private void startPhotoZoom(Uri uri) {
        mTempUriFile = null;
        // The crop asks for a square (aspect 1:1) with return-data set, so the cropped bitmap
        // comes back in the "data" extra that getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("return-data", true);
        FileUtils.createDir(FileUtils.USER_ICON_PATH);
        // MIUI devices get 160 by 160 output, all others 120 by 120.
        if (MIUIUtils.isMIUI()) {                         //如果是小米手机
            intent.putExtra("outputX", Post_Image_Width);
            intent.putExtra("outputY", Post_Image_Height);
        } else {
            intent.putExtra("outputX", Post_Image_Width_MI);
            intent.putExtra("outputY", Post_Image_Height_MI);
        }
        // The activity is started from UserInfoFragment, so the result is delivered to that
        // fragment rather than to this view.
        if (fragment == null)
            fragment = (UserInfoFragment) (((HomeActivity) getContext()).getAdapter().findFragmentByPosition(UserInfoFragment.class));
        fragment.startActivityForResult(intent, GET_IMAGE);
    }


    /**
     * 保存裁剪之后返回的图片
     *
     * @param picdata 裁剪返回的数据
     */
    @SuppressLint("ShowToast")
    private void getImageToView(Intent picdata) {
        if (picdata != null) {
            // Without mounted external storage a toast is shown and nothing is saved, because
            // PHOTOPATH lives on that storage.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断内存卡是否可用
                Toast.makeText(getContext(), DfthMonitorApplication.getStringRes(R.string.user_register_sdcard));
                return;
            }
            Bundle extras = picdata.getExtras();
            if (extras != null) {
                // Only the bitmap in the "data" extra is used; a result without it, or without
                // extras, saves nothing.
                Bitmap photo = (Bitmap) extras.get("data");
                if (photo == null)
                    return;
                FileOutputStream b = null;
                File dir = new File(PHOTOPATH);        //需要创建的文件夹路径
                if (!dir.exists()) {
                    dir.mkdirs();    //如果没有此文件夹则创建文件夹
                }
                // Each crop gets a new file named by the current time in milliseconds, so earlier
                // photos are not overwritten.
                fileName = dir.getAbsolutePath() + "/" + Long.toString(System.currentTimeMillis()) + ".jpg";
                fileName.trim();
                try {
                    File file = new File(fileName);        //创建一个文件，名字后缀为时间戳
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    b = new FileOutputStream(file);
                    // Written as JPEG at quality 80; the stream is flushed and closed in finally
                    // even when compress fails.
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, b); // 把数据写入文件
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (b != null) {
                        try {
                            b.flush();
                            b.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The path goes to save even if writing failed, since the catch blocks only print
                // the trace.
                save(fileName, R.id.user_info_photo);
            }
        }

    }

    /**
     * 从图库获取图片
     */
    private void getStoragePhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Below API 19 ACTION_GET_CONTENT is used and from 19 on ACTION_OPEN_DOCUMENT;
        // onActivityResult splits on the same level when reading the URI back.
        if (Build.VERSION.SDK_INT < 19) {      //19以下用这个
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {                                                        //19以上用这个
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        if (fragment == null)
            fragment = (UserInfoFragment) (((HomeActivity) getContext()).getAdapter().findFragmentByPosition(UserInfoFragment.class));
        fragment.startActivityForResult(intent, USER_STORAGE_PHOTO);
    }

    /**
     * 拍照获取
     */
    private void getTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(0x00100000);
        // The time is taken before the file is built so the name can be rebuilt later in
        // onActivityResult.
        currentPhotoTime = System.currentTimeMillis();
        File mFile = new File(PHOTOPATH);        //需要创建的文件夹路径
        if (!mFile.exists()) {
            mFile.mkdirs();    //如果没有此文件夹则创建文件夹
        }
        mCurrentPhotoFile = new File(PHOTOPATH + currentPhotoTime + ".jpg");
        // EXTRA_OUTPUT makes the camera write the full image to this file, which is why
        // onActivityResult crops the file rather than reading returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        if (fragment == null)
            fragment = (UserInfoFragment) (((HomeActivity) getContext()).getAdapter().findFragmentByPosition(UserInfoFragment.class));
        fragment.startActivityForResult(intent, USER_TAKE_PHOTO);
    }

    public void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final String summary[] = {DfthMonitorApplication.getStringRes(R.string.male), DfthMonitorApplication.getStringRes(R.string.fmale)}; // "男", "女"
        int index = 0;
        // The dialog preselects male only when the shown text equals the male label; anything
        // else, including an empty item, preselects female.
        if (!summary[0].equals(userGender.getContent()))
            index = 1;
        builder.setSingleChoiceItems(summary, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice index 0 maps to code 1 and index 1 to code 2, passed to save as "1" or
                // "2".
                gender = (which == 0) ? 0x01 : 0x02;
                save(gender + "", R.id.user_info_gender);

                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 点击提交存储数据
     *
     * @param id
     */
    public synchronized void save(String content, int id) {
        User olduser = UserManager.getUserManager().getDefaultUser();
        // Edits go to a clone, so the stored default user stays unchanged until it is replaced
        // below.
        User currentUser = olduser.clone();
        // Name and phone are always copied from the shown items, so a save of any item also writes
        // those two values as displayed.
        currentUser.setUserName(userName.getContent());
        currentUser.setMobliePhoneNum(userContacts.getContent());
        switch (id) {
            case R.id.user_info_photo:     //上传头像
                // The photo case returns right after queueing task 55 with the file path, so
                // nothing after the switch runs for it; the profile edit follows from the
                // "user_photo_uploader_success" event.
                currentUser.set_picturephoto_address(content);
                Object[] args = {content};
                SendTaskManager.getInstance(getContext()).sendTask(55, args);
                return;
            case R.id.user_info_gender://                1为男，2为女，数据库中保存为整数
                currentUser.setUserSex(Integer.parseInt(content));
                break;
            case R.id.user_info_birth:
                if (content != null && !"".equals(content)) {
                    // Content must be "year-month-day" with at least three parts, or indexing or
                    // parsing throws.
                    String[] arry = content.split("-");
                    int year = Integer.parseInt(arry[0]);
                    int month = Integer.parseInt(arry[1]);
                    int day = Integer.parseInt(arry[2]);
                    long birthlong = MathUtils.getLongTime(year, month, day);
                    // Both times are cut to whole days since the epoch, so a date later today is
                    // still accepted and only a later day is refused with a toast.
                    long currentTime = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
                    long birth = (birthlong) / 1000 / 60 / 60 / 24;
                    if (birth > currentTime) {
                        Toast.makeText(getContext(), R.string.user_birth_year_over);
                        return;
                    }
                    currentUser.setUserBirth((birthlong));
                }
                break;
            default:
                break;
        }
        // An mId of -1 marks the demo user: it is stored locally and the changed item is refreshed
        // here; for other users this method updates no view, and event reloads all items on
        // "user_edit_ok".
        if (olduser.getmId() == -1) {  // 演示用户：添加进数据库并更新界面
            UserManager.getUserManager().addDemoUser(currentUser);
            if (id == R.id.user_info_gender) {
                userGender.setContent(currentUser.getUserSex() == 1 ? DfthMonitorApplication.getStringRes(R.string.male) : DfthMonitorApplication.getStringRes(R.string.fmale));
            } else if (id == R.id.user_info_birth) {
                userBirth.setContent(MathUtils.getStrTimeByLong(currentUser.getUserBirth(), "yyyy-MM-dd"));
            }else if(id == R.id.user_info_photo){
                Bitmap bm = BitmapFactory.decodeFile(content);
                userPhoto.setImagePhoto(bm);
            }
        } else  //编辑一下
        {
            UserNetworkManager.sendUserTask(1, currentUser, DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
        }
    }


    @SuppressLint("NewApi")
    public void showBirthDialog() {
        String birth = userBirth.getContent();
        String birtharray[] = null;
        if (birth != null && !"".equals(birth)) {
            birtharray = birth.split("-");
        }
        int year, month, day;
        // Fewer than three parts, or an empty item, starts the picker on today's date; Calendar
        // months start at 0, so one is added to get the calendar month.
        if (birtharray == null || birtharray.length <= 2) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            year = Integer.parseInt(birtharray[0]);
            month = Integer.parseInt(birtharray[1]);
            day = Integer.parseInt(birtharray[2]);
        }
        // The null check lets only the first callback for each dialog reach save, since the field
        // is cleared after saving.
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (datePickerDialog != null) {
                    Log.e("UserInfoView", "---onDateSet--");
                    String birth = year + "-" + monthOfYear + "-" + dayOfMonth;
                    save(birth, R.id.user_info_birth);
                    datePickerDialog = null;
                }
            }
        }, year, (month - 1 + 12) % 12, day);
        if (Build.VERSION.SDK_INT > 11) {
            Calendar c = Calendar.getInstance();
            c.set(2039, 1, 1);
            long time = -c.getTimeInMillis();
            datePickerDialog.getDatePicker().setMinDate(time);
            // The picker is set again to the same date with the dialog as its listener after the
            // minimum date has been set.
            datePickerDialog.getDatePicker().init(year, (month - 1 + 12) % 12, day, datePickerDialog);
        }
        // getButton only returns the buttons once the dialog has been shown, so the labels are
        // changed after show.
        datePickerDialog.show();
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).
                setText(DfthMonitorApplication.getStringRes(R.string.confirm));//设置"确认"
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                .setText(DfthMonitorApplication.getStringRes(R.string.no));
    }

    @Override
    public void event(HandlerEvent event) {
        String eventName = event.getEventName();
        // Edit, unregister, bind and login events all rebuild the items from the stored default
        // user.
        if (eventName.equals("user_edit_ok")) {
            initOldUser();
        } else if (eventName.equals("user_unrigister")) {
            initOldUser();
        } else if (eventName.equals("user_login_ok")) {            // 是否需要保存成默认用户
            // The login event's data must be an Integer; type 7 first makes overrideUser run.
            int type = (Integer) event.getData();
            if (type == 7) {
                UserManager.getUserManager().overrideUser();
            }
            initOldUser();
        } else if (eventName.equals("user_download_ok")) {      // 是否覆盖之前的用户
            // With no demo user the view is simply reloaded; otherwise the user is asked whether
            // to override, and the reload waits for that answer, hence the early return.
            User demoUser = UserManager.getUserManager().getDemoUser();
            if (demoUser == null) {
                initOldUser();
                return;
            }
            DialogManager.createIsOverrideUser(getContext(), new DialogManager.DialogSaveListener() {
                @Override
                public void onSave(Object obj) {
                    boolean status = (Boolean) obj;
                    if (status) {
                        UserManager.getUserManager().overrideUser();
                    } else {
                        // Declining deletes the user with count -1 before the reload.
                        UserManager.getUserManager().deleteUserByCount(-1);   //删除虚拟用户
                    }
                    initOldUser();
                }
            });
            return;
        } else if (eventName.equals("user_bind_success")) {      //绑定手机号码成功更新
            initOldUser();
        } else if (eventName.equals("user_photo_uploader_failed")) {
            Toast.makeText(getContext(), R.string.photo_uploader_failed);

        }else if (eventName.equals("user_photo_uploader_success")) {
            // The event data must be the String path; the photo is shown at once and the profile
            // edit carrying the new path is sent with task 1.
            String path = (String) event.getData();
            User olduser = UserManager.getUserManager().getDefaultUser();
            final User currentUser = olduser.clone();
            currentUser.setUserName(userName.getContent());
            currentUser.setMobliePhoneNum(userContacts.getContent());
            currentUser.set_picturephoto_address(path);
            Bitmap bm = BitmapFactory.decodeFile(path);
            userPhoto.setImagePhoto(bm);
            UserNetworkManager.sendUserTask(1, currentUser, DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
        }

    }

    private void initOldUser() {
        initold();
    }


    /**
     * Called by the photo dialog with an Integer code; only the camera and gallery codes start an
     * activity, so the cancel code or any other value does nothing.
     */
    private DialogManager.DialogSaveListener OnPhotoSelectListener = new DialogManager.DialogSaveListener() {
        @Override
        public void onSave(Object obj) {
            if (obj instanceof Integer) {
                int data = (Integer) obj;
                switch (data) {
                    case USER_TAKE_PHOTO://照相
                        getTakePhoto();
                        break;
                    case USER_STORAGE_PHOTO://图库
                        getStoragePhoto();
                        break;
                }
            }

        }
    };
}
