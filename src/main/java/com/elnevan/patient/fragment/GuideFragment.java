/*
 * Shows a three-page swipeable guide, each page a full-screen image with two buttons near the
 * bottom. The GuideAdapter constructor builds every page up front, one per entry of images, and
 * the ViewPager only attaches and detaches those same views by position. Either button saves the
 * system version under "version_key" and 1 under "guide_first_key" in the default preferences,
 * then sends an empty message to the HomeActivity handler: 1 for the left button and 0 for the
 * right one.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Guide Fragment
 * 
 */
@SuppressLint("ValidFragment") 
public class GuideFragment extends BaseFragment{


	/**
	 * Each entry gives one page, and getCount returns this length, so adding a drawable here adds
	 * a page.
	 */
	private final int[] images = new int[] {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private ViewPager viewPager;
	private GuideAdapter adapter;
	
	public GuideFragment() {
		mStatus = 256L;
		mName = DfthMonitorApplication.getStringRes(R.string.guide);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide, null);
		
		viewPager = (ViewPager) view.findViewById(R.id.guide_view_flow);
		// The adapter has to be created while the fragment is attached, because its constructor
		// calls getActivity for every view it builds.
		adapter = new GuideAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private final class GuideAdapter extends PagerAdapter implements android.support.v4.view.ViewPager.OnPageChangeListener {
		
		/**
		 * Holds the page views by position; instantiateItem and destroyItem index into it, so it
		 * must hold images.length entries.
		 */
		private List<View> views = new ArrayList<View>();
		
		public GuideAdapter() {
			for(int i = 0; i < images.length; i++) {
				RelativeLayout layout = new RelativeLayout(getActivity());
				ImageView imageView = new ImageView(getActivity());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addView(imageView, layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				DisplayUtils.displayNoCacheResImage(imageView, images[i]);
				
				TextView button = new TextView(getActivity());
				button.setBackgroundResource(R.drawable.selector_white_back);
				button.setText(DfthMonitorApplication.getStringRes(R.string.guide_button1));
				button.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
				button.setTextSize(15);
				// 5 dp is converted to pixels and used as the padding for both buttons.
				int p = DisplayUtils.dip2px(getActivity(), 5);
				button.setPadding(p, p, p, p);
				button.setGravity(Gravity.CENTER);
				
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				int height = DfthMonitorApplication.getHeight().heightPixels;
				// Both buttons sit one sixth of the screen height above the bottom; a 1920 px tall
				// screen gives a 320 px margin.
				layoutParams2.bottomMargin = height / 6;
				// The left button is set in from the left edge by a fifth of the screen width, so
				// a 1080 px wide screen gives 216 px; the right button does the same from the
				// right edge.
				layoutParams2.leftMargin = (int) (DfthMonitorApplication.getScreenWidth() / 5.0F);
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				layout.addView(button, layoutParams2);
				
				TextView button2 = new TextView(getActivity());
				button2.setBackgroundResource(R.drawable.selector_white_back);
				button2.setText(DfthMonitorApplication.getStringRes(R.string.guide_button2));
				button2.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
				button2.setTextSize(15);
				button2.setPadding(p, p, p, p);
				button2.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams3.bottomMargin = DfthMonitorApplication.getHeight().heightPixels / 6;
				layoutParams3.rightMargin = (int) (DfthMonitorApplication.getScreenWidth() / 5.0F);
				layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layout.addView(button2, layoutParams3);
				
				views.add(layout);
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The two preferences are written in separate edits, each committed before
						// the activity handler is told; the second button writes the same values
						// and differs only in the message it sends.
						DfthMonitorApplication.getDefaultPreferences().edit().putString("version_key", DfthMonitorApplication.getSystemVersion()).commit();
						DfthMonitorApplication.getDefaultPreferences().edit().putInt("guide_first_key", 1).commit();
						((HomeActivity) getActivity()).getHandler().sendEmptyMessage(1);
					}
				});
				button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DfthMonitorApplication.getDefaultPreferences().edit().putString("version_key", DfthMonitorApplication.getSystemVersion()).commit();
						DfthMonitorApplication.getDefaultPreferences().edit().putInt("guide_first_key", 1).commit();
						((HomeActivity) getActivity()).getHandler().sendEmptyMessage(0);
					}
				});
			}
		}
		
		@Override
		public int getCount() {
			return images.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			// Each page acts as its own key, because instantiateItem returns the view itself, so
			// an identity comparison matches it.
			return view == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position);
			// The view is only detached from the container and stays in views, so it can be
			// attached again when the user swipes back.
			container.removeView(view);
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The same stored view can be added again because destroyItem removed it from the
			// container first.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}
	};
	
}
