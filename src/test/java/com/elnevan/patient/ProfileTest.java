package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.fragment.BodyFragment;
import com.elnevan.patient.fragment.CityFragment;
import com.elnevan.patient.fragment.DialogFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.UserInfoFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.fragment.SurgeryDialogFragment;
import com.elnevan.patient.fragment.UserSurgeryInfoFragment;
import com.elnevan.patient.api.HibitModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.widget.UserinfoItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A3 Profile from the "Me" tab: J3.1 the user centre, J3.2 personal info, J3.3 the photo, J3.4 surgery
 * info and habits, each saved through user_update to the backend replacement.
 */
public class ProfileTest extends AppTestBase {
    private static final String ACCOUNT = "13800000010";

    /** Stores the logged-in account with a profile, as a login's user_download leaves it. */
    private static User storeProfile() {
        User user = storeUser(ACCOUNT, "secret10");
        user.setUserName("Li Ming");
        user.setUserSex(2);
        user.setUserHeight(165);
        user.setUserWeight(58);
        user.setHomeAddr("12 River Road");
        user.setHospital("City Heart Hospital");
        UserManager.getUserManager().updateUser(user);
        return user;
    }

    private static User user() {
        return UserManager.getUserManager().getDefaultUser();
    }

    /** Types into the shown edit box and saves with the title bar, as on DialogFragment and SurgeryDialogFragment. */
    private void enter(String text) {
        view(EditText.class).setText(text);
        clickId(R.id.title_add);
    }

