package com.elnevan.patient.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for universal-image-loader used across the app.
 */
public class ImageUtils {

	/**
	 * The app-wide default: cached in memory, on disk only when asked, RGB_565 bitmaps.
	 */
	public static DisplayImageOptions createDefaultOptions(boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Options for images fetched ahead of display (themes, ads): the result is always kept in
	 * the disk cache, where ThemeBitmapManager looks for it before showing it.
	 */
	public static DisplayImageOptions createDefaultOptionsSync() {
		return createDefaultOptions(true);
	}
}
