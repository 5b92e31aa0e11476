/*
 * Runs the profile photo flow twice, first camera then crop, then gallery then crop, with
 * ProfileTestBase answering the camera and cropper requests with single-colour bitmaps. After each
 * crop the test waits until the server holds a picture and the user's stored photo path is set or
 * changed. It then checks that the uploaded bytes equal the saved file, and reads pixel (5, 5) of
 * the user-centre photo to confirm the cropped colour, not the camera's, is shown. The gallery
 * step hands back a file holding the first saved photo's bytes.
 */
package com.elnevan.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.elnevan.patient.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A photo from the camera or the gallery is cropped, uploaded and shown in the user centre. */
public class ProfilePhotoTest extends ProfileTestBase {
    @Test
    public void photoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // Storage must be mounted here; PersonalInfoChecksTest shows the photo is refused without
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storeProfile();
        launch();
        clickId(R.id.bottom_self);
        clickId(R.id.user_self_bottom_my_info);
        clickId(R.id.user_info_photo);
        Dialog choose = ShadowDialog.getLatestDialog();
        click(choose.findViewById(R.id.user_takephoto));
        camera(Color.BLUE);
        crop(Color.RED);
        // Both must hold: the server received the upload and the user's photo path was filled in.
        waitFor("photo upload", () -> server.picture(ACCOUNT) != null && !user().get_picturephoto_address().isEmpty());
        File photo = new File(user().get_picturephoto_address());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.picture(ACCOUNT));

        clickId(R.id.title_back);
        ImageView shown = (ImageView) activity.findViewById(R.id.user_photo);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
        // The margins allow for small colour shifts; red high and blue low means the red crop is
        // shown, not the blue camera shot.
        assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 16);

        // From the gallery: the picker hands back the picture's file, which is cropped the same way.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        // Creates DCIM under the external storage directory so the file can be written.
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), Files.readAllBytes(photo.toPath()));
        clickId(R.id.user_self_bottom_my_info);
        clickId(R.id.user_info_photo);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.user_storageimage));
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        // The picker's answer is a file Uri pointing at the picture just written.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(600);
        crop(Color.GREEN);
        // Only a changed path tells the second upload apart from the first, since the server
        // already holds a picture.
        waitFor("second upload", () -> !photo.getPath().equals(user().get_picturephoto_address()));
        assertArrayEquals(Files.readAllBytes(new File(user().get_picturephoto_address()).toPath()), server.picture(ACCOUNT));
        clickId(R.id.title_back);
        pixel = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_photo)).getDrawable()).getBitmap().getPixel(5, 5);
        // Green high and red low: the green crop replaced the earlier red one.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16);
    }
}
