/*
 * Shows one image scaled CENTER_INSIDE in a plain ImageView. A FILE type loads from a cached local
 * file. Any other type, including the NETWORK default of the one-argument constructor, loads over
 * HTTP, passing along the first cookie from the shared HTTP connect manager's cookie store.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnevan.patient.api.DfthImage;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.UploadUtils;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;

import org.apache.http.cookie.Cookie;

/**
 * 描述：<br>显示大图的Fragment
 */
@SuppressLint("ValidFragment")
public class ImageGalleryFragment extends BaseFragment{

	public ImageGalleryFragment(String uri)
	{
		this(uri,DfthImage.DfthImageUtils.Type.NETWORK);
	}
	public ImageGalleryFragment(String uri,DfthImage.DfthImageUtils.Type type)
	{
		this.mStatus= 4294967312L;
		this.mBottomPosition=1;
		mUri=uri;
		mType=type;
	}
	private String mUri;
	private DfthImage.DfthImageUtils.Type mType;
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView view = new ImageView(this.getActivity());
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if( DfthImage.DfthImageUtils.Type.FILE.equals(mType))
		{
			DisplayUtils.displayHaveCacheFileImage(view, mUri);
		}
		else
		{
			Cookie cookie;
			HttpConnectManager manager=SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle().getConnectManager();
			// The cookie is null when the store is missing or empty; otherwise only the first
			// cookie is used.
			if(manager.getCookieStore()!=null)
			{
				if(manager.getCookieStore().getCookies().size()==0)
				{
					cookie=null;
				}
				else {
					cookie=(Cookie) manager.getCookieStore().getCookies().get(0);
				}
			}
			else {
				cookie=null;
			}
			// With a null uri the ImageView is returned with no image requested.
			if(mUri!=null)
			{
				if(!mUri.startsWith("http://"))
				{
					mUri=UploadUtils.ADVICE_ICON+mUri;
				}
				DisplayUtils.displayNetWorkImageHaveCache(view,mUri,cookie);
			}
	
		
		}
		return view;
	}
	

}
