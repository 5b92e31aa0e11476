/*
 * Extends ListView with a pull-down header that starts a refresh and a footer that loads more
 * rows, each driven by its own four-step state (tap, pull, release, refreshing). onScroll and
 * onScrollStateChanged decide whether the header (first row showing) or the footer (at least 30
 * items and last row showing) may act. onTouchEvent then moves the matching state by changing the
 * header's top padding or the footer's bottom padding as the finger travels from mLastMotionY. A
 * release past the threshold, a tap, or reaching the bottom starts a load, which calls the
 * listener and posts a 60-second fallback message. The caller ends a load with onRefreshComplete
 * or onRefreshFooterComplete, which cancel that message and reset the view.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.tkecg_h01.drawable.ProgressBarDrawable;
import com.elnevan.patient.activity.R;

/**
 * 自定义的可以刷新和加载更多的ListView
 * 
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer states: TAP_TO_REFRESH is idle, PULL_TO_REFRESH is dragging
	 * below the release threshold, RELEASE_TO_REFRESH is past it, and REFRESHING lasts until the
	 * matching complete method or the 60-second handler message.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private OnRefreshListener mOnRefreshListener;
	private OnRefreshFooterListener mOnRefreshFooterListener;
	/** header加载界面里面的进度条 */
	private ImageView mRefreshViewProgress;
	/**
	 * Footer counterpart of mRefreshViewProgress, made visible and animated while a footer load
	 * runs.
	 */
	private ImageView mRefreshViewProgressFooter;
	/** header加载界面里面提示文字 */
	private TextView mRefreshViewText;
	private TextView mRefreshViewTextFooter;
	/** header加载界面根元素 */
	private RelativeLayout mRefreshView;
	/** footer加载界面根元素 */
	private RelativeLayout mRefreshViewFooter;
	/** 进度条动画 */
	private Animation mProgressAnimation;
	/**
	 * Loaded separately from the header's animation, so each progress image runs its own Animation
	 * instance.
	 */
	private Animation mFootProgressAnimation;
	/** 加载状态 */
	private int mRefreshState;
	/**
	 * Footer state, kept apart from mRefreshState so a header refresh and a footer load each move
	 * through the four states on their own.
	 */
	private int mRefreshStateFooter;
	/** 手指移动用到 */
	private int mFingerY;
	/**
	 * Reference Y for pull distance: set on ACTION_DOWN, and again from mFingerY when the list
	 * first reaches its top row, so a header pull is measured from where the top was reached
	 * rather than from where the drag began.
	 */
	private int mLastMotionY;
	/** 能否刷新 */
	private boolean mCanRefresh;
	/**
	 * Set by onScrollStateChanged: true when the list holds at least FOOT_VISIBALE items and its
	 * last position is visible.
	 */
	protected boolean mCanRefreshFooter;
	/** header界面的高度 */
	private int mRefreshViewHeight;
	/** header初始的Padding top值 */
	private int mRefreshOriginalTopPadding;
	/** LayoutInflater */
	private LayoutInflater mInflater;
	/** 需要显示FooterView的列表项数最小值 */
	private static final int FOOT_VISIBALE = 30;
	/** Footer布局的高度 */
	private int mRefreshFooterViewHeight;
	// 是否有数据,如果不为true,则不可刷新
	private boolean mIsHaveData = true;
	/**
	 * When false, onTouchEvent skips both state machines and passes every event straight to
	 * ListView; set through setmIsCanResfresh.
	 */
	private boolean mIsCanResfresh = true;

	/**
	 * True when the last size change shrank the height; read through isOpenSoft.
	 */
	private boolean mIsSoftOpen = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mProgressAnimation = (Animation) AnimationUtils.loadAnimation(
				getContext(), R.anim.progress_anim);
		mFootProgressAnimation = (Animation) AnimationUtils.loadAnimation(
				getContext(), R.anim.progress_anim);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRefreshView = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView
				.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewProgress = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewProgress
				.setBackgroundDrawable(new ProgressBarDrawable());

		// Tapping the header starts a refresh through OnClickRefreshListener unless one is already
		// running.
		mRefreshView.setOnClickListener(new OnClickRefreshListener());
		mRefreshState = TAP_TO_REFRESH;
		mRefreshStateFooter = TAP_TO_REFRESH;

		/** 必须添加OnScrollListener，不然拉动不会刷新 */
		super.setOnScrollListener(this);

		// Measured by hand because no layout pass has run yet, and getMeasuredHeight would
		// otherwise return zero.
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		mRefreshView.setPadding(0, -mRefreshViewHeight, 0, 0);

		addHeaderView(mRefreshView);

		// Read after the negative padding is set, so it equals -mRefreshViewHeight;
		// resetHeaderPadding restores this value to hide the header again.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshView.invalidate();

		// ***********底部*************************

		mRefreshViewFooter = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_footer, this, false);

		mRefreshViewTextFooter = (TextView) mRefreshViewFooter
				.findViewById(R.id.pull_to_refresh_text_footer);
		mRefreshViewProgressFooter = (ImageView) mRefreshViewFooter
				.findViewById(R.id.pull_to_refresh_progress_footer);
		mRefreshViewProgressFooter
				.setBackgroundDrawable(new ProgressBarDrawable());
		/** 点击事件 */
		mRefreshViewFooter.setOnClickListener(new OnClickRefreshListener());
		addFooterView(mRefreshViewFooter);
		// 需要测算出footerView的高度，用于后面的上拉刷新
		measureView(mRefreshViewFooter);
		// Measured before the footer is hidden, so the release threshold in ACTION_MOVE has its
		// real height.
		mRefreshFooterViewHeight = mRefreshViewFooter.getMeasuredHeight();
		// 初始化的时候隐藏该View
		mRefreshViewFooter.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Position 0 is the header, so selecting 1 scrolls it out of view when the list is
		// attached.
		setSelection(1);

	}

	/**
	 * 改变listview的适配器
	 */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Same as onAttachedToWindow: each new adapter starts with the first data row at the top
		// and the header scrolled away.
		setSelection(1);
	}

	/**
	 * 设置上拉回调
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 设置下拉回调
	 * 
	 * @param onRefreshFooterListener
	 */
	public void setOnRefreshFooterListener(
			OnRefreshFooterListener onRefreshFooterListener) {
		mOnRefreshFooterListener = onRefreshFooterListener;
	}

	/**
	 * 下拉或上拉刷新监听
	 * 
	 * 
	 */
	public static interface OnRefreshFooterListener {
		public void onRefreshFooter();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 手指在屏幕的动作
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 手指按下的时候
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new touch resets the reference Y from which pull distance is measured.
			mLastMotionY = (int) ev.getY();
		}
		/** 手指最后触摸到的Y坐标 */
		mFingerY = (int) ev.getY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		mFingerY = (int) ev.getY();

		// 不能刷新的时候直接交给父类处理
		if (mIsCanResfresh != true) {
			intercepted = super.onTouchEvent(ev);
		} else if ((!mCanRefresh || mRefreshState == REFRESHING)
				&& (!mCanRefreshFooter || mRefreshStateFooter == REFRESHING || !mIsHaveData)) {
			// Reached when neither the header (not at the top row, or refreshing) nor the footer
			// (not at the bottom, loading, or no more data) may act; on release, the scrollbar
			// hidden during a pull is restored and any partly pulled header is reset.
			if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				/** 恢复滚动条 */
				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}
				if (mRefreshState != REFRESHING)
					resetHeader();
			}
			intercepted = super.onTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}
				// mCanRefresh means the first row is showing; otherwise this release belongs to
				// the footer, and the header is reset as well in case it was left partly pulled. A
				// header refresh that is running is left to finish.
				if (mCanRefresh) {
					// 处理头部 的加载的效果
					if (mRefreshState == RELEASE_TO_REFRESH) {
						mRefreshState = REFRESHING;
						prepareForRefresh();
						/** 刷新 */
						onRefresh();
					} else if (mRefreshState != REFRESHING) {
						// A release short of the threshold snaps the header back to hidden.
						resetHeader();
						/** 防止刷新goneview的时候，滑动条移动 */
						setSelection(1);
						mRefreshState = TAP_TO_REFRESH;

					}
				} else {
					// -------------------------------------------下拉刷新-----------
					if (mRefreshStateFooter == RELEASE_TO_REFRESH) {
						/** 执行下拉刷新 */
						mRefreshStateFooter = REFRESHING;
						prepareForRefreshFooter();
						onRefreshFooter();
					} else {
						// resetFooter also hides the footer view, so an aborted pull-up leaves
						// nothing showing.
						resetFooter();
						mRefreshStateFooter = TAP_TO_REFRESH;
					}

					if (mRefreshState != REFRESHING)
						resetHeader();

				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mCanRefresh) {
					// The first move only switches to PULL_TO_REFRESH and sets the label; padding
					// starts to follow the finger from the next move.
					if (mRefreshState == TAP_TO_REFRESH) {
						mRefreshViewText
								.setText(R.string.my_pull_to_refresh_pull_label);
						mRefreshState = PULL_TO_REFRESH;
					} else if (mRefreshState == PULL_TO_REFRESH
							|| mRefreshState == RELEASE_TO_REFRESH) {
						// Example with a 60 px header: a 198 px drag gives (198 - 60) / 1.7 = 81
						// px of top padding, past the 80 px (60 + 20) threshold, so
						// RELEASE_TO_REFRESH; 197 px gives 80 and stays PULL_TO_REFRESH. Dragging
						// back below the threshold returns to PULL_TO_REFRESH.
						applyHeaderPadding(ev);
						/** 如果Padding大于Header布局的高度加20 */
						if (mRefreshView.getPaddingTop() > mRefreshViewHeight + 20) {
							/** 释放以加载更多 */
							mRefreshViewText
									.setText(R.string.my_pull_to_refresh_release_label);
							mRefreshState = RELEASE_TO_REFRESH;
						} else {
							mRefreshViewText
									.setText(R.string.my_pull_to_refresh_pull_label);
							mRefreshState = PULL_TO_REFRESH;
						}
					}
				}
				// 下拉刷新的逻辑
				else {
					// Pull-up mirrors the header: the first move shows the footer and switches to
					// PULL_TO_REFRESH, and later moves grow its bottom padding.
					if (mRefreshStateFooter == TAP_TO_REFRESH) {
						/** 设置文字为：“下拉以加载更多” */
						mRefreshViewTextFooter
								.setText(R.string.my_pull_to_refresh_pull_label);
						mRefreshStateFooter = PULL_TO_REFRESH;
						mRefreshViewFooter.setVisibility(View.VISIBLE);
					} else if (mRefreshStateFooter == PULL_TO_REFRESH
							|| mRefreshStateFooter == RELEASE_TO_REFRESH) {
						// Example with a 60 px footer: an upward drag of 138 px gives 138 / 1.7 =
						// 81 px of bottom padding, past the 80 px threshold, so
						// RELEASE_TO_REFRESH.
						applyFooterPadding(ev);
						/** 如果Padding大于Footer布局的高度加20 */
						if (mRefreshViewFooter.getPaddingBottom() > mRefreshFooterViewHeight + 20) {
							/** 释放以加载更多 */
							mRefreshViewTextFooter
									.setText(R.string.my_pull_to_refresh_release_label);
							mRefreshStateFooter = RELEASE_TO_REFRESH;
						} else {
							mRefreshViewTextFooter
									.setText(R.string.my_pull_to_refresh_pull_label);
							mRefreshStateFooter = PULL_TO_REFRESH;
						}
					}
				}
				break;
			}
			default:
				break;
			}
			// Whatever the state change, ListView still receives the event, so the list keeps
			// scrolling while the padding changes.
			intercepted = super.onTouchEvent(ev);
		}

		return intercepted;
	}

	/****************************************************************************************/
	/** 调整Header的Padding */
	private void applyHeaderPadding(MotionEvent ev) {
		// Only the batched historical samples are applied, each overwriting the padding, so the
		// last historical Y wins and an event with no history leaves the padding as it was.
		int pointerCount = ev.getHistorySize();
		for (int p = 0; p < pointerCount; p++) {
			// The scrollbar is hidden during the pull only when the vertical fading edge is
			// enabled; ACTION_UP turns it back on.
			if (this.isVerticalFadingEdgeEnabled()) {
				/** 去掉滚动条 */
				setVerticalScrollBarEnabled(false);
			}
			/** 最后触摸到的Y坐标 */
			int historicalY = (int) ev.getHistoricalY(p);
			// Calculate the padding to apply, we divide by 1.7 to
			// simulate a more resistant effect during pull.
			int topPadding = 0;
			// A zero or upward drag hides the header fully at -height. Otherwise the drag minus
			// the header height is damped by 1.7, so a 30 px drag on a 60 px header gives (30 -
			// 60) / 1.7 = -17 px and shows the header partly.
			if (historicalY - mLastMotionY >= 0) {
				topPadding = historicalY - mLastMotionY;
			} else {
				topPadding = 0;
			}
			if (topPadding == 0) {
				topPadding = -mRefreshViewHeight;
			} else {
				topPadding = (int) ((topPadding - mRefreshViewHeight) / 1.7f);
			}
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding,
					mRefreshView.getPaddingRight(),
					mRefreshView.getPaddingBottom());
		}

	}

	/****************************************************************************************/
	/** 调整Footer的Padding */
	private void applyFooterPadding(MotionEvent ev) {
		ev.getHistorySize();
		if (this.isVerticalFadingEdgeEnabled()) {
			/** 去掉滚动条 */
			setVerticalScrollBarEnabled(false);
		}
		/** 最后触摸到的Y坐标 */
		int historicalY = (int) ev.getY();
		// Calculate the padding to apply, we divide by 1.7 to
		// simulate a more resistant effect during pull.
		int bottomPadding = 0;
		// Unlike the header, the footer uses only the current Y and measures upward travel from
		// mLastMotionY. Downward travel clamps to zero, and the result is damped by 1.7 with no
		// height offset, so the padding grows from 0.
		if (mLastMotionY - historicalY >= 0) {
			bottomPadding = mLastMotionY - historicalY;
		} else {
			bottomPadding = 0;
		}
		if (bottomPadding != 0) {
			bottomPadding = (int) (bottomPadding / 1.7f);
		}
		mRefreshViewFooter.setPadding(mRefreshViewFooter.getPaddingLeft(),
				mRefreshViewFooter.getPaddingTop(),
				mRefreshViewFooter.getPaddingRight(), bottomPadding);
	}

	/**
	 * Restores the hidden position captured in init, -mRefreshViewHeight.
	 */
	private void resetHeaderPadding() {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
				mRefreshOriginalTopPadding, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	/**
	 * Bottom padding 0 is the footer's resting size; top and side padding are kept.
	 */
	private void resetFootPadding() {
		mRefreshViewFooter.setPadding(mRefreshViewFooter.getPaddingLeft(),
				mRefreshViewFooter.getPaddingTop(),
				mRefreshViewFooter.getPaddingRight(), 0);
	}

	private void setHeaderPadding(int headerPadding) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), headerPadding,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	/**
	 * 重置Header界面的为“点击加载更多”
	 */
	protected void resetHeader() {
		// Does nothing while already idle, so repeated calls from ACTION_UP and onRefreshComplete
		// have no further effect.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			resetHeaderPadding();
			mRefreshViewText.setText(R.string.my_pull_to_refresh_tap_label);
			mRefreshViewProgress.clearAnimation();
			mRefreshViewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 测量header view的大小
	 */
	private void measureView(View child) {
		// A view without layout params gets fill-parent width and wrap-content height. A fixed
		// positive height is measured exactly; any other height is measured UNSPECIFIED so the
		// content sets it.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 当滑动发生的时候
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 第一行的时候能拉动
		if (firstVisibleItem == 0) {
			// The reference Y moves to the finger's current position only on the transition to the
			// top row, so the header pull starts from zero even if the drag began lower in the
			// list.
			if (!mCanRefresh) {
				mLastMotionY = mFingerY;
			}
			mCanRefresh = true;
		} else {
			mCanRefresh = false;
		}

	}

	/**
	 * 当界面滚动状态改变的时候
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果显示的总数小于30个就不用显示footer了
		if (view.getCount() >= FOOT_VISIBALE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// getCount includes the header and footer rows. Reaching the bottom starts a footer
			// load directly, without a pull, when the footer is idle and more data is expected.
			mCanRefreshFooter = true;
			// 当为未点击刷新状态时才执行刷新操作
			if (mRefreshStateFooter == TAP_TO_REFRESH && mIsHaveData) {
				// 准备下拉刷新
				prepareForRefreshFooter();
				/** 直接进入刷新状态，防止重复刷新 */
				onRefreshFooter();
			}
		} else {
			mCanRefreshFooter = false;
		}
	}

	/**
	 * 准备header刷新
	 */
	public void prepareForRefresh() {
		// Zero top padding shows the header at its natural height while the spinner runs.
		setHeaderPadding(0);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewProgress.startAnimation(mProgressAnimation);
		mRefreshViewText
				.setText(R.string.my_pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
	}

	/**
	 * Message codes: 0 ends a header refresh and 1 ends a footer load (both posted as 60-second
	 * fallbacks), 10 taps the header after a delay, and any other code, such as 2 from
	 * onSizeChanged, scrolls to the adapter's last position.
	 */
	protected Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				onRefreshComplete();
			} else if (msg.what == 1) {
				onRefreshFooterComplete();
			} else if (msg.what == 10) {
				mRefreshView.performClick();
			} else {
				setSelection(getAdapter().getCount() - 1);
			};
		};
	};

	/**
	 * 上拉刷新
	 */
	public void onRefresh() {
		/** 超时后自动结束刷新 */
		mhandler.sendEmptyMessageDelayed(0, 60000);
		// The fallback is posted before the listener runs, so the header resets after 60 seconds
		// even if onRefreshComplete is never called.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * footer加载更多
	 */
	public void onRefreshFooter() {
		// Same 60-second fallback as onRefresh, under code 1, so the two timeouts are cancelled
		// independently.
		mhandler.sendEmptyMessageDelayed(1, 60000);
		if (mOnRefreshFooterListener != null) {
			mOnRefreshFooterListener.onRefreshFooter();
		}
	}

	/**
	 * header刷新结束后调用
	 */
	public void onRefreshComplete() {
		// Cancels the pending fallback so it cannot reset a later refresh.
		mhandler.removeMessages(0);
		resetHeader();
		// 如果header仍可见,则滚动到第一项以隐藏header
		if (getFirstVisiblePosition() == 0) {
			setSelection(1);
		}
	}

	/**
	 * 重置Foot界面的为“点击加载更多”
	 */
	private void resetFooter() {
		// Acts only when the footer is not idle, and also hides the footer, which stays GONE until
		// the next pull or load.
		if (mRefreshStateFooter != TAP_TO_REFRESH) {
			mRefreshStateFooter = TAP_TO_REFRESH;
			resetFootPadding();
			mRefreshViewTextFooter
					.setText(R.string.my_pull_to_refresh_tap_label);
			mRefreshViewProgressFooter.clearAnimation();
			mRefreshViewProgressFooter.setVisibility(View.GONE);
			/** 隐藏FooterView */
			mRefreshViewFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * footer界面加载更多结束后调用
	 */
	public void onRefreshFooterComplete() {
		mhandler.removeMessages(1);
		resetFooter();
		// Only when the bottom was in view at the last scroll-state change; the list then selects
		// its last position so the view stays at the end.
		if (mCanRefreshFooter) {
			/** 定位到FooterView */
			setSelection(getCount() - 1);
			invalidateViews();
		}

	}

	/**
	 * 手动执行一次点击刷新
	 */
	public void performRefresh() {
		performRefreshDelayTime(0);
	}
	
	
	/**
	 * 手动执行一次点击刷新
	 */
	public void performRefreshDelayTime(long times) 
	{
		if (null != mRefreshView) {
			// A zero delay taps the header at once; any other delay posts code 10, which the
			// handler turns into the same tap later.
			if(times == 0)
			{
				mRefreshView.performClick();
			}
			else
			{
				mhandler.sendEmptyMessageDelayed(10, times);
			}
		}
	}

	/**
	 * 设置header布局点击事件，主要包括一些标识位，和进度条动画
	 * 
	 */
	private class OnClickRefreshListener implements View.OnClickListener {
		public void onClick(View v) {
			// Nothing starts while the header is refreshing, and a footer click only while no
			// footer load runs.
			if (mRefreshState != REFRESHING) {
				// 判断是加载顶头还是加载底部
				if (v.equals(mRefreshView)) {
					// The same listener class serves both views; any view other than the header is
					// taken as the footer.
					prepareForRefresh();
					onRefresh();
				} else if (mRefreshStateFooter != REFRESHING) {
					// 准备下拉刷新
					prepareForRefreshFooter();
					onRefreshFooter();
				}
			}
		}
	}

	/**
	 * 准备上拉加载更多
	 */
	private void prepareForRefreshFooter() {
		// The footer shows at its resting padding with the spinner running. Setting REFRESHING
		// here stops onScrollStateChanged and clicks from starting a second load.
		resetFootPadding();
		mRefreshViewFooter.setVisibility(View.VISIBLE);
		mRefreshViewProgressFooter.setVisibility(View.VISIBLE);
		mRefreshViewProgressFooter.startAnimation(mFootProgressAnimation);
		mRefreshViewTextFooter
				.setText(R.string.my_pull_to_refresh_refreshing_label);
		/** 表示已经进入刷新状态 */
		mRefreshStateFooter = REFRESHING;
	}

	/**
	 * 设置是否有数据,如果加载完了数据，则设置为false,这样就不会出现上拉时，都一直刷新的问题
	 * 
	 * @param b
	 */
	public void setIsHaveData(boolean b) {
		// With false, onScrollStateChanged stops auto-loading and onTouchEvent stops treating the
		// footer as able to act; a running footer load is ended at once.
		mIsHaveData = b;
		if (b == false) {
			/** 隐藏FooterView */
			onRefreshFooterComplete();
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A shrinking height posts code 2 after 50 ms, which the handler turns into a scroll to
		// the last position. mIsSoftOpen then records whether this change was a shrink.
		if (h < oldh) {
			mhandler.sendEmptyMessageDelayed(2, 50);
		}
		mIsSoftOpen = h < oldh ? true : false;
	}

	public void setmIsCanResfresh(boolean mIsCanResfresh) {
		this.mIsCanResfresh = mIsCanResfresh;
	}

	public boolean isOpenSoft() {
		return mIsSoftOpen;
	}

}
