/*
 * Shows, evicts and downloads images described by DfthImage records through the shared Universal
 * Image Loader instance, and keeps per-column image lists read from the database. Display and
 * eviction make the same choice: the image's own URI is used when its file is already in the disk
 * cache, otherwise its default URI. loadImage posts a request to the main thread. When that
 * download completes, the listener saves the bitmap to the disk cache if absent and writes the new
 * URI, preview URI and version into the record and the database, so later displays switch to the
 * downloaded image. The single instance comes from getManager.
 */
package com.elnevan.patient.theme;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elnevan.patient.api.DfthImage;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.image.DfthImageList;
import com.elnevan.patient.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理器
 */
public class ThemeBitmapManager {
	private static final String TAG = "ThemeBitmapManager";
	/**
	 * Created lazily by getManager and then returned by every later call.
	 */
	private static ThemeBitmapManager sManager = null;
	/**
	 * Column lists already read from the database; getImageList adds one per new column type and
	 * nothing here removes them.
	 */
	private final List<DfthImageList> mLists;
	private final Handler mHandler;

	private ThemeBitmapManager() {
		mLists = new ArrayList<DfthImageList>();
		// Bound to the main looper, so loadImage runs the loader request on the main thread
		// whatever thread calls it.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageAware
	 * @param options
	 * @param listener
	 * @param progressListener
	 */
	public void displayImage(DfthImage image, ImageAware imageAware, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		// The ImageView overloads and removeFromCache make the same choice of URI as this
		// ImageAware form.
		String uri = image.getmImageUri();
		String defaultUri = image.getmDefaultUri();
		// Only null counts as no URI here; an empty string goes on to the disk cache lookup.
		if (uri == null) {
			ImageLoader.getInstance().displayImage(defaultUri, imageAware, options, listener,
					progressListener);
		} else {
			// A downloaded image counts as present only when the disk cache returns a file that
			// still exists; a URI never fetched and saved yields no file, so the default URI is
			// shown.
			File file = ImageLoader.getInstance().getDiskCache().get(uri);
			if (file != null && file.exists()) {
				ImageLoader.getInstance().displayImage(uri, imageAware, options, listener,
						progressListener);
			} else {
				ImageLoader.getInstance().displayImage(defaultUri, imageAware, options, listener,
						progressListener);
			}
		}
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageAware
	 * @param options
	 * @param listener
	 */
	public void displayImage(DfthImage image, ImageAware imageAware, DisplayImageOptions options,
			ImageLoadingListener listener) {
		// The shorter overloads pass null for the omitted options and listeners and end in the
		// five-argument form.
		this.displayImage(image, imageAware, options, listener, null);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageAware
	 * @param options
	 */
	public void displayImage(DfthImage image, ImageAware imageAware, DisplayImageOptions options) {
		this.displayImage(image, imageAware, options, null);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageAware
	 * @param listener
	 */
	public void displayImage(DfthImage image, ImageAware imageAware, ImageLoadingListener listener) {
		this.displayImage(image, imageAware, null, listener);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageAware
	 */
	public void displayImage(DfthImage image, ImageAware imageAware) {
		this.displayImage(image, imageAware, null, null);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageView
	 * @param options
	 * @param listener
	 * @param progressListener
	 */
	public void displayImage(DfthImage image, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		String uri = image.getmImageUri();
		String defaultUri = image.getmDefaultUri();
		// Here both null and an empty string mean the image has no URI of its own.
		if (uri == null || uri.equals("")) {
			ImageLoader.getInstance().displayImage(defaultUri, imageView, options, listener,
					progressListener);
		} else {
			File file = ImageLoader.getInstance().getDiskCache().get(uri);
			if (file == null) {
				file = ImageLoader.getInstance().getDiskCache().get(uri);
			}
			if (file != null && file.exists()) {
				ImageLoader.getInstance().displayImage(uri, imageView, options, listener,
						progressListener);
			} else {
				ImageLoader.getInstance().displayImage(defaultUri, imageView, options, listener,
						progressListener);
			}
		}
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageView
	 * @param options
	 * @param listener
	 */
	public void displayImage(DfthImage image, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		this.displayImage(image, imageView, options, listener, null);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageView
	 * @param options
	 */
	public void displayImage(DfthImage image, ImageView imageView, DisplayImageOptions options) {
		this.displayImage(image, imageView, options, null);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageView
	 * @param listener
	 */
	public void displayImage(DfthImage image, ImageView imageView, ImageLoadingListener listener) {
		this.displayImage(image, imageView, null, listener);
	}

	/**
	 * 显示图片：如果uri地址本地有，则显示uri的图片，否则显示默认（defaultUri）的图片
	 * 
	 * @param image
	 * @param imageView
	 */
	public void displayImage(DfthImage image, ImageView imageView) {
		this.displayImage(image, imageView, null, null);
	}


	/**
	 * 下载图片
	 * 
	 * @param image  DfthImage对象
	 * @param uri 图片的URI
	 * @param version 图片版本
	 * @param brower 预览图片URI
	 */
	public void loadImage(DfthImage image, String uri, long version, String brower) {
		// The request is only queued; the download starts when the main looper reaches it.
		mHandler.post(new DfthImageRunnbale(image, uri, version, brower));
	}

	/**
	 * 清空图片缓存
	 * 
	 * @param image
	 */
	public void removeFromCache(DfthImage image) {
		// Evicts from the memory cache the same key displayImage would have shown, so the next
		// display decodes again; the disk cache file is left in place.
		String uri = image.getmImageUri();
		String defaultUri = image.getmDefaultUri();
		if (uri == null) {
			MemoryCacheUtils.removeFromCache(defaultUri, ImageLoader.getInstance().getMemoryCache());
		} else {
			File file = ImageLoader.getInstance().getDiskCache().get(uri);
			if (file != null && file.exists()) {
				MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
			} else {
				MemoryCacheUtils.removeFromCache(defaultUri, ImageLoader.getInstance().getMemoryCache());
			}
		}
	}

	/**
	 * 获取ThemeBitmapManager对象
	 * 
	 * @return
	 */
	public static ThemeBitmapManager getManager() {
		if (sManager == null) {
			sManager = new ThemeBitmapManager();
		}
		return sManager;
	}

	/**
	 * 给定一个插件中栏目码，返回一个栏目的图片列表，如果没有给定类型存储的图片类型，那么返回空的列表，不为null
	 * 
	 * @param itemType
	 *            插件中的栏目码
	 * @return 对应栏目的图片列表数据结构，不为null，可以放心使用
	 */
	public DfthImageList getImageList(int itemType) {
		DfthImageList list = null;
		// The loop keeps the last list whose type matches; lists are added only when none matches,
		// so there is one per type.
		for (DfthImageList l : mLists) {
			if (l.getType() == itemType) {
				list = l;
			}
		}
		if (list == null) {
			// First use of a column: its stored images (ids itemType*10 .. itemType*10+9) are
			// read from the database and the list is kept for later calls.
			list = new DfthImageList(itemType);
			DataBaseImpl.getDatabase().findDfthImageList(itemType * 10, itemType * 10 + 9, list.getImages());
			mLists.add(list);
		}
		// An unknown column still gets its empty list back, and because that list was stored
		// above, later calls for it do not query the database again.
		if (list.getImages().size() == 0) {
			Log.e(TAG, "暂时不支持这个栏目");
		}
		return list;
	}

	/**
	 * 在给定的栏目中，返回对应编号的图片
	 * 
	 * @param itemType
	 *            插件中的栏目码
	 * @param id
	 *            给定栏目中图片的编号
	 * @return 给定栏目中的图片
	 */
	public DfthImage getImage(int itemType, int id) {
		DfthImageList list = getImageList(itemType);
		// Looks up id in the column's list, which getImageList has loaded from the database if
		// this is the column's first use.
		return list.getImage(id);
	}

	/**
	 * 线程任务类，在主线程中交给ImageLoader加载图片
	 * 
	 */
	private final class DfthImageRunnbale implements Runnable {
		private final DfthImageLoader mLoader;
		private final String mUri;

		DfthImageRunnbale(DfthImage image, String uri, long version, String brower) {
			mUri = uri;
			mLoader = new DfthImageLoader(image, uri, version, brower);
		}

		@Override
		public void run() {
			// Runs on the main thread through mHandler; the listener built in the constructor
			// receives the outcome of loading mUri.
			ImageLoader.getInstance().loadImage(mUri, ImageUtils.createDefaultOptionsSync(),
					mLoader);
		}
	}

	/**
	 * 图片下载监听器，主要监听下载状态，并根据下载状态更新数据库数据
	 * 
	 */
	private final class DfthImageLoader extends SimpleImageLoadingListener {
		/**
		 * The record, URI, version and preview URI are held until the download completes and only
		 * then copied into the record.
		 */
		private final DfthImage mImage;
		private final String mUri;
		private final long mVersion;
		private final String mBrower;

		public DfthImageLoader(DfthImage image, String uri, long version, String brower) {
			mImage = image;
			mUri = uri;
			mVersion = version;
			mBrower = brower;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.e(TAG, "下载图片imageUri-->取消");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			DiskCache disk = ImageLoader.getInstance().getDiskCache();
			File file = disk.get(imageUri);
			// Saving only when no file exists keeps an earlier cached copy; afterwards
			// displayImage and removeFromCache find the file and use this URI.
			if (file == null || !file.exists()) {
				try {
					disk.save(imageUri, loadedImage);
				} catch (IOException e) {
					// A failed save is only printed; the record and database are still updated
					// below.
					e.printStackTrace();
				}
			}
			// The record is changed only in this completion callback; the cancel, failure and
			// start callbacks only log.
			mImage.setBrowerUri(mBrower);
			mImage.setImageUri(mUri);
			mImage.setVersion(mVersion);
			DataBaseImpl.getDatabase().updateDfthImage(mImage, null);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.e(TAG, "下载图片imageUri-->失败");
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.e(TAG, "下载图片imageUri-->开始下载");
		}
	}
}
