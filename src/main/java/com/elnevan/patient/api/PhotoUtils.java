/*
 * Drives the avatar photo flow: takePhoto and select_photo launch the camera or a system picker,
 * photoZoom hands the chosen image to a square crop activity, and getZoomDonePhoto turns the crop
 * output into a round PNG saved to the user's file. Each launcher goes through
 * HomeActivity.startActivityForResult with its own request code and a listener, so the result
 * comes back to that listener. getDegreeFile rewrites a photo in place, decoding it with the
 * degree value read from it and the screen size.
 */
package com.elnevan.patient.api;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.elrinex.tkecg.util.BitmapUtils;
import com.elrinex.tkecg.util.IOUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.BaseActivity;
import com.elnevan.patient.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtils {
    // 拍照
    public static final int TAKE_PICTURE = 10;
    // 从相册中选择
    public static final int LOCAL_ICON = 11;
    public static final int CANCEL = 12;
    /**
     * Request code photoZoom passes, so crop results can be told apart from camera (TAKE_PICTURE)
     * and picker (LOCAL_ICON) results.
     */
    public static final int ZOOM_PHOTO = 13;

    /**
     * Equal width and height, which fits the 1:1 aspect ratio photoZoom asks the cropper for.
     */
    public static final int PHOTO_OUT_WIDTH = 960;
    public static final int PHOTO_OUT_HEIGHT = 960;

    /***
     * 拍照 全局图库处理
     */
    public static void takePhoto(HomeActivity act, File file,
                                  BaseActivity.ActivityResultListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // The camera writes the full picture to this file instead of putting a small bitmap in the
        // result, so the caller reads the image from the file afterwards.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        act.startActivityForResult(intent, TAKE_PICTURE, listener);
    }

    /***
     * 选择照片
     */
    @SuppressLint("InlinedApi")
    public static void select_photo(HomeActivity act, BaseActivity.ActivityResultListener listener) {
        Intent inputIntent = new Intent();
        inputIntent.setType("image/*");
        // Below API 19 the GET_CONTENT picker is used; from API 19 on, OPEN_DOCUMENT opens the
        // document picker, which is why InlinedApi is suppressed.
        if (Build.VERSION.SDK_INT < 19) {
            inputIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            inputIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        act.startActivityForResult(inputIntent, LOCAL_ICON, listener);
    }

    public static void photoZoom(HomeActivity activity, Uri uri, int outW, int outH,
                                  BaseActivity.ActivityResultListener listener, File tempZoomFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outW);
        intent.putExtra("outputY", outH);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("setWallpaper", false);
        // With return-data false the cropped image is not sent back in the result Intent; it goes
        // to tempZoomFile through EXTRA_OUTPUT, which getZoomDonePhoto later reads.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempZoomFile));
        activity.startActivityForResult(intent, ZOOM_PHOTO, listener);
    }

    public static Bitmap getZoomDonePhoto(File localZoomFile, File userFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(localZoomFile
                .getAbsolutePath());
        // A crop that gave no decodable image removes any earlier userFile and returns null, so
        // callers must check for null.
        if (bitmap == null) {
            userFile.delete();
            return null;
        } else {
            Bitmap bmPic = BitmapUtils.toRoundBitmap(bitmap);
            FileOutputStream fos = null;
            try {
                // The crop temp file is deleted once decoded, since the bitmap already holds its
                // pixels. A failed write is only printed, so the round bitmap is still returned
                // even if userFile was not saved.
                localZoomFile.delete();
                fos = new FileOutputStream(userFile);
                // 将圆形头像保存为PNG
                bmPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(fos);
            }
            return bmPic;
        }
    }

    public static File getDegreeFile(File zoomFile) {
        int degree = BitmapUtils.readPictureDegree(zoomFile.getAbsolutePath());
        Bitmap bmPic = null;
        File file = zoomFile;
        FileOutputStream fos = null;
        try {
            // Decoding happens before the delete, so if getBitmap throws, the original file is
            // left as it was and the same File is returned.
            bmPic = BitmapUtils.getBitmap(zoomFile.getAbsolutePath(),
                    DfthMonitorApplication.getScreenWidth(),
                    DfthMonitorApplication.getScreenHeight(), degree);

            file.delete();
            // A new File for the same path; the returned File names the input path whether or not
            // the rewrite succeeded.
            file = new File(zoomFile.getAbsolutePath());

            fos = new FileOutputStream(file);
            // 按旋转角度纠正后的图片覆盖原文件
            bmPic.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Only the file is handed back, so the bitmap's memory is released here.
            if (bmPic != null)
                bmPic.recycle();

            IOUtils.close(fos);
        }
        return file;
    }
}
