/*
 * Shows a scrolling ECG trace on a grid in one of two modes chosen by the constructor. In preview
 * mode (built with a fragment) named events carry ECGData, and drawWave(ECGData) cuts each block
 * into 50-column slices and queues them. A background UpdateThread takes one slice every 50 ms and
 * paints it into a small dirty rectangle of the SurfaceView, advancing a shared pen position and
 * wrapping at the right edge. In record mode (built from XML) updateData keeps the latest block
 * from a model, onDraw repaints the whole trace, and horizontal scrolls seek the acquisition.
 * WaveView.initalize derives all geometry from the measured width and orientation, and reset
 * clears pens and baselines so the next draw recomputes them.
 */
package com.elnevan.patient.widget.measure;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.DeviceStatusChange.DeviceStatus;
import com.elnevan.patient.api.IModel;
import com.elnevan.patient.api.IObserver;
import com.elnevan.patient.api.LockLinkedList;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.BluetoothManager;
import com.elnevan.patient.dialog.DialogHandleListener;
import com.elnevan.patient.dialog.ECGDialogManager;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.measure.ecg.BinMatrix;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.measure.ecg.ECGUtils;
import com.elnevan.patient.measure.ecg.FileAcquisition;
import com.elnevan.patient.measure.ecg.IRandomAcquisition;

import java.util.Arrays;

/**
 * 本类 同时显示心电的预览和 病历模式
 */			   
@SuppressLint("ShowToast") 
@SuppressWarnings("deprecation")
public class ECGMeasureView extends BaseMeasureView<RelativeLayout> implements IObserver ,NotifyInterface{
	/**
	 * 预览模式
	 */
	private boolean currentViewPattern=true;  
	
	//ECG 的状态
	private boolean isPause = false;
	
	
	
	
	/**
	 *添加病历 的时候 重新计算心电信息流应该添加的位置
	 */
	private PosChangeListener posChangelistener;
	/**
	 * 波形界面
	 */	
	private WaveView waveView;
	/**
	 * 屏幕方向
	 */
	private int orientation;
	
