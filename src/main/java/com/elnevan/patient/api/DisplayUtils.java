package com.elnevan.patient.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.cookie.Cookie;

/**
 * Screen-density conversions, text centring, soft keyboard handling, and image display through
 * universal-image-loader (resources as drawable://, files as file://, network images with the
 * login cookie handed to the downloader; the *Sync forms load on the calling thread).
 */
public class DisplayUtils {

	private static final DisplayImageOptions HAVE_CACHE = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private static final DisplayImageOptions NO_CACHE = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).build();

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, which gives 5px.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font scale, so the result follows the system text
		// size.
		return (int) (sp * scaledDensity + 0.5f);
	}

	public static float px2sp(Context context, float px) {
		// No rounding here, so the result can be fractional.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * The baseline y that centres the paint's text vertically in a box of the given height from
	 * the top (callers pass height/2 for the upper half, the full height for the middle).
	 */
	public static float getTextHeight(Paint paint, float height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative and descent positive. For example, with height 100, ascent -28 and
		// descent 8: 50 - (-20)/2 = 60.
		return height / 2 - (fm.ascent + fm.descent) / 2;
	}

	/**
	 * Sets the soft input mode of the activity's window (e.g. SOFT_INPUT_ADJUST_RESIZE / PAN).
	 */
	public static void changeKeyboard(Activity activity, int mode) {
		activity.getWindow().setSoftInputMode(mode);
	}

	/**
	 * Hides the soft keyboard shown for the view's window.
	 */
	public static void disappearKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A detached view has a null window token, and then no keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void displayHaveCacheResImage(ImageView view, int resId) {
		ImageLoader.getInstance().displayImage(resUri(resId), view, HAVE_CACHE);
	}

	public static void displayHaveCacheResImageSync(ImageView view, int resId) {
		displaySync(view, resUri(resId), HAVE_CACHE);
	}

	public static void displayNoCacheResImage(ImageView view, int resId) {
		ImageLoader.getInstance().displayImage(resUri(resId), view, NO_CACHE);
	}

	public static void displayNoCacheResImageSync(ImageView view, int resId) {
		displaySync(view, resUri(resId), NO_CACHE);
	}

	public static void displayHaveCacheFileImage(ImageView view, String path) {
		ImageLoader.getInstance().displayImage(fileUri(path), view, HAVE_CACHE);
	}

	public static void displayHaveCacheFileImageSync(ImageView view, String path) {
		displaySync(view, fileUri(path), HAVE_CACHE);
	}

	public static void displayNetWorkImageHaveCache(ImageView view, String url, Cookie cookie) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(HAVE_CACHE).extraForDownloader(cookie).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/**
	 * As above, showing defaultResId while loading and when the image cannot be fetched.
	 */
	public static void displayNetWorkImageHaveCache(ImageView view, String url, Cookie cookie,
			int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(HAVE_CACHE).extraForDownloader(cookie)
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/**
	 * Loads the image on the calling thread and sets it at once.
	 */
	private static void displaySync(ImageView view, String uri, DisplayImageOptions options) {
		// loadImageSync blocks until the image is decoded and returns null on failure, which
		// clears the view.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, options);
		view.setImageBitmap(bitmap);
	}

	private static String resUri(int resId) {
		return "drawable://" + resId;
	}

	private static String fileUri(String path) {
		return "file://" + path;
	}
}
