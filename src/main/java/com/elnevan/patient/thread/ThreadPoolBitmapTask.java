/*
 * Loads one bitmap and then shows it. The bitmap is decoded from a file path or a raw resource and
 * cached in BitmapCache under the text of resContent. onPostExecute sets it on the ImageView as
 * image or background, or hands it to the callback when no view was given. resType decides how
 * resContent is read. bitmapType decides both how a resource is decoded and how the result is
 * applied.
 */
package com.elnevan.patient.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.BitmapCache;

import java.io.InputStream;

public class ThreadPoolBitmapTask extends  ThreadPoolTask{
	
	private BitmapCache.BitmapResInfo<?> info;
	private ImageView imageView;
	private CallBack back;
	public ThreadPoolBitmapTask(BitmapCache.BitmapResInfo<?> info, ImageView imageView, CallBack callBack) {
		super(info);
		this.info = info;
		this.setImageView(imageView);
		this.back = callBack;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		// For SD_PATH resContent must be a String path, for RESID an Integer resource id; any
		// other type leaves the bitmap null.
		switch(info.resType){
			case SD_PATH:
				bitmap = BitmapFactory.decodeFile((String) info.resContent);
				break;
			case RESID:
				// Backgrounds are decoded at full size, ignoring width and height.
				if (info.bitmapType == BitmapCache.ImageSetBitmapType.SET_BACKGROUND){
					InputStream mInputStream = DfthMonitorApplication.getInstance().getResources().openRawResource((Integer)info.resContent); 
					bitmap  =  BitmapFactory.decodeStream(mInputStream);
				}else{
					if (info.width == 0){//如果宽度为0，不进行压缩
						InputStream mInputStream = DfthMonitorApplication.getInstance().getResources().openRawResource((Integer)info.resContent); 
						bitmap  =  BitmapFactory.decodeStream(mInputStream);
					}else{
						// A non-zero width has BitmapCache decode the resource sampled to the
						// given width and height.
						bitmap = BitmapCache.DecodeSampleBitmapFromResource((Integer)info.resContent, info.width, info.height);
					}
				}
				break;
			default:
				break;
		}
		// The key is resContent as text: a path stays the same string and a resource id becomes
		// its decimal digits.
		BitmapCache.getCache().addBitmapToMemoryCache(String.valueOf(info.resContent), bitmap);
		return bitmap;
	}
	
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// A view takes precedence; the callback is called only when no ImageView is set, and then
		// with a null view.
		if (imageView != null){
			if (info.bitmapType == BitmapCache.ImageSetBitmapType.SET_BACKGROUND){
				// Wrapping with the application's resources lets the drawable use the display
				// density.
				imageView.setBackgroundDrawable(new BitmapDrawable(DfthMonitorApplication.getInstance().getResources(), result));
			}else{
				imageView.setImageBitmap(result);
			}
		}else if (back != null){
			back.onReady(info, result, null);
		}
	}


	public interface CallBack{
		public void onReady(BitmapCache.BitmapResInfo<?> info, Bitmap bitmap, ImageView view);
	}


	public ImageView getImageView() {
		return imageView;
	}


	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
}
