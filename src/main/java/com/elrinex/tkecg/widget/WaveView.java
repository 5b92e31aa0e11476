/*
 * Shows a live ECG trace: a grid child draws the paper and a calibration pulse, and a translucent
 * SurfaceView child on top of it draws the waveform. drawWave cuts each incoming ECGData into
 * 25-column blocks and queues them. A background UpdateThread takes one block per executeRun,
 * waits so that draws are at least 90 ms apart, and redraws a ring buffer of blocks as a
 * left-to-right sweep. Both layers size themselves from perItemWidth, which is computed in onDraw.
 * Device-status callbacks, double taps, freezing and the lifecycle methods start, pause or cancel
 * that thread and lock or free the screen orientation.
 */
package com.elrinex.tkecg.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.util.ScreenUtils;
import com.elrinex.tkecg_h01.blue.BlueThreadPoolManager;
import com.elrinex.tkecg_h01.blue.BluetoothThread;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.LockLinkedList;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 波形显示的自定义View
 * 
 */
@SuppressLint("NewApi")
public class WaveView extends RelativeLayout implements DeviceStatusChange {

	/**
	 * Pixel width of one large grid cell, set in init as width / 15 in portrait or width / 25 in
	 * landscape (1080 px portrait gives 72); 0 until the first onDraw.
	 */
	private int perItemWidth;
	/**
	 * One small grid cell, a fifth of perItemWidth (72 gives 14.4 px); the grid lines and the wave
	 * amplitude both use it.
	 */
	private float perLineWidth;
	/**
	 * Set to true by onDoubleTap and returned on ACTION_UP, so only a double-tap gesture reports
	 * the up event as handled.
	 */
	private boolean mInner = false;
	/**
	 * Portrait toggle state flipped by each double tap; reset when the orientation changes.
	 */
	private boolean mCurrentSreen = false;
	/**
	 * Last orientation handled by onConfigurationChanged; 0 until the first change, so that first
	 * change always notifies listeners.
	 */
	private int mOritation;
	private boolean mIsDisappear=false;

	/**
	 * Every registered listener is called on each in/out switch; disappear empties the list.
	 */
	private List<WaveRectChangeListener> mWaveRectChangeListener=new ArrayList<WaveRectChangeListener>();


	/**ECGView-->>>波形上面的网格层View*/
	private ECGGridView mGirdView;
	/**ECGWaveView-->>>检测波形的View*/
	private ECGWaveView mWaveView;
	//手势
	private GestureDetector mDetector;

	public WaveView(Context context) {
		this(context, null);
	}

