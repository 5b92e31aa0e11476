/*
 * Holds storage locations for downloaded pictures and two file helpers: one checks whether a
 * model's file is on disk, the other creates a fresh empty file for a download.
 */
package com.elnevan.patient.welcome.constant;

import android.os.Environment;

import com.elnevan.patient.welcome.model.PictureModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureConst {
    public static final int PICTURE_WELCOME = 0;
    public static final String TKECG_DIRECTORY = "/Android/data/com.elrinex.tkecg_70";
    /**
     * Computed once when the class loads, from the external storage root plus TKECG_DIRECTORY.
     */
    public static final String PROGRAM_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + TKECG_DIRECTORY;

    public static final String PICTURE_ITEM_PATH = "/picture";
    public static final String GET_PICTURE_URL = "";

    public static boolean checkPictureLocalIsExists(PictureModel localModel) {
        // A null model counts as not cached, so callers can pass the result of a lookup that found
        // no row.
        if (localModel == null) {
            return false;
        }
        File file = new File(localModel.getLocalPath());
        return file.exists();
    }


    public static File createPictureItem(PictureModel localModel) throws Exception {
        // One folder per type: a model of type 0 gets PROGRAM_ROOT_PATH/picture/0, made with any
        // missing parents.
        File items = new File(PROGRAM_ROOT_PATH + PICTURE_ITEM_PATH + File.separator + localModel.getType());
        if (!items.exists()) {
            items.mkdirs();
        }
        // Pattern letters are case-sensitive: "mm" is minutes, "DD" day of year and "HH" a 24-hour
        // clock, so the name is unique per start time and position rather than a calendar date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_mm_DD_HH_mm_ss");
        Date date = new Date(localModel.getStartTime());
        String dateString = format.format(date);
        // The name is the formatted start time, an underscore and the position, so position 5 ends
        // in _5.
        File picture = new File(items.getAbsolutePath() + File.separator + dateString + "_" + localModel.getPosition());
        // An older file with the same name is removed and an empty one created, so each download
        // starts from zero bytes.
        if (picture.exists()) {
            picture.delete();
        }
        picture.createNewFile();
        return picture;
    }
}
