package com.elnevan.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.CityInfo;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.widget.UserinfoItemView;

import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The profile from the "Me" tab: the logged-in account with a profile, and what its user
 * does on the profile screens (edit boxes, lists, date pickers, camera and cropper results).
 */
public abstract class ProfileTestBase extends AppTestBase {
    /**
     * Both the stored login and the server's profile and picture lookups go by this account.
     */
    protected static final String ACCOUNT = "13800000010";

    /** Stores the logged-in account with a profile, as a login's user_download leaves it. */
    protected static User storeProfile() {
        User user = storeUser(ACCOUNT, "secret10");
        user.setUserName("Li Ming");
        // These values differ from the ones PersonalInfoTest enters, so each edit shows as a
        // change.
        user.setUserSex(2);
        user.setUserHeight(165);
        user.setUserWeight(58);
        user.setHomeAddr("12 River Road");
        user.setHospital("City Heart Hospital");
        UserManager.getUserManager().updateUser(user);
        return user;
    }

    protected static User user() {
        return UserManager.getUserManager().getDefaultUser();
    }

    /** Types into the shown edit box and saves with the title bar (DialogFragment, SurgeryDialogFragment). */
    protected void enter(String text) {
        view(EditText.class).setText(text);
        clickId(R.id.title_add);
    }

    /** Picks the list row whose text is the given one (BodyFragment, CityFragment). */
    protected void pick(String text) {
        ListView list = view(ListView.class);
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            Object item = list.getAdapter().getItem(k);
            // City lists hold CityInfo rows, matched by city name; other lists are matched by
            // String.valueOf of the item.
            if (text.equals(item instanceof CityInfo ? ((CityInfo) item).getCity_name() : String.valueOf(item))) {
                list.performItemClick(null, k, k);
                return;
            }
        }
        // Fails at once, so a missing row is not mistaken for a save that never came.
        throw new AssertionError("no row " + text);
    }

    /** Waits until the edit came back from the server and the given row shows the value. */
    protected void saved(int rowId, String shown) throws InterruptedException {
        // The row is looked up on each poll and must be shown, so the wait ends only once the info
        // screen is back with the value.
        waitFor(shown, () -> activity.findViewById(rowId) != null && activity.findViewById(rowId).isShown()
                && shown.equals(row(rowId)));
    }

    /**
     * The month is zero-based, as DatePickerDialog takes it.
     */
    protected void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener and any save it starts run on the main looper.
        idle(600);
    }

    protected String row(int id) {
        return ((UserinfoItemView) activity.findViewById(id)).getContent();
    }

    /** As the camera app: writes a picture to the file the app named, then returns. */
    protected void camera(int color) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        // The app names a file Uri, so its path is written to directly.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera hands back an empty intent; the picture is only in the file the app named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle(600);
    }

    /** As the cropper: returns the square of the size asked for in the "data" extra. */
    protected void crop(int color) {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // With no outputX the size is 0, and Bitmap.createBitmap throws for a zero width, so the
        // app must ask for a size.
        int size = crop.getIntExtra("outputX", 0);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        square.eraseColor(color);
        // The cropped picture comes back inline in the "data" extra, not as a file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        idle(600);
    }
}