	/**
	 * The grid is added before the wave, so the wave surface sits above it.
	 */
	public WaveView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		mGirdView = new ECGGridView(context);
		mWaveView = new ECGWaveView(context);
		addView(mGirdView, -1, -1);
		addView(mWaveView, -1, -1);
		// Without this the layout's onDraw would not run, and that is the only place init computes
		// perItemWidth and sizes the wave buffer.
		setWillNotDraw(false);
		mDetector = new GestureDetector(context, mListener);
	}

	private void init() {
		// 15 large cells across in portrait and 25 in landscape; getBufferSize and drawGain's
		// leftDis use the same counts.
		int num=getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 25 : 15;
		perItemWidth = getWidth() / num;
		perLineWidth = perItemWidth / 5F;
	}

	public ECGWaveView getWaveView() {
		return mWaveView;
	}

	/**
	 * Forwards each of the three visibility states to the surface child so the separate surface
	 * follows this layout.
	 */
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);	
		if (View.INVISIBLE == visibility) {
			mWaveView.setVisibility(visibility);
		} else if (visibility == View.VISIBLE) {
			mWaveView.setVisibility(visibility);
		}else if(View.GONE==visibility){
			mWaveView.setVisibility(visibility);
		}		
	}
	@Override
	public void onScreenStateChanged(int screenState) {	
		super.onScreenStateChanged(screenState);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw so cell sizes follow the current width and orientation;
		// mWaveView.init also reallocates the buffer and resets baseline, so the sweep restarts at
		// the left.
		init();
		mWaveView.init();
		super.onDraw(canvas);
	}

	public void setWaveRectChangeListener(
			WaveRectChangeListener waveRectChangeListener) {
		mWaveRectChangeListener.add(waveRectChangeListener);
	}
	/** 波形区域被外部方法改变*/
	public interface WaveRectChangeListener {
		
		public void screenIn();

		public void screenOut();
		/**设置竖屏*/		
		public void screenVScreen();
		/**设置横屏*/
		public void screenHScreen();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// DOWN must return true to receive the rest of the gesture; mInner is cleared here so a
		// stale double tap does not carry over.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInner = false;
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			//消费移动事件
			return true;
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			return mInner;
		}
		return true;
	}
	
	/**调用竖屏接口*/
	private void screenOut() {
		for (WaveRectChangeListener l : mWaveRectChangeListener) {
			l.screenOut();
		}
	}
	/**调用横屏接口*/
	private void screenIn() {
		for (WaveRectChangeListener l : mWaveRectChangeListener) {
			l.screenIn();
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Skipped before layout; otherwise an orientation switch empties the drawn blocks and
		// tells listeners whether the wave went landscape (in) or not (out).
		if(getWidth()>0){
			if (mOritation != newConfig.orientation) {
				Arrays.fill(mWaveView.mDatas, null);
				mCurrentSreen = false;
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					screenIn();
				} else {
					screenOut();
				}
				mOritation = newConfig.orientation;
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 当前View中，监听设备状态的改变
	 */
	@Override
	public void change(DeviceStatus status) {
		if(status== DeviceStatus.DISCONNECTED){
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(status ==DeviceStatus.START){
			// perItemWidth above 1 means onDraw has already sized the views; otherwise drawing is
			// retried after 600 ms. The method is passed by name, so renaming startDraw must be
			// matched in this string.
			if(perItemWidth>1){
				mWaveView.startDraw();
			}else{
				DelayPerformMethod.getMethod().performMethodDelayTime(600, mWaveView, "startDraw");
			}
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else if(status ==DeviceStatus.STOP){
		}else if(status ==DeviceStatus.CONNECTED){
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	@Override
	public void startBlue(DeviceStatus status) {
		if(status== DeviceStatus.DISCONNECTED){
			// Schedules connectBlue after 200 ms by name and forces portrait while disconnected.
			DelayPerformMethod.getMethod().performMethodDelayTime(200, this, "connectBlue");
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(status ==DeviceStatus.START){
			if(perItemWidth>1){
				mWaveView.startDraw();				
			}else{
				DelayPerformMethod.getMethod().performMethodDelayTime(600, mWaveView, "startDraw");
			}
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_SENSOR);			
		}
	}
	public void drawWave(ECGData mData) {
		mWaveView.drawWave(mData);		
	}
	public void connectBlue(){
		// Looks up the connect task registered under this device name and hands it to the
		// manager's automatic search.
		BluetoothConnectTask connectTask=BluetoothCreateManager.getManager().getTaskByName("TKECG_H01");
		BluetoothManager.getDefalutManager().startMenuAutoSearch(connectTask);
	}

	public class ECGWaveView extends SurfaceView implements SurfaceHolder.Callback {

		/**
		 * Ring-buffer slot that the next block is written to; wraps at getBufferSize().
		 */
		private int mIndex;
		private UpdateThread mThread;
		private final Path mECGPath = new Path();
		private final Paint mBackPaint = new Paint();
		private final Paint mFreshPaint = new Paint();
		private final Paint mDrawLinePaint = new Paint();
		/**
		 * Negative value marks "not started": the next drawBlockData sets it to half the view
		 * height and empties the buffer.
		 */
		private float baseline;
		private boolean mFrozen;
		/**
		 * Blocks currently on screen, filled from index 0; getCount relies on the filled slots
		 * forming a prefix.
		 */
		private ECGDataView[] mDatas;
		/**
		 * Queue between drawWave (producer) and UpdateThread (consumer); clear sets it to null and
		 * addBlock recreates it.
		 */
		private LockLinkedList<ECGDataView> blockDataList = new LockLinkedList<ECGDataView>(100);
		private final SurfaceHolder mHolder;			
		private ECGWaveView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);			
			// On top and translucent, so pixels cleared by the CLEAR xfermode let the grid beneath
			// show through.
			setZOrderOnTop(true);
			mHolder.setFormat(PixelFormat.TRANSLUCENT);
			//白色擦除线
			mFreshPaint.setColor(Color.WHITE);
			//黑色的线
			mDrawLinePaint.setColor(Color.BLACK);
			mDrawLinePaint.setStrokeWidth(2f);
			mDrawLinePaint.setAntiAlias(true);
			mDrawLinePaint.setStyle(Style.STROKE);
			//设置背景颜色
			mBackPaint.setColor(Color.WHITE);
		}
		private void init() {
			baseline = -0.1f;
			// 30 slots in portrait, 50 in landscape. Each block is perItemWidth / 2 wide, so 30
			// blocks span 15 cells, the full width.
			mDatas = new ECGDataView[getBufferSize()];
			Arrays.fill(mDatas, null);
		}

		private int getBufferSize() {
			int num=getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 25 : 15;
			return num*2;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {		
			reset();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		public void addBlock(ECGDataView data){
			try {
				if(blockDataList==null){
					blockDataList=new LockLinkedList<WaveView.ECGDataView>(100);
				}
				blockDataList.addObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public ECGDataView getBlock() throws Exception{
			// After clear() the list is null, so this throws until addBlock recreates it;
			// executeRun treats any exception as no work.
			return blockDataList.getObject();
		}
		public void clear(){
			if(blockDataList!=null){
				blockDataList.clear();
				blockDataList=null;
			}
		}
		/**
		 * Counts leading non-null slots: 0 right after a reset, the full length once the ring has
		 * wrapped.
		 */
		public int getCount() {
			int i = 0;
			for ( ; i < mDatas.length; i++) {
				if (mDatas[i] == null) {
					return i;
				}
			}
			return i;
		}

		/**真正绘制波形的方法*/
		private synchronized void drawBlockData(Canvas canvas, ECGDataView data) {				
			// The whole surface is erased every frame and every buffered block is redrawn from x =
			// 0.
			mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(mBackPaint);
			int col = data.block.col();
			if (baseline <= 0.0f) {
				baseline = getHeight() / 2;
				mIndex=0;
				Arrays.fill(mDatas, null);				
			}			
			mDatas[mIndex] = data;			
			// 25 samples per block at perItemWidth / 50 each make the block half a large cell wide
			// (72 px cell: 1.44 px per sample, 36 px per block).
			float step = perItemWidth / 50F;		
			mECGPath.reset();
			PointF p = new PointF(0F, 0F);
			for (int i = 0; i < getCount(); i++) {
				BinMatrix<Short> c = mDatas[i].block;
				for (int j = 0; j < col; j++) {
					float x = p.x + step * 1F;
					float y;
					short val = c.get_element(0, j);
					// Raw value divided by adunit, times ten small cells, measured up from the
					// baseline: a ratio of 1 with 14.4 px cells puts the point 144 px above
					// center, matching the two-cell pulse in drawGain. Only row 0 of each block is
					// drawn.
					y = -(val / mDatas[i].adunit) * perLineWidth * 1F * 10;					
					y += baseline;									
					if (i == 0 && j == 0) {
						mECGPath.moveTo(x, y);
					} else {
						// Curves to the midpoint of the previous and current points, using the
						// previous point as control, which smooths the trace.
						mECGPath.quadTo(p.x, p.y, (p.x + x) / 2, (p.y + y) / 2);
					}
					p.x = x;
					p.y = y;
				}
			}
			canvas.drawPath(mECGPath, mDrawLinePaint);
			//绘制白色打线条
			canvas.drawRect((mIndex+1)*perItemWidth/2F, 0, 8 + (mIndex+1)*perItemWidth/2F, WaveView.this.getHeight(), mFreshPaint);
			mIndex++;
			mIndex=mIndex%getBufferSize();
		}
		/**
		 * Creates and submits the thread only once; later calls just resume a paused thread.
		 * jump() nulls mThread, so the next call creates a new one.
		 */
		public void startDraw(){
			if(mThread==null){
				mThread=new UpdateThread();
				BlueThreadPoolManager.getManager().sendSyncTask(mThread);
			}else if(mThread.isPause()){
				mThread.startDraw();
			}
		}
		public void pause(){
			if(mThread!=null){
				mThread.pause();
			}
		}
		/**重置SurfeceView*/
		private void reset() {
			// Shares the mHolder lock with executeRun, so a reset never interleaves with a frame
			// being drawn.
			synchronized (mHolder) {
				Canvas c = mHolder.lockCanvas(null);
				if (c != null) {
					mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					c.drawPaint(mBackPaint);
					mHolder.unlockCanvasAndPost(c);
				}
				if(mDatas!=null){
					Arrays.fill(mDatas, null);	
				}				
				mIndex=0;
			}	
		}
		class UpdateThread extends BluetoothThread {

			final static long UPDATE_TIME = 90;
			boolean pause=false;
			long lastUpdateTime = 0;			
			public UpdateThread() {
				super("wave thread");
			}		
			public void pause(){
				pause=true;
			}
			public boolean isPause(){
				return pause;
			}
			public void startDraw(){
				pause=false;
			}
			@Override
			public void cancel() {
				super.cancel();
			}
			/**
			 * Enforces at least UPDATE_TIME between draws: if 30 ms have passed since the last
			 * one, it sleeps 60 ms. The first call only records the time.
			 */
			private void waitTime() throws Exception {
				if (lastUpdateTime == 0) {
					lastUpdateTime = System.currentTimeMillis();
				} else {
					long b = System.currentTimeMillis() - lastUpdateTime;
					if (b < UPDATE_TIME) {
						Thread.sleep(UPDATE_TIME - b);
					}
					lastUpdateTime = System.currentTimeMillis();
				}
			}

			@Override
			public void executeRun() {							
				ECGDataView data=null;
				Canvas canvas = null;				
				try {
					// The block is taken from the queue before the pause and frozen checks, so
					// blocks taken while paused or frozen are dropped, not kept.
					data=getBlock();
					waitTime();
				}catch (Exception e){
					return;
				}
				try {
					synchronized (mHolder) {						
						if(data!=null){
							// mThread is null after jump(), which stops a draw that is already
							// under way.
							if(!pause&&!mFrozen&&mThread!=null){//退出界面时，不继续绘制波形
								canvas =mHolder.lockCanvas(null);							
								if (canvas != null) {
									drawBlockData(canvas, data);
								}
							}							
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{					
					if (canvas != null) {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			}

			@Override
			protected void end() {
				// Clears the surface and the buffer when the thread ends.
				reset();
			}
		}
		/**采样算发*: 
		 * 按固定的比率填充数据*/
		private BinMatrix<Short> Sampling2DrawData(BinMatrix<Short> block,int i){
			// Copies columns i*25 to i*25+24 unchanged because the ratio is 1; e.g. i = 2 takes
			// columns 50 to 74.
			int block_size =25;
			float ratio = 1;
			//目标数据
			BinMatrix<Short> data=new BinMatrix<Short>(block.row(),block_size);
			for(int r=0;r<data.row();r++){
				for(int c=0;c<data.col();c++){
					int index=(int)(c*ratio)+(i*block_size);
					Short vall=block.get_element(r, index);
					data.set_element(r, c, vall);
				}
			}		
			return data;
		}
		
		public void drawWave(ECGData mData) {	
			int size=0;
			synchronized (mData) {
				BinMatrix<Short> cur_block=mData.getData();
				if(cur_block==null){
					throw new NullPointerException("不是波形数据");
				}
				// Only whole 25-column blocks are queued: 260 columns give 10 blocks and the last
				// 10 columns are dropped.
				size=cur_block.col()/25;
				for(int i=0;i<size;i++){
					ECGDataView ecg=new ECGDataView();
					ecg.block=Sampling2DrawData(cur_block,i);
					ecg.hr=mData.getNonZeroHr();
					ecg.adunit=mData.getWaveData().get_adunit();
					ecg.startMeasureTime=mData.getMeasureTime();
					ecg.processTime=System.currentTimeMillis();				
					addBlock(ecg);
				}
			}		
		}
	}
	
	private class ECGGridView extends View {

		private final Paint mDrawEcgGridPaint = new Paint();
		private final Paint mDrawEcgRedPaint = new Paint();
		private final Paint mDrawGainPaint = new Paint();
		private final Path mGainPath = new Path();

		private ECGGridView(Context context) {
			super(context);
			mDrawEcgGridPaint.setColor(Color.rgb(247, 200, 200));
			mDrawEcgGridPaint.setAntiAlias(true);
			mDrawEcgRedPaint.setColor(Color.RED);
			mDrawEcgRedPaint.setAntiAlias(true);
			mDrawGainPaint.setAntiAlias(true);
			mDrawGainPaint.setStyle(Style.STROKE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawEcgGrid(canvas);		
			drawGain(canvas);
		}

		public synchronized void drawEcgGrid(Canvas canvas) {
			try {
				canvas.drawColor(Color.WHITE);
				int width = getWidth();
				int height = getHeight();
				// One vertical line per small cell across the width (1080 / 72 * 5 = 75 lines);
				// every fifth line, a large-cell border, uses the red paint.
				int number = (int) ((float)width / perItemWidth * 5);
				int leftNumber=0;
				for (int i = leftNumber; i < number; i++) {
					float left = i * perLineWidth;
					if (i % 5 == 0) {
						mDrawEcgGridPaint.setStrokeWidth(1F);
						canvas.drawLine(left, 0, left, height, mDrawEcgRedPaint);
					} else {
						mDrawEcgGridPaint.setStrokeWidth(1F);
						canvas.drawLine(left, 0, left, height, mDrawEcgGridPaint);
					}
				}
				// Horizontal lines use the same spacing; every fifth one is drawn 2 px wide.
				number = (int) (((float)height / perItemWidth) * 5);
				for (int i = leftNumber; i < number; i++) {
					float top = i * perLineWidth;
					if (i % 5 == 0) {
						mDrawEcgGridPaint.setStrokeWidth(2F);
						canvas.drawLine(0, top, width, top, mDrawEcgGridPaint);
					} else {
						mDrawEcgGridPaint.setStrokeWidth(1F);
						canvas.drawLine(0, top, width, top, mDrawEcgGridPaint);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void drawGain(Canvas canvas) {
			mGainPath.reset();
			mDrawGainPaint.setTextSize(perItemWidth / 3F);
			mDrawGainPaint.setStyle(Style.STROKE);
			int i = 0;
			// Finds the first large-cell row more than half a cell below the middle: with height
			// 720 and 72 px cells, i = 5 gives 0, which is not above 36, so i = 6.
			for (; i < getHeight() / perItemWidth; i++) {
				if (perItemWidth * i - getHeight() / 2 > perItemWidth / 2F) {
					break;
				}
			}
			// Draws a rectangular calibration pulse two large cells (ten small cells) tall, from
			// row i + 2 up to row i, three small cells wide; that height matches a value/adunit of
			// 1 in drawBlockData.
			mGainPath.moveTo(0, perItemWidth * (i + 2));
			mGainPath.lineTo(perLineWidth, perItemWidth * (i + 2));
			mGainPath.lineTo(perLineWidth, perItemWidth * i);
			mGainPath.lineTo(perLineWidth * 4, perItemWidth * i);
			mGainPath.lineTo(perLineWidth * 4, perItemWidth * (i + 2));
			mGainPath.lineTo(perLineWidth * 5, perItemWidth * (i + 2));
			canvas.drawPath(mGainPath, mDrawGainPaint);

			mDrawGainPaint.setStyle(Style.FILL);
			float leftDis;
			// The text starts 21.5 cells from the left in landscape (of 25) and 11.5 in portrait
			// (of 15), i.e. 3.5 cells from the right edge.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				leftDis=21.5f;
			}else{
				leftDis=11.5f;
			}
			canvas.drawText(DfthMonitorApplication.getStringRes(R.string.ecg_gain), perItemWidth * leftDis,
					DisplayUtils.getTextHeight(mDrawGainPaint, perItemWidth), mDrawGainPaint);
			canvas.drawText(DfthMonitorApplication.getStringRes(R.string.ecg_rate), perItemWidth * leftDis,
					DisplayUtils.getTextHeight(mDrawGainPaint, perItemWidth * 3), mDrawGainPaint);
		}
	}

	private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {	
		@Override
		public boolean onDoubleTap(MotionEvent e) {			
			mInner = true;
			// Only works outside landscape. A frozen wave shows a toast instead of switching.
			// perItemWidth is zeroed so start requests fall back to the delayed path until the
			// next onDraw.
			if(mOritation!=Configuration.ORIENTATION_LANDSCAPE){
				if (mWaveView.mFrozen) {
					int resString= mCurrentSreen ? R.string.ecg_pausing_in : R.string.ecg_pausing_out;
					Toast.makeText(getContext(),resString);
					return false;
				}
				if (mWaveRectChangeListener == null) {
					return false;
				}
				perItemWidth = 0;
				if (!mCurrentSreen) {
					screenIn();
				} else {
					screenOut();
				}
				mCurrentSreen = !mCurrentSreen;
			}			
			return false;
		}
	};

	public static class ECGDataView {

		/**
		 * Holds one 25-column slice; drawBlockData reads only row 0.
		 */
		BinMatrix<Short> block;
		long startMeasureTime;
		long processTime;
		int hr;
		int offset;
		/**
		 * Divisor that turns raw samples into display units.
		 */
		float adunit;//标尺值
		SparseArray<ECGStroageResult> ecgResult;//测量结果
	}
	
	/**
	 * Cancels the draw thread without nulling it, detaches the surface, drops queued blocks and
	 * listeners, and blocks delaySet from freeing the orientation.
	 */
	public void disappear() {
		mIsDisappear=true;
		ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		if (mWaveView.mThread != null) {
			mWaveView.mThread.cancel();
		}
		removeView(mWaveView);
		mWaveView.clear();
		mWaveRectChangeListener.clear();
		mWaveView.setZOrderOnTop(false);
	}

	public void onResume() {
		if (mWaveView != null ) {
			// Deferred 200 ms by method name; startDraw resumes a paused thread or creates one if
			// none exists.
			DelayPerformMethod.getMethod().performMethodDelayTime(200, mWaveView, "startDraw");
			
		}
	}
	public void onPause() {
		if (mWaveView != null) {
			mWaveView.pause();
		}

	}
	/**跳转界面时调用*/
	public void jump() {	
		// Unlike disappear, this nulls mThread and resets baseline, so a later startDraw starts a
		// new thread with a fresh sweep.
		ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mWaveView.clear();
		mWaveView.setZOrderOnTop(false);
		if (mWaveView.mThread != null) {
			mWaveView.mThread.cancel();
			mWaveView.mThread = null;
			mWaveView.baseline=-0.1f;
		}
	}
	/**恢复界面时调用*/
	public void recover() {		
		mIsDisappear=false;
		mWaveView.setZOrderOnTop(true);		
	}
	/**点返回时此方法被调用*/
	public boolean back() {
		boolean handle=false;
		// In landscape, back first returns the screen to portrait and reports the key as handled;
		// delaySet re-enables the sensor 500 ms later.
		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			DelayPerformMethod.getMethod().performMethodDelayTime(500, this, "delaySet");
			handle = true;
		}
		return handle;
	}
	/**为了将screen的调用和orientor的调用时间拉开所以此处做POS调用*/
	public void delaySet(){
		// Runs only once the orientation change has reached onConfigurationChanged, and not after
		// disappear.
		if (mOritation == Configuration.ORIENTATION_PORTRAIT &&!mIsDisappear) {
			ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**判断当前状态*/
	public boolean isFrozen() {
		return mWaveView.mFrozen;
	}

	/**设置是否冻结*/
	public void setFrozen(boolean v) {
		// Unfreezing frees the orientation, drops the queue and clears the surface so drawing
		// restarts from the left. Freezing locks the orientation the device is in now.
		if (mWaveView.mFrozen != v) {
			mWaveView.mFrozen = v;
			if (!v) {
				ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				mWaveView.clear();
				mWaveView.baseline=-0.1f;
				mWaveView.reset();				
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// A reported angle from 90 to 270 inclusive chooses reverse portrait; any
					// other angle chooses normal portrait.
					if(ScreenUtils.getOrientation()>=90&&ScreenUtils.getOrientation()<=270){
						//倒置
						ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}else{
						//正常竖屏
						ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}else{
					// In landscape, an angle below 180 chooses reverse landscape, otherwise normal
					// landscape.
					if(ScreenUtils.getOrientation()<180){
						//横 左
						ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}else{
						//横 右
						ScreenUtils.setOrientation((Activity) getContext(),ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}


}
