/*
 * Fills one reusable row from a Suggestion and reacts to its buttons. setData reads the concrete
 * BaseAdvice type to choose which sections show, builds or keeps a measure line view, loads the
 * stored lab photo and resets the sugar input when the row changes advice. It keeps the bound
 * suggestion, the photo and the line view's advice id and item type as fields. Those fields let a
 * later setData tell a rebind of the same advice from a new one. They also let onClick act on the
 * advice last shown without being passed it.
 */
package com.elnevan.patient.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DfthImage;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.Photo;
import com.elnevan.patient.api.PhotoImageUtil;
import com.elnevan.patient.api.PhotoUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.dialog.DialogFactory;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.api.AdviceStatus;
import com.elnevan.patient.elnevan.api.AdviceType;
import com.elnevan.patient.elnevan.api.BaseAdvice;
import com.elnevan.patient.elnevan.api.BloodFatAdvice;
import com.elnevan.patient.elnevan.api.BloodPressureAdvice;
import com.elnevan.patient.elnevan.api.BloodSugarAdvice;
import com.elnevan.patient.elnevan.api.EatAndSportAdvice;
import com.elnevan.patient.elnevan.api.MedicineAdvice;
import com.elnevan.patient.fragment.ImageGalleryFragment;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.api.AdviceLineViewECG;
import com.elnevan.patient.widget.api.AdviceLineViewNIBP;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One doctor-advice row: title, status, advice text, conclusion and time span of a Suggestion.
 * Blood pressure and ECG advice also get a measure/history line (AdviceLineViewNIBP/ECG) that
 * counts the measurements made for it; blood-sugar advice gets a value input sent as task 50, and
 * lab-photo advice (BloodFatAdvice) photo controls whose photo goes out through
 * DialogFactory.showImageDisplay (task 40).
 */
public class AdviceItemView extends LinearLayout implements View.OnClickListener {

    /** Item types the advice line views and the photo table use. */
    private static final int ITEM_NIBP = 2;
    private static final int ITEM_ECG = 3;

    /** The inflated row, a child of this view, so a BadgeView can wrap it. */
    public View mRootView;

    private final TextView mTitle;
    private final TextView mStatus;
    private final TextView mAdvice;
    private final TextView mConclusion;
    private final TextView mStartTime;
    private final TextView mEndTime;
    /**
     * Holds the line view, if any, and the lab photo controls; setData shows it in place of
     * mOtherLayout whenever either is used.
     */
    private final ViewGroup mLineLayout;
    private final View mOtherLayout;
    private final View mSugarLayout;
    private final RadioGroup mSugarType;
    private final EditText mSugarValue;
    private final TextView mSugarDone;
    private final View mBloodFatView;
    private final TextView mBloodFatMem;
    private final View mBloodFatTake;
    private final View mBloodFatRetake;
    private final View mBloodFatUpload;
    private final View mBloodFatImageLayout;
    private final ImageView mBloodFatImage;
    /**
     * One formatter per row, used only through setTime, which setData calls for the start and end
     * times.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** The line view now shown, with the advice id and item type it counts for. */
    private View mLineView;
    /**
     * Compared in setData against the new advice id and item type to decide whether the current
     * line view can be kept.
     */
    private int mLineAId;
    private int mLineType;

    /** The advice shown, and its lab photo (null when none is stored yet). */
    private Suggestion mSuggestion;
    private Photo mPhoto;