    /** Picks the list row whose text is the given one (BodyFragment, CityFragment). */
    private void pick(String text) {
        ListView list = view(ListView.class);
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(k)))
                    || list.getAdapter().getItem(k) != null && text.equals(cityName(list.getAdapter().getItem(k)))) {
                list.performItemClick(null, k, k);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String cityName(Object item) {
        return item instanceof com.elnevan.patient.api.CityInfo ? ((com.elnevan.patient.api.CityInfo) item).getCity_name() : null;
    }

    /** Waits until the edit came back from the server and the given row shows the value. */
    private void saved(int rowId, String shown) throws InterruptedException {
        waitFor(shown, () -> screen() != null && activity.findViewById(rowId) != null && activity.findViewById(rowId).isShown()
                && shown.equals(row(rowId)));
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
    }

    private String row(int id) {
        return ((UserinfoItemView) activity.findViewById(id)).getContent();
    }

    @Test
    public void userCentreShowsTheLoggedInUserAndOpensItsRows() {
        storeProfile();
        launch();
        assertEquals(HomeFragment.class, screen());
        clickId(R.id.bottom_self);
        assertEquals(UserSelfInfoFragment.class, screen());
        assertEquals(activity.getString(R.string.unregister),
                ((TextView) activity.findViewById(R.id.login_text)).getText().toString());

        clickId(R.id.user_self_bottom_my_info);
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("Li Ming", row(R.id.user_info_name));
        assertEquals(activity.getString(R.string.fmale), row(R.id.user_info_gender));
        assertEquals(ACCOUNT, row(R.id.user_info_count));
        assertEquals("165", row(R.id.user_info_height));
        assertEquals("58", row(R.id.user_info_weight));
        assertEquals("12 River Road", row(R.id.user_info_home_addr));

        clickId(R.id.title_back);
        assertEquals(UserSelfInfoFragment.class, screen());
        clickId(R.id.user_self_bottom_my_surgery_info);
        assertEquals(UserSurgeryInfoFragment.class, screen());
        assertEquals("City Heart Hospital", row(R.id.surgery_hospital));
        assertEquals(activity.getString(R.string.mySurgery_false), row(R.id.is_surgery));
    }

    @Test
    public void personalInfoIsSavedOnTheServerAndComesBackAtALoginIntoAFreshInstall() throws Exception {
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);

        clickId(R.id.user_info_name);
        assertEquals(DialogFragment.class, screen());
        enter("Wang Fang");
        saved(R.id.user_info_name, "Wang Fang");
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("Wang Fang", user().getUserName());
        assertEquals("Wang Fang", server.profile(ACCOUNT).get("name"));

        clickId(R.id.user_info_height);
        assertEquals(BodyFragment.class, screen());
        pick("172");
        saved(R.id.user_info_height, "172");
        assertEquals(172, user().getUserHeight());

        clickId(R.id.user_info_city);
        assertEquals(CityFragment.class, screen());
        pick("\u4e0a\u6d77");
        saved(R.id.user_info_city, "\u4e0a\u6d77");
        assertEquals("\u4e0a\u6d77", server.profile(ACCOUNT).get("addr_city"));

        clickId(R.id.user_info_gender);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        saved(R.id.user_info_gender, activity.getString(R.string.male));

        clickId(R.id.user_info_birth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1960, 4, 12);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                saved(R.id.user_info_birth, "1960-05-12");

        Map<String, Object> profile = server.profile(ACCOUNT);
        assertEquals("1", profile.get("gender"));
        assertEquals("19600512", profile.get("birth_day"));
        assertEquals(172L, ((Number) profile.get("height")).longValue());
        assertEquals("12 River Road", profile.get("home_addr"));

        // A fresh install keeps no profile: the login's user_download brings it back.
        UserManager.getUserManager().deleteUserByCount(user().getmId());
        User login = new User();
        login.setUser_count(ACCOUNT);
        login.setUser_password("secret10");
        UserNetworkManager.sendUserTask(3, login, null);
        waitFor("user_download", () -> "Wang Fang".equals(user().getUserName()));
        User back = user();
        assertEquals(172, back.getUserHeight());
        assertEquals(58, back.getUserWeight());
        assertEquals(1, back.getUserSex());
        assertEquals("12 River Road", back.getHomeAddr());
        assertEquals("City Heart Hospital", back.getHospital());
        saved(R.id.user_info_city, "\u4e0a\u6d77");
        assertEquals("1960-05-12", row(R.id.user_info_birth));
    }

    /** As the camera app: writes a picture to the file the app named, then returns. */
    private void camera(int color) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle(600);
    }

    /** As the cropper: returns the square of the size asked for in the "data" extra. */
    private void crop() {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        int size = crop.getIntExtra("outputX", 0);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        idle(600);
    }

    @Test
    public void photoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);
        clickId(R.id.user_info_photo);
        Dialog choose = ShadowDialog.getLatestDialog();
        click(choose.findViewById(R.id.user_takephoto));
        camera(Color.BLUE);
        crop();
        waitFor("photo upload", () -> server.picture(ACCOUNT) != null && !user().get_picturephoto_address().isEmpty());
        File photo = new File(user().get_picturephoto_address());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.picture(ACCOUNT));

        clickId(R.id.title_back);
        ImageView shown = (ImageView) activity.findViewById(R.id.user_photo);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 16);
    }

    @Test
    public void surgeryInfoAndHabitsAreSavedOnTheServer() throws Exception {
        User stored = storeProfile();
        stored.setHibitHistory("1:3");
        UserManager.getUserManager().updateUser(stored);
        launch();
        List<HibitModel> habits = new ArrayList<>();
        DataBaseImpl.getDatabase().findHibitModels(habits);
        assertEquals("Smoking", habits.get(0).getHibit());
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_surgery_info);

        clickId(R.id.surgery_doctor_name);
        assertEquals(SurgeryDialogFragment.class, screen());
        enter("Dr. Zhao");
        saved(R.id.surgery_doctor_name, "Dr. Zhao");
        assertEquals(UserSurgeryInfoFragment.class, screen());
        assertEquals("Dr. Zhao", user().getDoctorName());

        clickId(R.id.is_surgery);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        saved(R.id.is_surgery, activity.getString(R.string.mySurgery_true));
        assertTrue(user().isSurgery());

        clickId(R.id.surgery_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saved(R.id.surgery_date, "2020-03-15");

        clickId(R.id.surgery_summary);
        enter("Bypass, two grafts");
        saved(R.id.surgery_summary, "Bypass, two grafts");

        Map<String, Object> profile = server.profile(ACCOUNT);
        assertEquals("Dr. Zhao", profile.get("doctor_name"));
        assertEquals(1L, ((Number) profile.get("surgery")).longValue());
        assertEquals("2020-03-15", profile.get("surgery_date"));
        assertEquals("Bypass, two grafts", profile.get("surgery_summary"));
        assertEquals("City Heart Hospital", profile.get("hospital"));
        assertEquals("1,3", profile.get("habit"));
    }

    @Test
    public void personalInfoRefusesEmptyNamesBadPhonesFutureBirthdaysAndPhotosWithoutStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);

        clickId(R.id.user_info_name);
        enter("");
        assertEquals(activity.getString(R.string.user_name_null), toast());
        assertEquals(DialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.user_info_friend_phone);
        enter("12345");
        assertEquals(activity.getString(R.string.register_phone_num_error), toast());
        assertEquals(DialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.user_info_birth);
        pickDate(2099, 0, 1);
        assertEquals(activity.getString(R.string.user_birth_year_over), toast());
        assertEquals(0, user().getUserBirth());

        clickId(R.id.user_info_photo);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.user_takephoto));
        camera(Color.BLUE);
        crop();
        assertEquals(activity.getString(R.string.user_register_sdcard), toast());
        idle(2000);
        assertEquals(null, server.picture(ACCOUNT));
        assertTrue(server.profile(ACCOUNT).isEmpty());
        assertEquals("Li Ming", row(R.id.user_info_name));
    }

    @Test
    public void surgeryInfoRefusesEmptyTextAndFutureDates() throws Exception {
        User stored = storeProfile();
        stored.setSurgery(true);
        UserManager.getUserManager().updateUser(stored);
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_surgery_info);

        clickId(R.id.surgery_summary);
        enter("");
        assertEquals(activity.getString(R.string.user_content_null), toast());
        assertEquals(SurgeryDialogFragment.class, screen());
        clickId(R.id.title_back);

        clickId(R.id.surgery_date);
        pickDate(2099, 5, 1);
        assertEquals(activity.getString(R.string.user_surgery_date_over), toast());
        idle(2000);
        assertEquals(null, user().getSurgeryDate());
        assertTrue(server.profile(ACCOUNT).isEmpty());
    }
}
