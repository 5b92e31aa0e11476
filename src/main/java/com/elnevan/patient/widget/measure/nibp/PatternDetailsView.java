/*
 * A selector row. The top half shows a title, and the bottom half is split into COUNT equal
 * blocks, each labeled with the first word of an entry from a resource array chosen by view_id.
 * The block at default_id is drawn with a gradient highlight. A touch released inside a block
 * plays a key sound, asks the optional CanLiveCheckSum listener whether that block's time is
 * allowed, and selects the block if so. setDefaultId selects a block by its time value, and
 * getTime parses the selected block's number.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class PatternDetailsView extends View implements View.OnTouchListener {
	
	private int screen_width;
	private int screen_height;
	private RectF totalRect;
	private SoundPool soundPool;
	private Paint paint;
	private final static int COUNT = 3;
	private int sound_id;
	private String text;
	private int default_id;
	private static final int NONE_CLICK_COLOR = Color.GRAY;
	private static final int NONE_FOCUS = 0xffd3f0b9;
	private static final int START_TEXT_COLOR = 0xff009EC3;
	private static final int END_TEXT_COLOR = 0xff00B7EA;
	private CanLiveCheckSum listener;
	private String[] defaultStrings;
	private int view_id;
	
	/**
	 * Receives the tapped block's parsed time and this view's view_id. Returning false keeps the
	 * current selection; with no listener set, every tap is accepted.
	 */
	interface CanLiveCheckSum{
		boolean checkSum(int time, int view_id);
	}
	
	/**
	 * When false, the row is drawn gray and taps are ignored.
	 */
	private boolean isEdited = true;
	
	public PatternDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxListView);
		// The title comes from attribute index 0. view_id keeps the value read last, from index 2,
		// and it selects the label array.
		text = array.getString(0);
		view_id = array.getInt(4, 0);
		view_id = array.getInt(2, 0);
	}

	public PatternDetailsView(Context context) {
		super(context);
		text = "";
	}

	private void initalize(){
		soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		sound_id = soundPool.load(getContext(), R.raw.keypress_standard, 1);
		paint = new Paint();
		paint.setAntiAlias(true);
		screen_width = getWidth();
		screen_height = getHeight();	
		
		setOnTouchListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A zero width means initalize has not run. It runs here because getWidth only returns the
		// real size after layout.
		if(screen_width == 0){
			initalize();
		}	

		drawTextTitle(canvas);
		
		if(totalRect == null){
			totalRect = new RectF();
			totalRect.left = 0;
			totalRect.right = screen_width;
			// The blocks fill the lower half. For a 300x100 view, totalRect spans y 50 to 100 and
			// each block is 100 px wide.
			totalRect.top = screen_height / 2;
			totalRect.bottom = screen_height;
			
		}
		
		int every_block = screen_width / COUNT;
		paint.setColor(isEdited ? NONE_FOCUS : NONE_CLICK_COLOR);
		canvas.drawRoundRect(totalRect, 0, 0, paint);
		paint.setColor(Color.BLACK);
		// 画分割线
		for(int i=0; i<COUNT - 1; i++){  
			canvas.drawLine((i+1) * every_block, 
					totalRect.top, 
					(i+1) * every_block, 
					totalRect.bottom, 
					paint);
		} 
		
		drawText(canvas);
		drawFocus(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * 画当前选中的按钮
	 * @param canvas
	 */
	private void drawFocus(Canvas canvas){
		int every_block = screen_width / COUNT;
		
		// Saves the paint's color and shader, draws the selected block with a gradient, then
		// restores both so the base paint is unchanged for the next draw.
		int color = paint.getColor();
		Path path = new Path();
		if(default_id == 0){
			float[] array = {
					0, 0,
					0, 0,
					0, 0,
					0 ,0
			};
			path.addRoundRect(new RectF(default_id * every_block, 
					totalRect.top, 
					(default_id + 1) * every_block, 
					totalRect.bottom), array, Path.Direction.CW);
		}else if(default_id < 5){
			float[] array = {
					0, 0, 
					0, 0, 
					0, 0, 
					0, 0
			};
			path.addRoundRect(new RectF(default_id * every_block, 
					totalRect.top, 
					(default_id + 1) * every_block, 
					totalRect.bottom), array, Path.Direction.CW);
		}else{
			float[] array = {
					0, 0, 
					0, 0, 
					0, 0, 
					0, 0
			};
			path.addRoundRect(new RectF(default_id * every_block, 
					totalRect.top, 
					(default_id + 1) * every_block, 
					totalRect.bottom), array, Path.Direction.CW);
		}
		
		Shader shader = paint.getShader();
		Rect rect = new Rect(default_id  * every_block,
				(int)totalRect.top,
				(default_id + 1) * every_block,
				(int)totalRect.bottom);
		Shader tempShader = new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, 
				new int[]{START_TEXT_COLOR, END_TEXT_COLOR}, 
				null,
				Shader.TileMode.MIRROR);
		Matrix matrix = new Matrix();
		matrix.preRotate(90);
		tempShader.setLocalMatrix(matrix);
		paint.setShader(tempShader);
		canvas.drawPath(path, paint);
		paint.setShader(shader);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimension(R.dimen.pattern_details_text));
		
		// Only the first space-separated word is shown. The values 480 and 960 are replaced by the
		// no-action label and 0 by the no-alarm label, as in drawText.
		String defaultString = getString(default_id).split(" ")[0];
		if(defaultString.equals("480") || "960".equals(defaultString)){
			defaultString = DfthMonitorApplication.getStringRes(R.string.measure_plan_do_nothing);
		}
		
		if(defaultString.equals("0")){
			defaultString = DfthMonitorApplication.getStringRes(R.string.measure_plan_do_alarm_nothing);
		}
		
		int width = getTextWidth(paint, defaultString);
		canvas.drawText(defaultString,
				default_id * every_block + 0.5f * (every_block) - 0.5f * width,
				3 * (screen_height / 4) + 15,
				paint);
		paint.setColor(color);
	}
	
	/**
	 * 画巡航页面的标题
	 * @param canvas
	 */
	private void drawTextTitle(Canvas canvas) {
		paint.setColor(Color.BLACK);
		float size = paint.getTextSize();
		paint.setTextSize(getResources().getDimension(R.dimen.pattern_details_title));
		// The baseline is a quarter of the height plus half the title size, which roughly centers
		// the title in the top half. The previous text size is restored afterward.
		canvas.drawText(text, 0, screen_height / 4 + paint.getTextSize() / 2f, paint);
		paint.setTextSize(size);
	}
	
	/**
	 * 画巡航具体数值
	 * @param canvas
	 */
	private void drawText(Canvas canvas){
		int every_block = screen_width / COUNT;
		float size = paint.getTextSize();
		paint.setTextSize(getResources().getDimension(R.dimen.pattern_details_text));
		for(int i=0; i<COUNT; i++){
			String string = getString(i).split(" ")[0];
			if(string.equals("480") || "960".equals(string)){
				string = DfthMonitorApplication.getStringRes(R.string.measure_plan_do_nothing);
			}
			
			if(string.equals("0")){
				string = DfthMonitorApplication.getStringRes(R.string.measure_plan_do_alarm_nothing);
			}
			int width = getTextWidth(paint, string);
			// 选中项的文字由drawFocus绘制
			if(i != default_id){
				canvas.drawText(string, 
						i * every_block + every_block * 0.5f - width * 0.5f, 
						3 * (screen_height / 4) + 15, 
						paint);
			}
		}
		paint.setTextSize(size);
	}

	// 得到设置界面的所有时间数组
	private String getString(int position){
		// Loads the array on first use. Later calls reuse defaultStrings even if view_id changes.
		initalizeStrings();
		return defaultStrings[position];
	}
	
	// 初始化时间数组
	private void initalizeStrings() {
		int between_id = 0;
		// view_id 0, 1 and 2 map to the day, night and alarm arrays. Any other value uses the
		// delay array.
		if(view_id == 0){
			between_id = R.array.day_between;
		}else if(view_id == 1){
			between_id = R.array.night_between;
		}else if(view_id == 2){
			between_id = R.array.alarm_between;
		}else {
			between_id = R.array.delay_between;
		}
		if(defaultStrings == null){
			defaultStrings = getContext().getResources()
					.getStringArray(between_id);
		}
	}
	
	/**
	 * 获取指定字符串的宽
	 * @param paint 画笔
	 * @param str 字符串
	 */
	public static int getTextWidth(Paint paint, String str) {
		// Sums the per-character widths, truncating to int after each addition. The result can
		// therefore fall a few pixels short of the exact total, and null or empty text gives 0.
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < widths.length; j++) {
				iRet = (int) (iRet + widths[j]);
			}
		}
		return iRet;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Selection happens when the finger lifts. Returning true consumes the whole gesture.
		if(event.getAction() == MotionEvent.ACTION_UP){
			checkRectClickEvent(event.getX(), event.getY());
		}
		return true;
	}

	private void checkRectClickEvent(float x, float y){
		if(!isEdited){
			return ;
		}
		// First rejects points outside the lower half, then searches the blocks. The edges are
		// inclusive, so a touch exactly on a divider matches both neighbouring blocks in turn.
		Rect rect = new Rect(0, (int)totalRect.top, (int)totalRect.right, (int)totalRect.bottom);
		if(isInnerRect(rect, x, y)){
			int every_block = screen_width / COUNT;
			for(int i=0; i<COUNT; i++){
				Rect temp = new Rect(i * every_block,
						(int)totalRect.top,
						(i + 1) * every_block,
						(int)totalRect.bottom);
				if(isInnerRect(temp, x, y)){
					AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
					// The sound plays on every block hit, before the listener is asked and whether
					// or not the selection changes.
					int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					soundPool.play(sound_id,
							volume, 
							volume, 
							0, 
							0, 
							1);
					boolean checkSum = true;
					if(listener != null){
						checkSum = listener.checkSum(getTime(i), view_id);
					}
					// The selection changes and redraws only when the tapped block differs from
					// the current one and the listener, if any, accepted it.
					if(i != default_id && checkSum){
						default_id = i;
						postInvalidate();
					}
				}
			}
		}
	}
	
	private boolean isInnerRect(Rect rect, float x, float y){
		return x >= rect.left
				&& x <= rect.right
				&& y >= rect.top 
				&& y <= rect.bottom;
	}
	
	public void setDefaultId(int time){
		if(defaultStrings == null){
			initalizeStrings();
		}
		// Compares time with the leading number of each entry and selects the first match; with no
		// match, default_id stays as it was. Every entry's first word must parse as an integer.
		for(int i=0; i<defaultStrings.length; i++){
			String string = defaultStrings[i].split(" ")[0];
			int time_default = Integer.parseInt(string);
			if(time_default == time){
				default_id = i;
				postInvalidate();
				break;
			}
		}
	}
	
	public int getTime() {
		// Parses the leading number of the selected entry. defaultStrings must already have been
		// loaded by a draw or by setDefaultId.
		String string = defaultStrings[default_id].split(" ")[0];
		return Integer.parseInt(string);
	}
	
	public int getTime(int id) {
		String string = defaultStrings[id].split(" ")[0];
		return Integer.parseInt(string);
	}
	
	public void setListener(CanLiveCheckSum listener) {
		this.listener = listener;
	}
	
	public void setEdited(boolean isEdited){
		// Redraws so the background switches between the focus color and gray.
		this.isEdited = isEdited;
		postInvalidate();
	}
}
