package com.elrinex.tkecg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elnevan.patient.api.BitmapCache;

import java.io.IOException;

/**
 * Avatar picture helpers: round crop, EXIF rotation angle, and a sampled, rotated decode.
 */
public class BitmapUtils {

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return BitmapCache.toRoundBitmap(bitmap);
    }

    /**
     * Rotation recorded by the camera in the picture's EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A picture without the tag counts as upright, 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations are left at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file gives 0 rather than an exception.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes the file sampled down to about width x height and turns it by degree. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int width, int height, int degree) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample size is chosen before any pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapCache.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // createBitmap may return the source itself, and recycling it then would free the result.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
