/*
 * Keeps decoded bitmaps in one process-wide LRU memory cache, keyed by resource id or file path,
 * and fills views from it. Callers run init once with the home activity and then use getCache. The
 * load methods check the cache first. On a miss they show a placeholder and hand decoding to
 * either the shared ThreadPoolManager or a one-off BitmapTask. Decoding goes through
 * calculateInSampleSize and the two DecodeSampleBitmapFromResource methods, which read only the
 * image bounds first so the full decode can be downsampled. getByteCount sizes each entry so the
 * cache stays within a quarter of the maximum heap.
 */
package com.elnevan.patient.api;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.thread.ThreadPoolBitmapTask;
import com.elnevan.patient.thread.ThreadPoolManager;

import java.io.InputStream;

public class BitmapCache {

    public enum BitmapCreateType {
        SD_PATH, ASSETS, RESID,
    }
    
    public enum ImageSetBitmapType
    {
    	SET_IMAGE,
    	SET_BACKGROUND
    }

    /**
     * Divisor for the cache limit: with FACTOR 4 and a 256 MB maximum heap, the LRU may hold about
     * 64 MB of bitmaps.
     */
    final int FACTOR = 4;


    /**
     * One decode request for ThreadPoolBitmapTask: this class fills T with an Integer resource id
     * for RESID and a String path for SD_PATH, and the three-argument constructor leaves width and
     * height at 0.
     */
    public static class BitmapResInfo<T> {
        public BitmapCreateType resType;
        public T resContent;
        public ImageSetBitmapType bitmapType;

        public int height;
        public int width;

        public BitmapResInfo(BitmapCreateType type, T resContent,ImageSetBitmapType bitmapType) {
            this(type, resContent,bitmapType, 0, 0);
        }

        public BitmapResInfo(BitmapCreateType type, T resContent,ImageSetBitmapType bitmapType, int width, int height) {
            resType = type;
            this.resContent = resContent;
            this.height = height;
            this.width = width;
            this.bitmapType = bitmapType;
        }
    }

    /**
     * Keys are String.valueOf of a resource id, or the file path itself; entry sizes are counted
     * in bytes through getByteCount.
     */
    private LruCache<String, Bitmap> mMemory;
    private ThreadPoolManager<ThreadPoolBitmapTask> poolManager;
    private Resources resources;