    public AdviceItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflated with no parent and then added with explicit MATCH_PARENT/WRAP_CONTENT params,
        // because inflating with a null root drops the layout's own root layout params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.advice_item_layout, null);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle = (TextView) mRootView.findViewById(R.id.advice_item_title);
        mStatus = (TextView) mRootView.findViewById(R.id.advice_item_status);
        mAdvice = (TextView) mRootView.findViewById(R.id.advice_item_advice);
        mConclusion = (TextView) mRootView.findViewById(R.id.advice_item_conclusion);
        mStartTime = (TextView) mRootView.findViewById(R.id.advice_item_start_time);
        mEndTime = (TextView) mRootView.findViewById(R.id.advice_item_end_time);
        mLineLayout = (ViewGroup) mRootView.findViewById(R.id.advice_item_ecg_layout);
        mOtherLayout = mRootView.findViewById(R.id.advice_item_other_layout);
        mSugarLayout = mRootView.findViewById(R.id.advice_item_sugar_layout);
        mSugarType = (RadioGroup) mRootView.findViewById(R.id.advice_item_rg);
        mSugarValue = (EditText) mRootView.findViewById(R.id.advice_item_sugar_dose_edittext);
        mSugarDone = (TextView) mRootView.findViewById(R.id.advice_item_hint);
        // The confirm button is the only listener in the sugar section; the radio group and edit
        // text are read only when it is pressed.
        mRootView.findViewById(R.id.advice_item_sugar_sure).setOnClickListener(this);
        // The lab photo controls live in the line container, beside the line views.
        mBloodFatView = LayoutInflater.from(context).inflate(R.layout.advice_item_blood_fat, mLineLayout, false);
        mLineLayout.addView(mBloodFatView);
        mBloodFatMem = (TextView) mBloodFatView.findViewById(R.id.advice_item_blood_fat_mem);
        mBloodFatTake = mBloodFatView.findViewById(R.id.advice_item_blood_fat_take_photo);
        mBloodFatRetake = mBloodFatView.findViewById(R.id.advice_item_blood_fat_retake_photo);
        mBloodFatUpload = mBloodFatView.findViewById(R.id.advice_item_blood_fat_upload);
        mBloodFatImageLayout = mBloodFatView.findViewById(R.id.advice_item_blood_fat_image_layout);
        mBloodFatImage = (ImageView) mBloodFatView.findViewById(R.id.advice_item_blood_fat_image);
        mBloodFatTake.setOnClickListener(this);
        mBloodFatRetake.setOnClickListener(this);
        mBloodFatUpload.setOnClickListener(this);
        mBloodFatImage.setOnClickListener(this);
    }

    public void setData(Suggestion suggestion) {
        BaseAdvice advice = suggestion.getmBaseAdvice();
        // When no typed advice was parsed, the suggestion's own advice text serves as the title.
        mTitle.setText(advice != null ? advice.getmName() : suggestion.getmAdvice());
        // advice_status lists the states in AdviceStatus order, NEW (1) first.
        mStatus.setText(getResources().getStringArray(R.array.advice_status)[suggestion.getmStatus() - 1]);
        mAdvice.setText(getAdviceText(suggestion, advice));
        mConclusion.setText(suggestion.getmConclusion());

        // Only blood-pressure and eat-and-sport advice carry a time span; every other type keeps
        // 0, and setTime hides both fields.
        long start = 0;
        long end = 0;
        if (advice instanceof BloodPressureAdvice) {
            start = ((BloodPressureAdvice) advice).getmStart();
            end = ((BloodPressureAdvice) advice).getmEnd();
        } else if (advice instanceof EatAndSportAdvice) {
            start = ((EatAndSportAdvice) advice).getmStart();
            end = ((EatAndSportAdvice) advice).getmEnd();
        }
        setTime(mStartTime, R.string.advice_start_time, start);
        setTime(mEndTime, R.string.advice_end_time, end);

        int itemType = getItemType(advice);
        if (itemType == 0) {
            removeLineView();
        } else if (mLineView == null || mLineAId != suggestion.getmId() || mLineType != itemType) {
            removeLineView();
            addLineView(suggestion.getmId(), itemType);
        }
        boolean bloodFat = advice instanceof BloodFatAdvice;
        mBloodFatView.setVisibility(bloodFat ? View.VISIBLE : View.GONE);
        if (bloodFat) {
            setBloodFat(suggestion);
        }
        // Either a line view or the photo controls makes the line container visible; otherwise the
        // other layout shows, so the two never appear together.
        boolean line = itemType != 0 || bloodFat;
        mLineLayout.setVisibility(line ? View.VISIBLE : View.GONE);
        mOtherLayout.setVisibility(line ? View.GONE : View.VISIBLE);

        boolean sugar = advice instanceof BloodSugarAdvice;
        // mSuggestion still holds the previous advice here, which is why it is assigned only at
        // the end of setData; rebinding the same sugar advice keeps what the user typed.
        if (sugar && (mSuggestion == null || mSuggestion.getmId() != suggestion.getmId())) {
            // A row bound to another advice starts with an empty value and that advice's type.
            int type = ((BloodSugarAdvice) advice).getmBloodglucosetype();
            // Glucose types 2 and 3 check their own buttons; any other value, for example 0,
            // checks advice_button1.
            mSugarType.check(type == 2 ? R.id.advice_button2 : type == 3 ? R.id.advice_button3 : R.id.advice_button1);
            mSugarValue.setText("");
        }
        // New and running advice take a value; BloodSugarHandle marks it FINISH with the value sent.
        boolean open = suggestion.getmStatus() < AdviceStatus.END;
        mSugarLayout.setVisibility(sugar && open ? View.VISIBLE : View.GONE);
        mSugarDone.setVisibility(sugar && suggestion.getmStatus() == AdviceStatus.FINISH ? View.VISIBLE : View.GONE);
        if (sugar) {
            // Refreshed for every sugar advice, hidden or not, so the hint never keeps the value
            // of the row's previous advice.
            mSugarDone.setText(getResources().getString(R.string.blood_sugar_num_done,
                    String.valueOf(((BloodSugarAdvice) advice).getmValue())));
        }
        // From here on onClick and sendBloodSugar act on this suggestion.
        mSuggestion = suggestion;
    }

    /**
     * No photo: the take button. A photo not yet sent (no server path): it, with retake and upload.
     * A sent photo (uploaded, or listed by the server in "files"): it, to be tapped for full size.
     */
    private void setBloodFat(Suggestion suggestion) {
        // The photo is looked up by advice id and the default user's id, so each user of the
        // device sees only their own lab photo.
        int uid = UserManager.getUserManager().getDefaultUser().getmId();
        mPhoto = DataBaseImpl.getDatabase().selectPhoto(suggestion.getmId(), uid);
        // A server path marks the photo as sent; a photo with only a local path still offers
        // retake and upload.
        boolean sent = mPhoto != null && mPhoto.getmUrlPath() != null;
        mBloodFatTake.setVisibility(mPhoto == null ? View.VISIBLE : View.GONE);
        mBloodFatImageLayout.setVisibility(mPhoto == null ? View.GONE : View.VISIBLE);
        mBloodFatRetake.setVisibility(mPhoto != null && !sent ? View.VISIBLE : View.GONE);
        mBloodFatUpload.setVisibility(mPhoto != null && !sent ? View.VISIBLE : View.GONE);
        mBloodFatMem.setText(sent ? R.string.click_see_pic : R.string.have_no_upload);
        mBloodFatMem.setVisibility(mPhoto == null ? View.GONE : View.VISIBLE);
        // A photo known only by its server path shows no thumbnail here; the image is cleared so a
        // recycled row never keeps the previous advice's picture.
        if (mPhoto != null && mPhoto.getmLocalPath() != null) {
            DisplayUtils.displayHaveCacheFileImage(mBloodFatImage, mPhoto.getmLocalPath());
        } else {
            mBloodFatImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // All cases use mSuggestion and mPhoto as left by the last setData call.
        case R.id.advice_item_sugar_sure:
            sendBloodSugar();
            break;
        case R.id.advice_item_blood_fat_take_photo:
        case R.id.advice_item_blood_fat_retake_photo:
            choosePhoto(mSuggestion);
            break;
        case R.id.advice_item_blood_fat_upload:
            // The same confirm-and-send dialog as for a new photo, on the stored one.
            DialogFactory.showImageDisplay(getContext(), mPhoto.getmLocalPath(), mSuggestion);
            break;
        case R.id.advice_item_blood_fat_image:
            // The local file is preferred; only when none exists does the gallery load the server
            // path.
            ImageGalleryFragment fragment = mPhoto.getmLocalPath() != null
                    ? new ImageGalleryFragment(mPhoto.getmLocalPath(), DfthImage.DfthImageUtils.Type.FILE)
                    : new ImageGalleryFragment(mPhoto.getmUrlPath());
            // The row must sit inside a HomeActivity, as the cast requires; the gallery replaces
            // the content frame.
            CommandManager.getInstance().go(new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame));
            break;
        default:
            break;
        }
    }

    /**
     * Task 50 takes {aid, value, type}; the type is the checked radio button, 1 to 3.
     */
    private void sendBloodSugar() {
        double value;
        try {
            // Empty or non-numeric input becomes 0 and is rejected below, the same as 0 or a
            // negative number; for example "abc" shows the message, "5.6" is sent.
            value = Double.parseDouble(mSugarValue.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            Toast.makeText(getContext(), R.string.bg_number_not_zero);
            return;
        }
        int checked = mSugarType.getCheckedRadioButtonId();
        // For example, with advice_button3 checked the type is 3; with no button checked the id is
        // -1 and the type falls back to 1.
        short type = (short) (checked == R.id.advice_button2 ? 2 : checked == R.id.advice_button3 ? 3 : 1);
        DisplayUtils.disappearKeyboard(getContext(), mSugarValue);
        // The argument order aid, value, type matches the fields task 50 takes.
        SendTaskManager.getInstance(getContext()).sendTask(SendTaskManager.SENDBLOODSUGAR,
                new Object[] { mSuggestion.getmId(), value, type });
    }

    /**
     * Camera or gallery through the photo select dialog; the picture then goes to
     * DialogFactory.showImageDisplay, which stores it for the advice and sends it (task 40).
     */
    private void choosePhoto(final Suggestion suggestion) {
        // Like the gallery case, this needs the row to be hosted by a HomeActivity.
        final HomeActivity activity = (HomeActivity) getContext();
        DialogManager.PhotoImageSelectDialog(activity, new DialogManager.DialogSaveListener() {
            @Override
            public void onSave(Object object) {
                // A new file named by the current time in milliseconds, in the app's external
                // pictures folder; the camera writes to it and the result listener below reads it.
                final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis() + ".jpg");
                BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // A cancelled or failed capture or pick ends here without opening the
                        // display dialog.
                        if (resultCode != Activity.RESULT_OK) {
                            return;
                        }
                        // A camera shot is read from the prepared file after
                        // PhotoUtils.getDegreeFile; a gallery pick is turned from its content URI
                        // into a path.
                        if (requestCode == PhotoUtils.TAKE_PICTURE) {
                            DialogFactory.showImageDisplay(activity,
                                    PhotoUtils.getDegreeFile(file).getAbsolutePath(), suggestion);
                        } else if (requestCode == PhotoUtils.LOCAL_ICON) {
                            DialogFactory.showImageDisplay(activity,
                                    PhotoImageUtil.getPath(activity, data.getData()), suggestion);
                        }
                    }
                };
                // 1 take a photo, 2 pick one from the gallery, 0 cancel.
                if (Integer.valueOf(1).equals(object)) {
                    PhotoUtils.takePhoto(activity, file, listener);
                } else if (Integer.valueOf(2).equals(object)) {
                    PhotoUtils.select_photo(activity, listener);
                }
            }
        });
    }

    private String getAdviceText(Suggestion suggestion, BaseAdvice advice) {
        if (advice instanceof MedicineAdvice) {
            StringBuilder text = new StringBuilder();
            // Each medicine's text is appended with no separator, so two medicines read as one run
            // of text; an empty list gives an empty string.
            for (MedicineAdvice.Medicine medicine : ((MedicineAdvice) advice).getmMedicines()) {
                text.append(medicine.toString());
            }
            return text.toString();
        } else if (advice instanceof EatAndSportAdvice) {
            return ((EatAndSportAdvice) advice).getmContent();
        }
        return suggestion.getmAdvice();
    }

    /**
     * A time of 0 means the advice has no such time, so the field is hidden.
     */
    private void setTime(TextView view, int labelRes, long time) {
        if (time <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(getResources().getString(labelRes, mFormat.format(new Date(time))));
        }
    }

    /**
     * 2 for (ambulatory) blood pressure, 3 for ECG and single-lead ECG, 0 for advice without a
     * measure line.
     */
    private int getItemType(BaseAdvice advice) {
        if (advice == null) {
            return 0;
        }
        // Both blood-pressure kinds share the NIBP line view, and both ECG kinds share the ECG
        // line view.
        switch (advice.getmType()) {
            case AdviceType.BLOOD_PRESSURE:
            case AdviceType.DYNAMIC_BLOOD_PRESSURE:
                return ITEM_NIBP;
            case AdviceType.ECG:
            case AdviceType.SINGLE_ECG:
                return ITEM_ECG;
            default:
                return 0;
        }
    }

    private void addLineView(int aid, int itemType) {
        int uid = UserManager.getUserManager().getDefaultUser().getmId();
        // The starting count of stored measurements for this advice, user and item type is given
        // to the line view when it is built.
        int count = DataBaseImpl.getDatabase().selectPhotoCount(aid, uid, itemType);
        if (itemType == ITEM_NIBP) {
            mLineView = new AdviceLineViewNIBP(getContext(), itemType, aid, count);
        } else {
            mLineView = new AdviceLineViewECG(getContext(), itemType, aid, count);
        }
        mLineAId = aid;
        mLineType = itemType;
        // Appended after mBloodFatView, which stays at the front of the container.
        mLineLayout.addView(mLineView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The line views register for their count events when built, so a recycled row drops the old
     * registration along with the view.
     */
    private void removeLineView() {
        if (mLineView == null) {
            return;
        }
        // The event name must match the view's class; only these two classes are ever built by
        // addLineView, so anything not NIBP is ECG.
        if (mLineView instanceof AdviceLineViewNIBP) {
            HandlerManager.getManager().removeListener((AdviceLineViewNIBP) mLineView, "nibp_measure_end_count");
        } else {
            HandlerManager.getManager().removeListener((AdviceLineViewECG) mLineView, "ecg_measure_end_count");
        }
        mLineLayout.removeView(mLineView);
        // Cleared so setData's null check builds a new view next time and a repeated call returns
        // early.
        mLineView = null;
    }
}