	/**
	 * 横竖屏转换时 设置监听 
	 */
	private BaseFragment	mFragment;
	/**
	 * 构造函数   病历模式下使用
	 * @param context
	 * @param attrs
	 */
	public ECGMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the "full_screen" preference, which defaults to true. If it is off, or this is the
		// welcome_ecg view, the screen is locked to portrait; otherwise it follows the sensor so
		// rotation can reach landscape. The cast requires the context to be a HomeActivity.
		boolean b=DfthMonitorApplication.getDefaultPreferences().getBoolean("full_screen",true);
		if(getId()==R.id.welcome_ecg||!b){
			((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Record mode. The field's initializer gives true, so only this constructor selects record
		// mode.
		currentViewPattern=false;
	}
	/**
	 * 构造函数   预览模式下使用
	 * @param context
	 * @param fragment
	 */
	public ECGMeasureView(Context context,BaseFragment fragment) {
		super(context);
		this.mFragment=fragment;
		// Preview mode subscribes to three event names; notifyView handles each one, and onDestory
		// removes the same three.
		HandlerManager.getManager().addEventListener(this, "ecg_data_update");
		HandlerManager.getManager().addEventListener(this, "ecg_leader_out");
		HandlerManager.getManager().addEventListener(this, "bluetooth_disconntected");
	}
	
	@Override
	protected void initalize(){
		// Stores the orientation at build time; onConfigurationChanged and updataView compare
		// against it to detect a real rotation.
		orientation=getContext().getResources().getConfiguration().orientation;
		// The container holds the wave view at full size; the status bar, lead label and bottom
		// bar are added later by WaveView.initalize, once sizes are known.
		measureView=new RelativeLayout(getContext());		
		waveView=new WaveView(getContext());
		measureView.addView(waveView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// measureView is assigned before the base initalize runs.
		super.initalize();
	}
	
	@Override
	public void startBlueAction(DeviceStatus deviceStatus){		
		super.startBlueAction(deviceStatus);
		// When disconnected, automatic search starts with the connect task registered under that
		// name. When started, WaveView.startDraw is invoked by name after a 500 ms delay.
		if(deviceStatus==DeviceStatus.DISCONNECTED){
			BluetoothConnectTask task = BluetoothCreateManager.getManager().getTaskByName("TKECG-70");
			BluetoothManager.getDefalutManager().startMenuAutoSearch(task);
		}else if(deviceStatus==DeviceStatus.START){
			DelayPerformMethod.getMethod().performMethodDelayTime(500L, waveView, "startDraw");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Acts only when the view becomes visible, is already built and is not the welcome view.
		// It reapplies the same orientation rule as the record-mode constructor.
		if(measureView!=null&&!hidden&&getId()!=R.id.welcome_ecg){
			boolean b=DfthMonitorApplication.getDefaultPreferences().getBoolean("full_screen",true);
			if(getId()==R.id.welcome_ecg||!b){
				((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	
	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();
		// The ECGData payload is split into slices and queued for the drawing thread; nothing is
		// painted here.
		if(eventName.equals("ecg_data_update")){
			ECGData claData = (ECGData) event.getData();
			waveView.drawWave(claData);
		}else if(eventName.equals("ecg_leader_out")){
			// The payload is a per-electrode lead-off array; it is copied into leaderOut and shown
			// on the next drawn slice.
			boolean[] booleans = (boolean[]) event.getData();
			waveView.setLeaderOut(booleans);
		}else if(eventName.equals("bluetooth_disconntected")){
			// Only the status changes here. The drawing thread keeps running until change or
			// onDestory stops it.
			blueStatus=DeviceStatus.DISCONNECTED;
		}
		// Always returns false for every event name.
		return false;
	}
	
	
	@Override
	public void updateData(IModel model) {
		// Record-mode path: the model's latest block becomes historyData and is painted by onDraw.
		waveView.updata(model);
	}
	
	@Override
	public void setModel(IModel measureModel) {}
	
	@Override
	public void change(DeviceStatus status) {
		// The status is stored first because the bottom button and the fling handler read
		// blueStatus. DISCONNECTED and STOP both stop the loop and drop queued slices through
		// resetEnd. START begins drawing immediately, unlike the 500 ms delay in startBlueAction.
		this.blueStatus=status;
		if(status==DeviceStatus.DISCONNECTED){
			waveView.resetEnd();
		}else if(status==DeviceStatus.START){
			waveView.startDraw();
		}else if(status==DeviceStatus.STOP){
				waveView.resetEnd();
		}
	}
	
	/**
	 * 退出记录是的资源释放
	 */
	@Override
	public void onDestory() {
		super.onDestory();
		// Cancels and interrupts the drawing thread before the event listeners are removed.
		waveView.endDraw();
		HandlerManager.getManager().removeListener(this, "ecg_data_update");
		HandlerManager.getManager().removeListener(this, "ecg_leader_out");
		HandlerManager.getManager().removeListener(this, "bluetooth_disconntected");
	}
	@Override
	public void onPause() {
		// Pauses painting only; the thread keeps running and keeps consuming queued slices.
		waveView.onPause();
	}
	@Override
	public void onResume() {
		waveView.onResume();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Reacts only to a real orientation change. The stored orientation is not updated here;
		// updataView does that after layout. Landscape turns the window full screen and hides the
		// fragment title, and portrait restores both.
		if(newConfig.orientation!=orientation){
			if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
				setFullscreen(true);
				if (mFragment!=null) {
					mFragment.getTitleView().setVisibility(View.GONE);
				}
			}else{
				setFullscreen(false);
				if (mFragment!=null) {
					mFragment.getTitleView().setVisibility(View.VISIBLE);						
				}
			}
			//布局完成后 再更新波形界面
			getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			// Pauses the drawing thread so it stops painting with geometry sized for the old width
			// until updataView rebuilds it.
			readyView();
			
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {		
		@Override
		public void onGlobalLayout() {
			// Removes itself so it runs once per rotation. It skips the rebuild while quit() has
			// set isPause; updateFragmentView runs it later.
			getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			if(!isPause) updataView();
		}
	};
	
	/**
	 * 切换窗口的全屏标志
	 * @param enabled
	 */
	private void setFullscreen(boolean enabled) {  
           Window win = ((HomeActivity)getContext()).getWindow();  
           WindowManager.LayoutParams winParams = win.getAttributes();  
           // Sets or clears only the FLAG_FULLSCREEN bit and keeps the other window flags. The
           // attributes must be written back with setAttributes to take effect.
           final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;  
           if (enabled) {  
               winParams.flags |= bits;  
           } else {  
               winParams.flags &= ~bits;  
           }  
           win.setAttributes(winParams);  
	} 
	/**
	 * 退出ECG工作区
	 */
	public void quit(){
		// isPause stops a pending layout callback from rebuilding the trace. If the stored
		// orientation is landscape, full screen is turned off and the title is shown again.
		isPause=true;
		HomeActivity activity=(HomeActivity)getContext();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			setFullscreen(false);
			if (mFragment!=null) {
				mFragment.getTitleView().setVisibility(View.VISIBLE);						
			}
		}
	}
	
	/**
	 * 返回按钮
	 * 判断是否 为横屏 
	 * 是 则 转为 竖屏
	 * 否 则 不做操作
	 */
	public boolean back(){
		// Returns true only when it handled the press by requesting portrait from landscape; in
		// portrait it does nothing and returns false.
		boolean b=false;
		if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			b=true;
		}
		return b;
	}
	/**
	 * 用来处理跳转
	 */
	public void jump(){
		((HomeActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * 设置添加病历的接口
	 * @param listener
	 */
	public void setPosChangeListener(PosChangeListener listener){
		posChangelistener=listener;
	}
	
	/**
	 *更细 View界面	
	 */
	public void updataView(){
		// Runs only in preview mode and only when the orientation differs from the stored one. It
		// stores the new value and recomputes geometry from the new width. It repaints a blank
		// grid, then restarts the thread one second later; the restart also drops slices queued in
		// the meantime.
		if(getResources().getConfiguration().orientation!=orientation&&currentViewPattern){
			orientation=getContext().getResources().getConfiguration().orientation;
			waveView.initalize(getContext());
			waveView.reset();
			if(waveView.thread!=null){
				DelayPerformMethod.getMethod().performMethodDelayTime(1000L, waveView.thread, "startDraw");
			}
		}
	}
	/**
	 * 准备更细View 界面
	 */
	private void readyView(){
		// Record mode has no thread, so there is nothing to pause.
		if(currentViewPattern){
			if(waveView.thread!=null) waveView.thread.pause();
		}
	}
	public void updateFragmentView() {
		// Undoes quit(): it clears the flag and schedules updataView 100 ms later so the trace can
		// be rebuilt for the current orientation.
		if(isPause){
			isPause=false;
			DelayPerformMethod.getMethod().performMethodDelayTime(100L, this, "updataView");
		}
	}
	
	
	
	/**
	 * 显示波形的View
	 */
	@SuppressLint("WrongCall")  
	@SuppressWarnings("deprecation")
	class WaveView extends SurfaceView implements SurfaceHolder.Callback{
		
		public static final String TAG = "WaveView";
		/**
		 * Assigned only in record mode when the model is an IRandomAcquisition; onDraw reads its
		 * position and onScroll seeks it.
		 */
		private FileAcquisition acq;
		/**
		 * Message codes for the UI handler: lead-off text and heart-rate/record-time updates.
		 */
		private final int UPDATE_LEADER=0;
		private final int UPDATE_BEAT=1;
		/**
		 * Both zoom factors stay 1; they scale the horizontal step and the vertical gain.
		 */
		private int zoomX = 1;
		private int zoomY = 1;

		private SurfaceHolder holder;
		private UpdateThread thread;
		/**
		 * Loop flag of UpdateThread. startDraw sets it; cancel and resetEnd clear it, and the loop
		 * then exits after its current tick.
		 */
		private  boolean runner = false;
		/**
		 * Small grid cell, one fifth of a big square. One adunit of signal rises ten small cells;
		 * with perItemWidth 40 that is 8 px cells, so one adunit is 80 px.
		 */
		private float perLineWidth;
		private float fingerXDistance;
		private float fingerYDistance;
		/**
		 * Big grid square in pixels: width/25 in landscape, width/15 in portrait. A value below 1
		 * means the geometry has not been computed yet.
		 */
		private int perItemWidth;
		private GestureDetector gestureDetector;
		/**
		 * Index (0 to 3) of the group of three leads chosen by vertical flings.
		 */
		private int currentDisplayLeader = 0;
		private ECGStatusItemView statusItemView;
		
		private TextView leaderView;
		private float ratio;
		/**
		 * Width of the left strip for lead names: whatever is left of the width after whole big
		 * squares.
		 */
		private float leaderWidth;
		/**
		 * 波形的中轴线
		 */
		private float[] baseline;
		/**
		 * Queue between drawWave(ECGData), which produces slices, and UpdateThread, which consumes
		 * them one per tick.
		 */
		private LockLinkedList<ECGDataView> blockDataList = new LockLinkedList<ECGDataView>(100, 500L);
		/**
		 * Grid line coordinates cached on the first grid draw. Later partial redraws snap to them
		 * so lines align; the last lineLeft entry is the right edge where the pen wraps.
		 */
		private float[] lineTop;
		private float[] lineLeft;
		/**
		 * Current pen point for each row. Row 0's x picks the dirty rectangle for the next slice.
		 */
		private PointF[] curPos;
		/**
		 * Left label strip, repainted separately from the trace.
		 */
		private Rect leaderRect=new Rect();
		private BottomControlItem bottomControlItem;
		private Button fullScreenButton;
		private ECGDataView historyData;
		/**
		 * Trace height below the two-square status bar; baselines split it evenly among the shown
		 * leads.
		 */
		private int ecgViewHeight;
		/**
		 * Set by gesture callbacks so the following ACTION_UP does not also toggle the overlays.
		 */
		private boolean isInter=false;
		/**
		 * Which of the 12 leads are drawn; indices match data rows and leaderNames. The first
		 * three are shown at start.
		 */
		private boolean[] leaders;
		private String leaderNames[] = new String[]{"I", "II",
			"III", "avR", "avL", "avF", "V1", "V2", "V3", "V4", "V5", "V6"};
		/**
		 * Electrode names, indexed like leaderOut.
		 */
		private String leaderNames1[] = new String[]{"RL", "RA", "LA", "LL", "V1", "V2", "V3", "V4", "V5", "V6"};
		private boolean leaderOut[] = new boolean[10];
		/**
		 * Per-row offset subtracted from each sample; it is always set to 0.
		 */
		private short[] firstPoint;
		/**
		 * 修改导联选项
		 */
		class CheckBoxView extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
			/**
			 * Works on a copy of the lead flags, so cancelling the dialog leaves leaders
			 * untouched; onCheckedChanged edits only this copy.
			 */
			boolean checks[] = null;
			public CheckBoxView(Context context,boolean[] checks) {
				super(context);
				this.checks = Arrays.copyOf(checks, checks.length);
				initalize();
				setOrientation(VERTICAL);
			}
			/**
			 * One row holding a checkbox and its lead name; the inner checkbox's id is the lead
			 * index.
			 */
			class CheckBox extends LinearLayout {
				private android.widget.CheckBox check;
				private TextView text;
				public CheckBox(Context context) {
					super(context);
					setOrientation(HORIZONTAL);
					check = new android.widget.CheckBox(context);
					check.setOnCheckedChangeListener(CheckBoxView.this);
					text = new TextView(context);
					text.setTextColor(Color.BLACK);
					text.setTextSize(15);
					text.setSingleLine(true);
					addView(check);
					addView(text);
				}
				public void setText(String msg){
					text.setText(msg);
				}
				/**
				 * Puts the id on the inner checkbox rather than on the row, so onCheckedChanged
				 * can read the lead index from buttonView.
				 */
				public void setId(int id){
					check.setId(id);
				}
				public void setChecked(boolean b){
					check.setChecked(b);
				}

				@Override
				protected void onLayout(boolean changed, int l, int t, int r,
						int b) {
					// Places the checkbox so it ends at the row's horizontal middle, and the text
					// from the middle onward, centred vertically by one line height.
					for(int i=0;i<2;i++){
						View v = getChildAt(i);
						if(i==0){
							int w = v.getMeasuredWidth();
							v.layout(getWidth()/2-w, 0, getWidth()/2, getHeight());
						}else{
							TextView tv = (TextView) v;
							int tvh =tv.getLineHeight();
							v.layout(getWidth()*i/2, (getHeight()-tvh)/2, (i+1)*getWidth(), (getHeight()-tvh)/2+tvh);
						}
					}
				}
			}

			private void initalize(){
				// One row per flag. The flags array must not be longer than leaderNames (12).
				for(int i=0;i<checks.length;i++){
					CheckBox box = new CheckBox(getContext());
					
					box.setText(leaderNames[i]);
					box.setChecked(checks[i]);
					box.setId(i);
					addView(box);
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				// Lays children out in a 3-column, 4-row grid; child 7 gets k=2 and j=1, so it
				// sits in row 3, column 2. Twelve leads fill it exactly.
				int everyHeight = getHeight()/4;
				int everyWidth = getWidth()/3;
				for(int i=0;i<getChildCount();i++){
					View v = getChildAt(i);
					int k = i/3;
					int j = i%3;
					v.layout(j*everyWidth, k*everyHeight, (j+1)*everyWidth, (k+1)*everyHeight);
				}
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int id = buttonView.getId();
				// Ids 0 to 11 were set from the loop index, so each one addresses its flag.
				if(id>=0){
					checks[id] = isChecked;
				}
			}
			/**
			 * Returns the working array itself; confirming in getDialog makes it the new leaders.
			 */
			public boolean[] copy(){
				return checks;
			}
		}

		class BottomControlItem extends LinearLayout implements OnClickListener{
			private ImageView imageViewItem;
			public BottomControlItem(Context context) {
				super(context);
				// Half-transparent black (alpha 0x7f) behind the start/stop icon.
				setBackgroundColor(0x7f000000);
				imageViewItem = new ImageView(context);
				imageViewItem.setImageResource(R.drawable.ecg_start);
				addView(imageViewItem);
				setOnClickListener(this);
			}
			public void setImageView(int id){
				imageViewItem.setImageResource(id);
			}
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				// The icon is a square three fifths of the height, centred horizontally. With
				// h=100 it is 60×60, from y 20 to y 80.
				int h = getHeight();
				int every = h / 5;
				View v = getChildAt(0);
				v.layout((getWidth() - every * 3) / 2, every, (getWidth() - every
						* 3)
						/ 2
						+ every
						* 3, every
						* 4);
			}
			@Override
			public void onClick(View v) {
				// Disconnected shows a toast, a running measurement is stopped by event, and any
				// other status starts a measurement through startEcg.
				if(blueStatus==DeviceStatus.DISCONNECTED){
					com.elnevan.patient.widget.Toast.makeText(getContext(), R.string.device_no_connect);
				}else if(blueStatus==DeviceStatus.START){
					HandlerEvent newEvent = new HandlerEvent("ecg_pro_measure_stop", 0L, null);
					HandlerManager.getManager().sendEvent(newEvent);
				}else{
					waveView.startEcg();
				}	
			}
		}
		class ECGStatusItemView extends LinearLayout implements android.view.View.OnClickListener{
			private TextView beatItem ;
			/**
			 * True shows the heart-rate label in the right slot; false shows the start-time label.
			 * Both WaveView constructors use the one-argument form.
			 */
			private boolean bool = true;
			public ECGStatusItemView(Context context) {
				super(context);
				beatItem = new TextView(context);
				// recordTimeItem is declared further down but must be created before initalize
				// uses it.
				recordTimeItem = new TextView(context);
				initalize();
			}
			public ECGStatusItemView(Context context,boolean b) {
				super(context);
				beatItem = new TextView(context);
				recordTimeItem = new TextView(context);
				bool = b;
				initalize();
			}
			private void initalize(){
				beatItem.setSingleLine(true);
				recordTimeItem.setSingleLine(true);
				setOrientation(HORIZONTAL);
				setBackgroundColor(0x7f000000);
				setOnClickListener(this);
				beatItem.setTextSize(20);
				beatItem.setTextColor(Color.WHITE);
				if(!bool){
					beatItem.setText(DfthMonitorApplication.getStringRes(R.string.ecg_start_time)+"- -");
				}else{
					beatItem.setText(DfthMonitorApplication.getStringRes(R.string.ecg_beat)+"- -");
				}
				beatItem.setGravity(Gravity.CENTER);
				// Record time is added first with a 10 px left margin; the beat or start-time text
				// fills the rest of the row.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				param.gravity = Gravity.CENTER_VERTICAL;
				param.leftMargin = 10;
				addView(recordTimeItem,param);
				
				recordTimeItem.setText(DfthMonitorApplication.getStringRes(R.string.ecg_recorder_time)+"- - : - - : - - ");
				recordTimeItem.setTextSize(20);
				recordTimeItem.setTextColor(Color.WHITE);
				recordTimeItem.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				param2.gravity = Gravity.CENTER_VERTICAL;
				addView(beatItem,param2);
			}
			@Override
			public void onClick(View v) {
			}
			public void reset(){
				setBeat(0);
				setRecordTimeStr("- -");
				postInvalidate();
			}
			private TextView recordTimeItem;
			
			public void setBeat(int bpm){
				// Positive single digits are padded with two spaces, so 7 gives "  7" and 72 gives
				// "72". Zero or negative shows "- -".
				String s = (bpm > 0)?(bpm < 10)?("  "+bpm):(""+bpm):"- -";
				String saa = DfthMonitorApplication.getStringRes(R.string.ecg_beat)+s;
				if(beatItem != null){
					beatItem.setText(saa);
				}
			}
			/**
			 * Reuses the beat slot to show the measurement start time in record mode.
			 */
			public void setBeatStr(long time){
				String s = ECGUtils.getECGStartTime(time);
				s = DfthMonitorApplication.getStringRes(R.string.ecg_start_time)+s;
				if(beatItem != null){
					beatItem.setText(s);
				}
			}
			public void setRecordTime(long time){
				String s = ECGUtils.getECGRecordTime(time);
				s = DfthMonitorApplication.getStringRes(R.string.ecg_recorder_time)+s;
				if(recordTimeItem != null){
					recordTimeItem.setText(s);
				}
			}
			public void setRecordTimeStr(String time){
				String s = DfthMonitorApplication.getStringRes(R.string.ecg_recorder_time)+time;
				if(recordTimeItem != null){
					recordTimeItem.setText(s);
				}
			}
		}
		/**
		 * 数据的实体类 包括 adunit 心率 及波形的数据
		 */
		class ECGDataView{

			/**
			 * One queued slice. Every slice cut from the same ECGData shares its hr, adunit and
			 * start time.
			 */
			float adunit;long startMeasureTime;
			BinMatrix<Short> block;
			int hr;
			/**
			 * Wall-clock time when the slice was made; drawBeat subtracts startMeasureTime from it
			 * to show the elapsed record time.
			 */
			long processTime;

		}
		/**
		 * 绘制线程 从这里开始
		 */
		class UpdateThread extends Thread{
			
			/**
			 * While paused the loop still dequeues each slice but drops it without painting.
			 */
			boolean pause= false;
			public UpdateThread() {
				reset();
			}
			public void pause(){
				pause = true;
			}
			/**
			 * Called by name after rotation or resume. It drops the backlog and restarts the pens
			 * at the label strip before unpausing.
			 */
			public void startDraw(){
				reset();
				clear();
				pause = false;
			}
			private boolean check(){
				// True until initalize has measured the grid.
				return perItemWidth<1;
			}
			@Override
			public void run() {
				while (runner) {
					try {
						// One slice at most per 50 ms tick.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(check()){
						continue;
					}
					// Holds the same lock as reset, so a full clear and a partial slice draw never
					// interleave.
					synchronized (holder) {
						
						Canvas canvas = null;
						try {
							// A null slice means there is nothing to draw this tick.
							ECGDataView dataBlock = getBlock();
							if (dataBlock != null&&!pause) {
								Rect rect = new Rect();
								drawLeaderOut();
								if(curPos[0].x<=0) curPos[0].x = leaderWidth;
								// Dirty area is one big square from the pen plus 8 px, at full
								// height; with perItemWidth 40 and pen at 100 that is x 100 to
								// 148. Only this rectangle is repainted.
								rect.left = (int) curPos[0].x;
								rect.right = (int) (curPos[0].x + (perItemWidth)*zoomX) + 8;
								rect.top = 0;
								rect.bottom = getHeight();
								canvas = holder.lockCanvas(rect);
								if(canvas!=null){
									drawWave(canvas, dataBlock.block, dataBlock.adunit);
									holder.unlockCanvasAndPost(canvas);
								}
								// Posts heart rate and elapsed time to the UI handler; text views
								// are not touched on this thread.
								drawBeat(dataBlock.hr,dataBlock.startMeasureTime,dataBlock.processTime);
								// Second lock for the label strip; the finally block posts it.
								canvas = holder.lockCanvas(leaderRect);
								drawLeader(canvas,leaderRect);
							}
						}catch(Exception e){	
							// Failures such as a null block are printed and the loop goes on to
							// the next tick.
							e.printStackTrace();
						}
						finally{
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}

				}
				reset();
			}
			public void cancel() {
				// Drops queued slices, clears the loop flag and interrupts the sleep so the thread
				// ends promptly.
				clear();
				runner = false;
				interrupt();
			}
		}
		public void addBlock(ECGDataView block){
			blockDataList.addObject(block);
		}
		public synchronized ECGDataView getBlock() throws Exception{
			return blockDataList.getObject();
		}
		public void clear(){
			blockDataList.clear();
		}
		/**
		 * 构造方法
		 * @param context
		 * @param attrs
		 */
		
		public WaveView(Context context) {
			// Three leads shown by default. Field initializers have already run, so the gesture
			// listener passed below is not null.
			super(context);			
			holder = getHolder();
			holder.addCallback(this);
			setBackgroundColor(Color.TRANSPARENT);
			leaders = new boolean[12];
			leaders[0]= true;
			leaders[1]= true;
			leaders[2]= true;
			gestureDetector = new GestureDetector(context, listener);
			if(currentViewPattern){
				statusItemView = new ECGStatusItemView(getContext());
			}else{
				statusItemView = new ECGStatusItemView(getContext());
			}
			
			leaderView= new TextView(getContext());
			bottomControlItem = new BottomControlItem(context);
			fullScreenButton = new Button(context);
			fullScreenButton.setBackgroundResource(R.drawable.selector_circle_main_back);
		}
		public WaveView(Context context, AttributeSet attrs) {
			super(context, attrs);
			holder = getHolder();
			holder.addCallback(this);
			setBackgroundColor(Color.TRANSPARENT);
			leaders = new boolean[12];
			leaders[0]= true;
			leaders[1]= true;
			leaders[2]= true;
			gestureDetector = new GestureDetector(context, listener);

		}
		/**
		 * Recomputes all geometry from the current width, so it must run after layout. With
		 * landscape width 1000, perItemWidth is 40, leaderWidth 40 and perLineWidth 8; with
		 * portrait width 600, perItemWidth is also 40. Clearing lineLeft and lineTop makes the
		 * next grid draw cache new lines.
		 */
		private void initalize(Context context) {			
			lineLeft = null;
			lineTop = null;
			if(orientation ==Configuration.ORIENTATION_LANDSCAPE){
				perItemWidth =getWidth()/25;
				leaderWidth = getWidth()-perItemWidth*24;
				perLineWidth = perItemWidth/5.0f;
			}else{
				perItemWidth =getWidth()/15;
				leaderWidth = getWidth()-perItemWidth*14;
				perLineWidth = perItemWidth/5.0f;
			}
			// The first call adds the overlays to measureView; later calls only resize their
			// widths.
			if(statusItemView.getParent()==null){
				statusItemView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams per = null;
				
				
				per = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				((RelativeLayout.LayoutParams)per).addRule(RelativeLayout.ALIGN_PARENT_TOP);
				((RelativeLayout.LayoutParams)per).width = getWidth();
				((RelativeLayout.LayoutParams)per).height = perItemWidth*2;
				// The fixed id lets the lead-off label be placed BELOW the status bar.
				statusItemView.setId(-10);
				measureView.addView(statusItemView, per);
				
				leaderView.setBackgroundColor(Color.TRANSPARENT);
				ViewGroup.LayoutParams per1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				((RelativeLayout.LayoutParams)per1).addRule(RelativeLayout.BELOW,-10);
				((RelativeLayout.LayoutParams)per1).leftMargin = (int)leaderWidth+3;
				((RelativeLayout.LayoutParams)per1).width = getWidth();
				((RelativeLayout.LayoutParams)per1).height = perItemWidth*2;
				
				measureView.addView(leaderView, per1);
				leaderView.setTextSize(20);
				leaderView.setTextColor(Color.BLACK);
				
				
				// Whole big squares in the height minus two; the bottom bar takes the rest plus
				// one pixel. With height 700 and squares of 40, 17−2=15 squares give 600, so the
				// bar is 101 px.
				int temppp = (((int)(getHeight()/perItemWidth))-2);
				int tempHHHHH = perItemWidth*temppp;

				per = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				((RelativeLayout.LayoutParams)per).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout.LayoutParams)per).width = getWidth();
				((RelativeLayout.LayoutParams)per).height = getHeight()-tempHHHHH+1;
				measureView.addView(bottomControlItem, per);
				per = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				((RelativeLayout.LayoutParams)per).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout.LayoutParams)per).addRule(RelativeLayout.CENTER_VERTICAL);
				((RelativeLayout.LayoutParams)per).width = perItemWidth;
				((RelativeLayout.LayoutParams)per).height = perItemWidth;
				// The start/stop bar appears only in preview mode.
				if(currentViewPattern){
					bottomControlItem.setVisibility(View.VISIBLE);
				}else{
					bottomControlItem.setVisibility(View.GONE);
				}
			}else{
				statusItemView.getLayoutParams().width = getWidth();
				bottomControlItem.getLayoutParams().width = getWidth();
				requestLayout();
			}
			// Pens restart at the edge of the label strip with y 0; drawBlockData sets y from the
			// baselines.
			curPos = new PointF[leaders.length];
			ecgViewHeight=getHeight()-perItemWidth*2;
			for (int i = 0; i < curPos.length; i++) {
				curPos[i] = new PointF(0 , 0);
				curPos[i].x = leaderWidth;
				curPos[i].y = 0;
			}
			leaderRect.top=0;
			leaderRect.left=0;
			leaderRect.right=(int)leaderWidth-1;
			leaderRect.bottom=getHeight();			
		}
		/**
		 * Only record mode paints in onDraw; preview paints through the surface holder on
		 * UpdateThread.
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onDraw(Canvas canvas) {
			if(!currentViewPattern){
				// On the first draw before layout, it computes the geometry and asks for another
				// draw 100 ms later.
				if(perItemWidth < 1){					
					initalize(getContext());
					postInvalidateDelayed(100);
				}else{
					// On rotation in record mode, the listener receives 750 for portrait or 1250
					// for landscape, and baselines are rebuilt for the new size.
					if(getContext().getResources().getConfiguration().orientation != orientation){
						orientation = getContext().getResources().getConfiguration().orientation;
						int a;
						if(orientation == Configuration.ORIENTATION_PORTRAIT){
							a = 750;
						}else{
							a = 1250;
						}
						if(posChangelistener != null){
							posChangelistener.posChange(a);
						}
						baseline = null;
						initalize(getContext());
					}
					if(historyData!=null){						
						// Repaints the whole trace on white, then the record time from the
						// acquisition position (converted with 250), the start time and the lead
						// names.
						canvas.drawColor(Color.WHITE);
						drawWave(canvas, historyData.block, historyData.adunit);
						int position=(int)acq.Pos();
						statusItemView.setRecordTimeStr(ECGUtils.getSampingTimeString(position,250));
						statusItemView.setBeatStr(historyData.startMeasureTime);
						drawLeader(canvas,leaderRect);
					}
				
				}
				
			}		
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Builds the geometry if needed, then paints a white background and the grid to the
			// right of the label strip.
			if(perItemWidth < 1) initalize(getContext());
			Canvas canvas = holder.lockCanvas(null);
			if(canvas != null){
				canvas.drawColor(Color.WHITE);
				drawEcgGrid(canvas, new Rect((int)leaderWidth , 0 , getWidth() , getHeight()));
			}
			if(canvas != null)
			holder.unlockCanvasAndPost(canvas);
		}
		/**
		 * 从数据块中取出第 position 段的 50 个点 用于绘制
		 * @param block
		 * @param position
		 */
		private BinMatrix<Short> Sampling2DrawData(BinMatrix<Short> block,int position){
			// Copies columns position*50 to position*50+49 of every row; ratio 1 means no
			// decimation. Position 2 copies columns 100 to 149.
			int sampling_frequency=50;
			ratio=1f;
			int size=(int)(sampling_frequency);
			BinMatrix<Short> drawData = new BinMatrix<Short>(block.row(), size);
			for(int i=0;i<drawData.row();i++){
				for(int j=0;j<drawData.col();j++){
					short d = block.get_element(i, (int)(j*ratio)+position*size);
					drawData.set_element(i, j, d);
				}
			}
			return drawData;
		}
		/**
		 * 参数 最新采集到的 波形数据
		 * @param dataBlock
		 */
		private synchronized void drawWave(Canvas canvas,BinMatrix<Short> dataBlock,float adunit){						
			// A null block throws; UpdateThread catches and prints it.
			if (dataBlock == null) {
				throw new NullPointerException("不是波形数据");
			} else{	
				drawBlockData(canvas, dataBlock,adunit);
			}
		}

		private void leaderChange(boolean b){
			// Shows only leads 3g to 3g+2 for group g; group 2 gives V1, V2 and V3. reset then
			// clears baselines so they are re-spaced.
			if(b){			
				for(int i=0;i<leaders.length;i++){
					if(i/3==currentDisplayLeader){
						leaders[i] = true;
					}else{
						leaders[i] = false;
					}
				}
				reset();
			}
		}

		/**
		 * Requires no more rows than leaders and curPos entries (12). Each shown lead gets an
		 * equal band of the trace height with its baseline at the band centre. With ecgViewHeight
		 * 600, three leads and squares of 40, h is 100 and baselines are 180, 380 and 580.
		 */
		private synchronized void drawBlockData(Canvas canvas , BinMatrix<Short> cur_block,float adunit){
			int row = cur_block.row();
			int col = cur_block.col();
			if (baseline == null) {
				baseline = new float[row];
				firstPoint = new short[row];
				int count = 0;
				for (int i = 0; i < leaders.length; i++) {
					if (leaders[i]) {
						count++;
					}
				}
				float h = ecgViewHeight / (2.0f* count);
				count = 0;
				for (int i = 0; i < row; i++) { // 确定中轴线
					short first = cur_block.get_element(i, 0);
					// Hidden rows keep the raw first sample as y; only shown rows start on their
					// baseline.
					curPos[i] = new PointF(leaderWidth, first);
					firstPoint[i] = 0;					
					if (leaders[i]) {
						baseline[i] = perItemWidth*2 + (2* (count++) + 1) * h;
						curPos[i].y = baseline[i];
					}
				}
			}

			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			// Clears the canvas. In preview mode that is only the locked dirty rectangle.
			canvas.drawColor(Color.WHITE);
			
			Rect dirt = new Rect();
			// Preview mode erases one square plus 8 px ahead of the pen, then draws the grid over
			// just that square.
			if(currentViewPattern){

				dirt.left = (int) (curPos[0].x);
				dirt.right = (int) (curPos[0].x + (perItemWidth)*zoomX) +4+4;
				dirt.top = 0;
				dirt.bottom = getHeight();
				canvas.drawRect(dirt, paint);
				dirt.left = (int) (curPos[0].x);
				dirt.right = (int) (curPos[0].x + (perItemWidth)*zoomX);

			}else{
				
				// Record mode redraws the grid over the whole trace area.
				dirt.top = 0;
				dirt.bottom = getHeight();
				dirt.left = (int)leaderWidth;
				dirt.right = getWidth();
			}

			drawEcgGrid(canvas, dirt);
			paint.setColor(Color.BLACK);
			// Pixels per sample: one big square holds 50 samples, so squares of 40 give 0.8 px.
			float dis = perItemWidth / (50.0f);
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					float curX = curPos[i].x+ zoomX * dis; 
					float curY = 0;
					short temp = cur_block.get_element(i, j);
					// Negated because screen y grows downward. With temp 200, adunit 100 and
					// perLineWidth 8 the point is 2×80=160 px above the baseline.
					curY = -(float) (curY = (temp-firstPoint[i])
						/adunit)*perLineWidth*zoomY*10;
					curY += baseline[i];						
					// Hidden rows still advance their pen, so all rows stay in step for the wrap
					// test.
					if(leaders[i])
						canvas.drawLine(curPos[i].x, curPos[i].y, curX, curY,paint);	
					curPos[i].x = curX;
					curPos[i].y = curY;
					// At the last cached grid line the pen returns to the label strip edge, and
					// the rest of that row's slice is not drawn.
					if (Math.abs(curPos[i].x)>= lineLeft[lineLeft.length - 1]-1) {
						curPos[i].x = leaderWidth;
						break;
					}
				}
			}
		}

		private void drawWave(ECGData data) {
			// Splits the block into col/50 slices; with 125 columns that is two slices, and the
			// last 25 columns are not queued.
			synchronized (data) {
				BinMatrix<Short> cur_block =data.getData();
				if (cur_block == null) {
					throw new NullPointerException("不是波形数据");
				} else{	
					int col=cur_block.col();
					int size=(col/50);
					for(int i=0;i<size;i++){
						data.setProcessTime(System.currentTimeMillis());
						ECGDataView dataView=new ECGDataView();
						dataView.block=Sampling2DrawData(cur_block, i);
						dataView.hr = data.getNonZeroHr();
						dataView.adunit=data.getWaveData().get_adunit();
						dataView.startMeasureTime=data.getMeasureTime();
						dataView.processTime=System.currentTimeMillis();
						addBlock(dataView);
					}
				}
			}
		}



		/**
		 * Vertical line count is (width / perItemWidth)·5 with integer division first; width 960
		 * and squares of 40 give 120 lines.
		 */
		public synchronized void drawEcgGrid(Canvas canvas, Rect rect) {
			try {
				Paint paint=new Paint();
				boolean flag = false;
				int count = rect.width() / (perItemWidth) * 5;
				int left = 0;
				// The first call caches line x positions stepping from rect.left. Later calls
				// start from the cached line nearest rect.left (within 7.2 px) and reuse cached
				// positions, so partial redraws match the full grid.
				if(lineLeft == null){
					lineLeft = new float[count+1];
					flag = true;
				}
				else{
					float max = (float) 7.2;
					for(int i=0;i<lineLeft.length;i++){
						if(Math.abs((rect.left-lineLeft[i]))<Math.abs(max)){
							max = rect.left-lineLeft[i];
							left = i;
						}
					}
				}
				float lineY = rect.left;
				int j;
				for (j = left; j < left + count; j++) {
					if (flag) {
						lineLeft[j] = lineY;
					} else {
						lineY = lineLeft[j];
					}
					// Every fifth line, a big-square border, is red; the rest are pale pink.
					if (j % 5 == 0) {
						paint.setColor(Color.RED);
						canvas.drawLine(lineY, rect.top, lineY, rect.bottom, paint);
					} else {
						paint.setColor(Color.rgb(247, 200, 200));
						canvas.drawLine(lineY, rect.top, lineY, rect.bottom, paint);
					}
					lineY += perLineWidth;
				}
				// Stores the closing line, so lineLeft holds count+1 entries.
				if (flag) {
					lineLeft[j] = lineY;
				}
				if (j % 5 == 0) {
					paint.setColor(Color.RED);
					canvas.drawLine(lineY, rect.top, lineY, rect.bottom, paint);
				}else{
					paint.setColor(Color.RED);
					canvas.drawLine(lineY, rect.top, lineY, rect.bottom, paint);
				}
				// Uses float division, so a partial square still adds its whole small cells;
				// height 700 with squares of 40 gives 17.5×5 = 87 lines.
				int count1 = (int)((float) rect.height() / (perItemWidth) * ((float) 5));
				if(lineTop == null){
					lineTop = new float[count1+1];
					flag = true;
				}
				else{
					float max = (float) 7.2;
					for(int i=0;i<lineTop.length;i++){
						if(Math.abs((rect.top-lineTop[i]))<Math.abs(max)){
							max = rect.top-lineTop[i];
							left = i;
						}
					}
				}
				lineY = rect.top;
				for (j = left; j < left + count1; j++) {
					if (flag) {
						lineTop[j] = lineY;
					} else {
						lineY = lineTop[j];
					}
					if (j % 5 == 0) {
						paint.setColor(Color.RED);
						canvas.drawLine(rect.left, lineY, rect.right, lineY, paint);
					} else {
						paint.setColor(Color.rgb(247, 200, 200));
						canvas.drawLine(rect.left, lineY, rect.right, lineY, paint);
					}
					lineY += perLineWidth;
				}
				if (flag) {
					lineTop[j] = lineY;
				}
				if (j % 5 == 0) {
					paint.setColor(Color.RED);
					canvas.drawLine(rect.left, lineY, rect.right, lineY, paint);
				}else{
					paint.setColor(Color.rgb(247, 200, 200));
					canvas.drawLine(rect.left, lineY, rect.right, lineY, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {}

		public void drawLeaderOut(){
			if(!ECGUtils.judgeBooleanIs(leaderOut, false)){
				// Joins the names of flagged electrodes with commas and appends the lead-off text;
				// RA and V2 give "RA,V2" plus that text. The result is posted to the UI handler
				// because this runs on UpdateThread.
				StringBuilder builder = new StringBuilder();
				for(int i=0;i<leaderOut.length;i++){
					if(leaderOut[i]){
						builder.append(leaderNames1[i]).append(",");
					}
				}
				builder.deleteCharAt(builder.length()-1);
				builder.append(DfthMonitorApplication.getStringRes(R.string.ecg_leader_out));
				handler.obtainMessage(UPDATE_LEADER, builder.toString()).sendToTarget();
			}else{
				handler.obtainMessage(UPDATE_LEADER, "").sendToTarget();
			}

		}
		public void setLeaderOut(boolean[] booleans){
			// Copies into the fixed 10-entry array; the input must have at most 10 entries.
			for(int i=0;i<booleans.length;i++){
				this.leaderOut[i] = booleans[i];
			}
		}
		private void drawLeader(Canvas canvas,Rect dirt){
			// Does nothing until baselines exist. It fills the strip white, then centres each
			// shown lead's name on its baseline.
			if(canvas == null || baseline == null) return;
			Paint paint = new Paint();
			paint.setTextSize(perItemWidth/2.2f);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			if(dirt != null)canvas.drawRect(dirt, paint);
			
			
			paint.setColor(Color.BLACK);
			for(int i =0;i<leaders.length;i++){
				if(leaders[i]){
					String s = leaderNames[i];					
					if(baseline != null && baseline.length > i){
						paint.measureText(s);
						canvas.drawText(s, (dirt.width()/2), baseline[i], paint);
					}
				}
			}
		}
		private void drawBeat(int bpm,long startTime,long processTime){
			// Sends the heart rate and the time elapsed since the measurement began.
			handler.obtainMessage(UPDATE_BEAT,0,0,new Object[]{bpm,processTime-startTime}).sendToTarget();
		}
		
		public void updata(IModel model){
			if(model instanceof IRandomAcquisition ){
				// Only record-mode models that support random access are kept for seeking.
				acq=(FileAcquisition)model;
			}
			ECGData data=(ECGData)model.getData();
			historyData=new ECGDataView();
			historyData.block=(BinMatrix<Short>)data.getWaveData().getLastData();
			historyData.adunit=data.getWaveData().get_adunit();
			historyData.startMeasureTime=data.getMeasureTime();
			historyData.hr=data.get_hr();
			// Lets any thread request a repaint; onDraw then paints historyData.
			postInvalidate();
		}

		/**
		 * Created with the thread that builds the view, so label updates from UpdateThread run
		 * there.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg){
				int id = msg.what;
				switch (id) {
				case UPDATE_LEADER:
					String s = (String) msg.obj;
					leaderView.setText(s);
					break;
				case UPDATE_BEAT:
					Object[] os= (Object[])msg.obj;
					int hr = (Integer) os[0];
					long processTime =(Long)os[1];
					statusItemView.setBeat(hr);
					statusItemView.setRecordTime(processTime);
					break;
				default:
					break;
				}
			}			
		};
		public void getDialog(){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View v = inflater.inflate(R.layout.checkbox, null);
			LinearLayout l = (LinearLayout) v.findViewById(R.id.check);
			final CheckBoxView checkBoxView  =new CheckBoxView(getContext(), leaders);

			l.addView(checkBoxView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			Button button = (Button) v.findViewById(R.id.leader_button_confirm);
			Button button1 = (Button) v.findViewById(R.id.leader_button_cancel);
			final Dialog dialog = new Dialog(getContext(),R.style.custom_dialog_style);			
			// The dialog is 80% of the width and 50% of the height reported by the application's
			// display metrics.
			int w = DfthMonitorApplication.getHeight().widthPixels;
			int h = DfthMonitorApplication.getHeight().heightPixels;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(w*0.8),(int)(h*0.5));
			dialog.setContentView(v,layoutParams);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// At least one lead must stay selected. Confirming adopts the working array
					// and resets baselines so bands are re-spaced.
					if(MathUtils.checkBoolsIsSame(checkBoxView.copy(), false)){
						com.elnevan.patient.widget.Toast.makeText(getContext(), R.string.ecg_leader_select_at_least_one);
					}else{
						leaders = checkBoxView.copy();
						reset();
						dialog.dismiss();
					}
				}
			});
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
		}
		private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener(){

			public void onLongPress(MotionEvent e) {
				// A long press opens the lead chooser; isInter keeps the release from toggling the
				// overlays.
				isInter=true;
				getDialog();
				super.onLongPress(e);
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				isInter=true;
				if(currentViewPattern){
					return super.onScroll(e1, e2, distanceX, distanceY);
				}else{
					if(acq==null){
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
					// Record mode only. Dragging left gives a positive moveX and moves forward by
					// moveX·50/perItemWidth samples; with squares of 40, 80 px moves 100 samples.
					// The position is clamped to the range 0 to length−700, and further drags past
					// either end are ignored.
					int moveX = (int)(e1.getX() - e2.getX());
					int length = (int)acq.Length();
					int pos = (int)acq.Pos();
					if((pos < length - 700 || moveX <= 0) && (pos >0 || moveX >= 0)){
						int new_pos = (int) ((int)pos+(moveX*(50f/(float)perItemWidth)));
						if(new_pos > length - 700 )new_pos = length - 700;
						if(new_pos < 0 )new_pos = 0;
						acq.seek_to(new_pos);
					}

					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
				isInter=true;
				if(currentViewPattern){
					// Only in preview mode while measuring. A vertical fling faster than ±2 moves
					// the lead group down (+) or up (−) within 0 to 3; at a limit s is false and
					// the leads stay unchanged.
					if (blueStatus.equals(DeviceStatus.START)) {		
						if(velocityY>2||velocityY<-2){
							currentDisplayLeader = velocityY>0f?currentDisplayLeader+1:currentDisplayLeader-1;
							boolean s = true ;
							if (currentDisplayLeader <0){
								currentDisplayLeader =0;
								s = false;
							}
							else if(currentDisplayLeader>3){
								currentDisplayLeader=3;
								s = false;
							}
							currentDisplayLeader = (currentDisplayLeader >=0)?(currentDisplayLeader>3)?3:currentDisplayLeader:0;
							leaderChange(s);
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}else return super.onFling(e1, e2, velocityX, velocityY);
				}else{
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				
			}

		};
		public void onPause(){
			if(thread!=null){
				thread.pause();
			}
		}
		public void onResume(){
			// Repaints a blank grid now and unpauses the thread 200 ms later, dropping slices
			// queued meanwhile.
			reset();
			if(thread!=null){
				DelayPerformMethod.getMethod().performMethodDelayTime(200L, thread, "startDraw");
			}
		}
		public void startEcg(){
			User user=UserManager.getUserManager().getDefaultUser();
			// When the user's ecgTemp is 1, a dialog comes first, and the start event is sent only
			// if the device is not disconnected; otherwise the event is sent at once.
			if(user.getEcgTemp()==1){
				ECGDialogManager.createTempDialog(getContext(), new DialogHandleListener(){
					@Override
					public boolean onHandle(Dialog dialog){
						if(blueStatus!=DeviceStatus.DISCONNECTED){
							HandlerEvent event = new HandlerEvent("ecg_pro_measure_start", 0L, null);
							HandlerManager.getManager().sendEvent(event);

							return true;
						}else{
							com.elnevan.patient.widget.Toast.makeText(getContext(), R.string.device_no_connect);
							return false;
						}
					}
				}).show();
			}else{
				HandlerEvent event = new HandlerEvent("ecg_pro_measure_start", 0L, null);
				HandlerManager.getManager().sendEvent(event);
			}

		}
		public void startDraw(){
			reset();
			bottomControlItem.setImageView(R.drawable.ecg_stop);
			// Only one thread is created; later calls just reset the trace and show the stop icon.
			if(thread==null){
				runner=true;
				thread= new UpdateThread();
				thread.start();
			}				
		}
		
		public void endDraw(){			
			if(thread!=null){
				thread.cancel();
				thread=null;
			}
		}
		private void resetEnd(){
			// Clearing runner lets the loop finish its tick and exit. Dropping the reference lets
			// the next startDraw create a fresh thread.
			runner=false;
			clear();
			thread=null;
			if(bottomControlItem!=null){
				bottomControlItem.setImageView(R.drawable.ecg_start);
				statusItemView.reset();
			}
			reset();
		}
		public void reset(){
			// Record mode resets pens and baselines and requests onDraw. Preview mode repaints the
			// whole surface under the holder lock, clears the lead-off text, then resets pens and
			// baselines.
			if(!currentViewPattern){
				if(curPos!=null)
				{
					for(int i = 0 ; i < curPos.length ; i++){
						curPos[i] = new PointF(0 , 0);
						curPos[i].x = leaderWidth;
						curPos[i].y = 0;						
					}
					baseline=null;
				}
				postInvalidate();
			}else{
				synchronized (holder) {
					Canvas canvas=holder.lockCanvas(null);
					if(canvas != null){
						canvas.drawColor(Color.WHITE);
						drawEcgGrid(canvas, new Rect((int)leaderWidth , 0 , getWidth() , getHeight()));
						handler.obtainMessage(UPDATE_LEADER, "").sendToTarget();
					}
					if(canvas != null)
					holder.unlockCanvasAndPost(canvas);
					if(curPos!=null)
					{
						for(int i = 0 ; i < curPos.length ; i++){
							curPos[i] = new PointF(0 , 0);
							curPos[i].x = (int)leaderWidth;
							curPos[i].y = 0;						
						}
						
						baseline=null;
					}					
				}
			}						
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean b=false;
			int c=event.getAction(); 
			// The gesture detector sees every event first. DOWN returns true so later events
			// arrive. In preview mode, UP toggles the status bar, bottom bar and button unless a
			// gesture has just handled the touch.
			gestureDetector.onTouchEvent(event);
			switch(c){
			case	MotionEvent.ACTION_DOWN:
				fingerXDistance=event.getX();
				fingerYDistance=event.getY();
				b=true;
				break;
			case MotionEvent.ACTION_UP:
				if(currentViewPattern){
					if(isInter){	
						isInter=false;
						break;
					}
					fingerXDistance=event.getX()-fingerXDistance;
					fingerYDistance=event.getY()-fingerYDistance;		
					int status1 = (statusItemView.getVisibility())==View.GONE?View.VISIBLE:View.GONE;
					statusItemView.setVisibility(status1);
					status1 = (bottomControlItem.getVisibility())==View.GONE?View.VISIBLE:View.GONE;
					bottomControlItem.setVisibility(status1);
					status1 = (fullScreenButton.getVisibility())==View.GONE?View.VISIBLE:View.GONE;
					fullScreenButton.setVisibility(status1);
				}
				break;
			default:
				b=true;
				break;
			}
			return b;
		}
		
		
		
	}
	/**
	 * Receives 750 in portrait or 1250 in landscape when record mode rotates.
	 */
	public interface PosChangeListener{
		void posChange(int size);
	}
}