    private BitmapCache(HomeActivity activity) {

        poolManager = new ThreadPoolManager<ThreadPoolBitmapTask>(0, 8) {
            @SuppressLint("NewApi")
            @Override
            protected void executeTask(ThreadPoolBitmapTask task) {
                // executeOnExecutor first exists in API 11, so older devices fall back to execute,
                // while newer ones run the task on this manager's threadPool.
                if (Build.VERSION.SDK_INT < 11) {
                    task.execute(new Void[] {});
                } else {
                    task.executeOnExecutor(this.threadPool, new Void[] {});
                }
                waitThread(task);
            }
        };

        resources = activity.getResources();
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Integer division of the heap limit in bytes, e.g. 268,435,456 / 4 = 67,108,864 bytes.
        final int cacheSize = maxMemory / FACTOR;

        // Overriding sizeOf turns the LruCache limit into a byte budget; without it every entry
        // would count as 1 and cacheSize would be an entry count.
        mMemory = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getByteCount(value);
            }

        };

    }


    /**
     * Empties the cache only; poolManager and the singleton stay as they are, so later loads
     * refill it.
     */
    public void stop() {
        if (mMemory != null) {
            mMemory.evictAll();
        }
    }

    /**
     * Returns the summed sizeOf values, i.e. estimated bytes, not the number of entries.
     */
    public int size() {
        return mMemory != null ? mMemory.size() : 0;
    }

    /**
     * An existing entry wins over a new bitmap for the same key, and a null bitmap is never
     * stored, so a failed decode leaves no entry.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemory.put(key, bitmap);
        }

    }



    /**
     * Passes status false, so a width of 0 selects background mode in the overload below.
     */
    public void loadBitmap(int resid, ImageView imageView, int width, int height)
    {
    	loadBitmap(resid, imageView, width, height, false);
    }
    public void loadBitmap(int resid, ImageView imageView, int width, int height,boolean status) {

        final String imageKey = String.valueOf(resid);

        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {

            imageView.setImageBitmap(bitmap);

        } else {
            // On a miss, width 0 with status false means background mode: the placeholder is set
            // as the background and the request is tagged SET_BACKGROUND; otherwise the
            // placeholder becomes the image source and the request is tagged SET_IMAGE.
            ImageSetBitmapType type = ImageSetBitmapType.SET_IMAGE;
            if(width == 0&&!status)
            {
            	type = ImageSetBitmapType.SET_BACKGROUND;
                imageView.setBackgroundResource(R.drawable.seting_item_bg);
            }
            else 
            	imageView.setImageResource(R.drawable.seting_item_bg);
            
            BitmapResInfo<Integer> info = new BitmapResInfo<Integer>(BitmapCreateType.RESID, resid,type, width, height);
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(info, imageView,null);
            poolManager.addAnyncTask(task);
        }
    }

    /**
     * Unlike the other load methods, this one decodes through a new BitmapTask per call rather
     * than poolManager, and uses the raw path as its cache key.
     */
    public void loadBitmap(String path, ImageView imageView, int width, int height)
    {
    	// A null or empty path shows the user photo resource and skips both the cache lookup and
    	// any decode.
    	if(path == null|| "".equals(path))
    	{
    		imageView.setImageResource(UserUtils.getUserPhotoRes());
    		return;
    	}
    	Bitmap bitmap = getBitmapFromMemCache(path);
    	if(bitmap!=null)
    	{
    		imageView.setImageBitmap(bitmap);
    	}
    	else
    	{
    		imageView.setImageResource(UserUtils.getUserPhotoRes());
            final BitmapTask task = new BitmapTask(imageView);
            // width and height autobox to Integer, which doInBackground casts back; the String
            // first argument selects the file decode.
            task.execute(path,width,height);    		
    	}
    }
    public void loadBitmap(String path, ImageView imageView, int defaultResId) {
        // String.valueOf turns a null path into the key "null" instead of throwing.
        final String imageKey = String.valueOf(path);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {

            // A hit is applied as a background drawable, while a miss shows defaultResId as the
            // image source and queues an SD_PATH request tagged SET_BACKGROUND, with width and
            // height 0.
            imageView.setBackgroundDrawable(new BitmapDrawable(resources,bitmap));

        } else {
            imageView.setImageResource(defaultResId);

            BitmapResInfo<String> resInfo = new BitmapResInfo<String>(BitmapCreateType.SD_PATH, path, ImageSetBitmapType.SET_BACKGROUND);
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(resInfo, imageView,null);

            poolManager.addAnyncTask(task);
        }
    }

    /**
     * AsyncTask taking (source, width, height): doInBackground decodes and caches on a worker
     * thread, then onPostExecute sets the result on the UI thread.
     */
    final class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        private ImageView view;

        public BitmapTask(ImageView view) {
            this.view = view;
        }

        protected Bitmap doInBackground(Object... params) {

            Bitmap bitmap = null;
            // An Integer source decodes a resource; any other value is cast to String and read as
            // a file path, so an argument of another type throws ClassCastException.
            if (params[0] instanceof Integer) {
                bitmap = DecodeSampleBitmapFromResource((Integer) params[0], (Integer) params[1], (Integer) params[2]);
            } else {
                bitmap = DecodeSampleBitmapFromResource((String) params[0], (Integer) params[1], (Integer) params[2]);
            }

            if (bitmap == null) {
                return null;
            }
            // String.valueOf of a path is the path itself, so the entry lands under the same key
            // that loadBitmap(String, ...) looked up.
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                view.setImageBitmap(result);
            }
        }
    }

    /**
     * Follows the same cache-then-queue flow as loadBitmap(int, ...) but works on any View's
     * background; on a miss it shows the placeholder as the background and tags the request
     * SET_IMAGE.
     */
    public void loadViewBackground(int resId, final View view, int width, int height) {

        final String imageKey = String.valueOf(resId);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);

        if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(resources,bitmap));
        } else {
        	
        	ImageSetBitmapType type = ImageSetBitmapType.SET_IMAGE;
        	view.setBackgroundResource(R.drawable.seting_item_bg);
            
            BitmapResInfo<Integer> info = new BitmapResInfo<Integer>(BitmapCreateType.RESID, resId, type, width, height);
            // No ImageView is passed, so the result reaches the view only through this callback,
            // which wraps the bitmap as the view's background drawable.
            ThreadPoolBitmapTask task = new ThreadPoolBitmapTask(info, null, new ThreadPoolBitmapTask.CallBack() {
                @Override
                public void onReady(BitmapResInfo<?> info, Bitmap bitmap, ImageView imageView) {
                    view.setBackgroundDrawable(new BitmapDrawable(resources,bitmap));
                }
            });
            poolManager.addAnyncTask(task);
        }
    }

    /**
     * Decodes synchronously on the calling thread on a miss and caches the result; a failed decode
     * returns null and stores nothing.
     */
    public Bitmap getBitmap(int resid, int width, int height) {
        final String imageKey = String.valueOf(resid);
        Bitmap bitmap = getBitmapFromMemCache(imageKey);

        if (bitmap == null) {
            bitmap = DecodeSampleBitmapFromResource(resid, width, height);
            addBitmapToMemoryCache(String.valueOf(resid), bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemory.get(key);
    }

    /**
     * Singleton instance; it stays null until init runs, so getCache returns null before that.
     */
    private static BitmapCache cache;

    /**
     * Each call builds a fresh instance, so bitmaps cached by an earlier instance can no longer be
     * reached through getCache.
     */
    public static void init(HomeActivity activity) {
        cache = new BitmapCache(activity);
    }

    public static BitmapCache getCache() {
        return cache;
    }

    /**
     * Estimates memory as width * height * bytes per pixel: a 100x200 RGB_565 bitmap counts 100 *
     * 200 * 2 = 40,000 bytes, and an ARGB_8888 one counts 80,000.
     */
    @SuppressLint("NewApi")
    public int getByteCount(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int factor = 4;
        // getConfig can return null; the factor then stays at 4, as it does for ARGB_8888 and any
        // config the switch does not list.
        if (config != null) {
            switch (config) {
                case ARGB_8888:
                    factor = 4;
                    break;
                case ALPHA_8:
                    factor = 1;
                    break;
                case ARGB_4444:
                    factor = 2;
                    break;
                case RGB_565:
                    factor = 2;
                    break;
                default:
                    factor = 4;
            }
        }

        return w * h * factor;
    }

    /**
     * Picks a sample size from the bounds in options: a 1000x800 image requested at 200x300 gives
     * widthRatio round(5.0) = 5 and heightRatio round(2.67) = 3, so 3 is used.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps both decoded sides near the requested size instead of
            // shrinking one far below it; a zero request on one side rounds that side's ratio to
            // Integer.MAX_VALUE, so the other side decides.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Two passes over the same resource: a bounds-only decode fills outWidth and outHeight, then a
     * stream decode uses the computed inSampleSize.
     */
    public static Bitmap DecodeSampleBitmapFromResource(int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(DfthMonitorApplication.getInstance().getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // The full decode reads the raw resource stream with the sampled options; an exception
        // during it returns null.
        InputStream inputsream = DfthMonitorApplication.getInstance().getResources().openRawResource(resId);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(inputsream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * File version of the two-pass decode; decodeFile returns null for a missing or undecodable
     * file, which BitmapTask treats as a failed load.
     */
    public Bitmap DecodeSampleBitmapFromResource(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // Decodes file images as ARGB_8888. getByteCount then counts them at 4 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Crops a centered square from a wide bitmap, or the top square from a tall one, and masks it
     * to a circle: 300x200 gives roundPx 100, clip 50, a source rect of 50..250 by 0..200 and a
     * 200x200 output.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;

        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

        if (width <= height) {
            // Integer division happens before the float assignment, so an odd side such as 201
            // gives a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the canvas to transparent, then paints an opaque rounded square whose corner
        // radius is half its side, which is a circle.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so everything outside
        // it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
    /**
     * Removes the entry and passes the bitmap and the method name recycle to DelayPerformMethod
     * with a 1000L delay; any exception is printed and swallowed.
     */
    public void removeBitmap(String key)
    {
    	try
    	{
    		Bitmap bitmap = mMemory.remove(key);
    		if(bitmap!=null)
    		{
    			DelayPerformMethod.getMethod().performMethodDelayTime(1000L, bitmap, "recycle");
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
