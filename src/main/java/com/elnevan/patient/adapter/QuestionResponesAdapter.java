/*
 * Binds question-and-answer messages into list rows, putting messages of user type 2 or 3 in the
 * left-hand "other" bubble and all others in the right-hand "me" bubble, each showing text, an
 * image attachment or a voice clip. getView fills a cached ViewHolder and picks the bubble. For
 * voice messages it asks VoiceDisplayUtils for a state, which setVoiceStatus turns into bubble
 * text and a duration label. The adapter registers itself as the download listener, so when a clip
 * finishes, onComplete finds the visible row holding that message and rebinds only that row.
 * Long-pressing a text bubble opens a small copy popup placed by createMedicationPopDialog.
 */
package com.elnevan.patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.api.TextFunction;
import com.elnevan.patient.api.UploadUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.fragment.ImageGalleryFragment;
import com.elnevan.patient.voice.VoiceDisplayUtils;
import com.elnevan.patient.voice.VoiceUtils;
import com.elnevan.patient.widget.medication.MedicationPlan;

import java.io.File;

import org.apache.http.cookie.Cookie;

@SuppressLint("SimpleDateFormat")
public class QuestionResponesAdapter  extends ArrayListAdapter<QuestionMessageModel> implements VoiceDisplayUtils.VoiceDownloadListener
{

	/**
	 * The list this adapter feeds; onComplete scans its visible children to refresh a single row.
	 */
	private ListView mListView;
	/**
	 * The ListView passed here must be the one this adapter is set on, because onComplete rebinds
	 * rows by reading its children's tags.
	 */
	public QuestionResponesAdapter(Context context,ListView liewView)
	{
		super(context);
		mListView = liewView;
	}
	
	@Override
	public void onComplete(QuestionMessageModel data)
	{
		
		// indexOf finds the first element equal to data, and that index is passed to getView for
		// the matched row.
		int position = list.indexOf(data);
		
		// Only rows currently on screen are checked; if the message's row is scrolled away nothing
		// is redrawn, and getView binds the current state when it returns.
		for(int i=0;i<mListView.getChildCount();i++){
			
			View view = mListView.getChildAt(i);
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			
			QuestionMessageModel tempdata =null;
			if(viewHolder !=null){
				tempdata = viewHolder.mData;
				
				// Rows match by message id rather than object identity, so a reloaded copy of the
				// same message still finds its row.
				if(tempdata.getmMessageId() == data.getmMessageId()){
					// Passing the existing child as convertView rebinds it in place, updating the
					// voice text without redrawing the whole list.
					getView(position, view,mListView);
					
					break;
				}
			}
		}
		
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		final QuestionMessageModel data = getItem(position);
		final int type  = data.getUserType();
		LayoutInflater inflater = LayoutInflater.from(context);
		final ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; the holder caches the lookups
		// so later binds skip findViewById.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.message_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mMeContent = (TextView) convertView.findViewById(R.id.respone_item_content_me);
			viewHolder.mMePhoto = (ImageView) convertView.findViewById(R.id.respone_item_photo_me);
			viewHolder.mMeLayout = convertView.findViewById(R.id.message_me);
			viewHolder.mMeIconLayout = convertView.findViewById(R.id.message_icon_layout);
			viewHolder.mMeIcon = (ImageView) convertView.findViewById(R.id.message_me_icon);
			viewHolder.mMeVoiceText = (TextView) convertView.findViewById(R.id.respone_item_content_me_voice);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.respone_item_time_me);
			viewHolder.mOtherLayout = convertView.findViewById(R.id.message_other);
			viewHolder.mOtherPhoto = (ImageView) convertView.findViewById(R.id.respone_item_photo_other);
			viewHolder.mOtherContent = (TextView) convertView.findViewById(R.id.respone_item_content_other);
			viewHolder.mOtherVoiceText = (TextView) convertView.findViewById(R.id.respone_item_content_other_voice);
			convertView.setTag(viewHolder);
			
		}
		else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(type == 2 || type == 3){
			viewHolder.mMeLayout.setVisibility(View.GONE);
			viewHolder.mOtherLayout.setVisibility(View.VISIBLE);
			Cookie cookie = null;
			// The first cookie from the shared HTTP connection's store is sent with the image
			// request; it stays null when there is no manager, no store, or an empty store.
			HttpConnectManager connectManager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle().getConnectManager();
			if (connectManager != null && connectManager.getCookieStore() != null) {
				if (connectManager.getCookieStore().getCookies().size() == 0) {
					cookie = null;
				} else
					cookie = connectManager.getCookieStore().getCookies().get(0);
			}
			
			// Type 3 loads a remote head picture with a fallback drawable, while type 2 always
			// shows a fixed local picture.
			if(type == 3){
				DisplayUtils.displayNetWorkImageHaveCache(viewHolder.mOtherPhoto,
						data.getmOtherHeadPicture(), cookie,R.drawable.doctor_photo);
			}else{
				DisplayUtils.displayHaveCacheResImage(viewHolder.mOtherPhoto, R.drawable.doctor_self);
			}
			// Reset because a recycled row may still show a duration label from an earlier voice
			// message.
			viewHolder.mOtherVoiceText.setVisibility(View.GONE);
			
			viewHolder.mOtherContent.setTextColor(Color.BLACK);
			
			if(data.getmAttchmentType() == 2){
				// When binding reports state 2, playVoice is called at once with false and its
				// returned state replaces the label.
				int state = VoiceDisplayUtils.displayVoice(data,this);
				setVoiceStatus(Color.BLACK,state, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
				if(2 == state){
					
					state = VoiceDisplayUtils.playVoice(false, data,this);
					setVoiceStatus(Color.BLACK, state, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
				}
			}else{
				// Only the left-hand text gets phone links; right-hand text is set plainly.
				setLink(viewHolder.mOtherContent,data.getMessage());
			}
			
		}
		else{
			// All right-hand sub-views are reset first so a recycled row keeps no attachment icon
			// or voice label from its previous message.
			viewHolder.mMeContent.setTextColor(Color.WHITE);
			viewHolder.mMeLayout.setVisibility(View.VISIBLE);
			viewHolder.mOtherLayout.setVisibility(View.GONE);
			viewHolder.mMeIconLayout.setVisibility(View.GONE);
			viewHolder.mMeVoiceText.setVisibility(View.GONE);
			viewHolder.mMeContent.setText(data.getMessage()!= null? data.getMessage() : "");
			
			// Every right-hand row loads the default user's photo, scaled to 200 by 200.
			BitmapCache.getCache().loadBitmap(UserManager.getUserManager()
					.getDefaultUser().get_picturephoto_address(), viewHolder.mMePhoto, 200, 200);
			if(data.getmAttchmentType() == 2){
				
				int state = VoiceDisplayUtils.displayVoice(data,this);
				setVoiceStatus(Color.WHITE,state, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
				if(2 == state){
					
					state = VoiceDisplayUtils.playVoice(false, data,this);
					setVoiceStatus(Color.WHITE, state, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
				}
				
			}else{
				
				// A null or empty attachment URI shows no icon; otherwise the image path is
				// UploadUtils.ADVICE_ICON followed by the URI.
				if(data.getmAttchmentUri() != null && !"".equals(data.getmAttchmentUri())){
					viewHolder.mMeIconLayout.setVisibility(View.VISIBLE);
					Cookie cookie = null;
					HttpConnectManager connectManager = SendTaskManager.getInstance(null).getFactory().getHttpTaskTypeHandle().getConnectManager();
					if (connectManager != null && connectManager.getCookieStore() != null) {
						if (connectManager.getCookieStore().getCookies().size() == 0) {
							cookie = null;
						} else
							cookie = connectManager.getCookieStore().getCookies().get(0);
					}
					DisplayUtils.displayNetWorkImageHaveCache(viewHolder.mMeIcon,
							UploadUtils.ADVICE_ICON+data.getmAttchmentUri(), cookie);
					
				}
			}
			
		}
		
		// Both values become whole days since the epoch in UTC; for example, 90,000,000 ms divided
		// by 86,400,000 gives day 1. Equal days show only HH:mm, and other days add the date.
		long currtime = System.currentTimeMillis()/1000/60/60/24;
		long showtime = data.getTime()/1000/60/60/24;
		if(currtime == showtime){
			viewHolder.mTime.setText(MathUtils.getStrTimeByLong(data.getTime(), "HH:mm"));
		}
		else{
			viewHolder.mTime.setText(MathUtils.getStrTimeByLong(data.getTime(), "yyyy/MM/dd  HH:mm"));
		}
		// Listeners are set on every bind, replacing those of the row's previous message so that
		// taps act on the current data.
		viewHolder.mMeContent.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A tap acts only on voice attachments; it calls displayVoice with true and the
				// playVoice overload without the boolean, unlike the bind path.
				if(data.getmAttchmentType() == 2){
					int state = VoiceDisplayUtils.displayVoice(true,data,QuestionResponesAdapter.this);
					setVoiceStatus(Color.WHITE,state, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
					if(2 == state){
						
						state = VoiceDisplayUtils.playVoice(data,QuestionResponesAdapter.this);
						setVoiceStatus(Color.WHITE, state, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
					}
				}
			}
		});
		viewHolder.mOtherContent.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(data.getmAttchmentType() == 2){
					
					// Mirrors the right-hand tap, but with black text to match the colour getView
					// set for this bubble.
					int state = VoiceDisplayUtils.displayVoice(true,data,QuestionResponesAdapter.this);
					setVoiceStatus(Color.BLACK,state, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
					if(2 == state){
						
						state = VoiceDisplayUtils.playVoice(data,QuestionResponesAdapter.this);
						setVoiceStatus(Color.BLACK, state, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
					}
				}
			}
		});
		viewHolder.mMeContent.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				// Re-reads the item at the position captured at bind time; the popup appears only
				// for non-empty text.
				QuestionMessageModel data =  getItem(position);
				if(data.getMessage() != null && !"".equals(data.getMessage())){
					
					createMedicationPopDialog(position, v, new MedicationPlan.PopListener()
					{
						
						@Override
						public void onEditor(int position)
						{
							QuestionMessageModel data =  getItem(position);
							// The popup's single action copies this message's text through
							// TextFunction.
							TextFunction.copyText(context, data.getMessage());
						}
						
						@Override
						public void onDelete(int position)
						{
							
						}
					});
				}
				
				return false;
			}
		});
		
		viewHolder.mOtherContent.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				QuestionMessageModel data =  getItem(position);
				if(data.getMessage() != null && !"".equals(data.getMessage())){
					
					createMedicationPopDialog(position, v, new MedicationPlan.PopListener()
					{
						
						@Override
						public void onEditor(int position)
						{
							QuestionMessageModel data =  getItem(position);
							TextFunction.copyText(context, data.getMessage());
						}
						
						@Override
						public void onDelete(int position)
						{
							
						}
					});
					
				}
				
				return false;
			}
		});
		
		
		viewHolder.mMeIconLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opens the full image in a gallery fragment inside content_frame; the cast
				// requires the adapter's context to be a HomeActivity.
				ImageGalleryFragment fragment = new ImageGalleryFragment(UploadUtils.ADVICE_ICON+data.getmAttchmentUri());
				FragmentCommand cmd = new FragmentCommand((HomeActivity) context, fragment, R.id.content_frame);
				CommandManager.getInstance().go(cmd);
				
			}
		});
		// Stored last so that onComplete can match this row to its message.
		viewHolder.mData = data;
		convertView.setOnClickListener(null);
		return convertView;
	}
	
	/**
	 * Maps a voice state to the bubble text. States 0 and 2 show the downloading text in a
	 * transparent colour, 1 shows it visibly, 5 shows the playing text and 4 the failure text; any
	 * other value leaves the views unchanged.
	 */
	private void setVoiceStatus(int textColor,int state,QuestionMessageModel data,TextView contentView,TextView voiceTextView){
		
		if(state == 0){
			contentView.setText(R.string.s_voice_downloading);
			contentView.setTextColor(Color.TRANSPARENT);
		}else if(state == 1){
			
			contentView.setText(R.string.s_voice_downloading);
			contentView.setTextColor(textColor);
		}
		else if(2 == state){//下载成功,返回参数为播放状态
			
			contentView.setText(R.string.s_voice_downloading);
			contentView.setTextColor(Color.TRANSPARENT);
			
			// For state 2, the label shows the clip length read from the local file for the
			// attachment URI, formatted through s_voice_second.
			File file = VoiceDisplayUtils.getFileByVoiceUrl(data.getmAttchmentUri());
			voiceTextView.setVisibility(View.VISIBLE);
			voiceTextView.setText(DfthMonitorApplication.getStringRes(R.string.s_voice_second, VoiceUtils.getVoiceLength(file)));
			
		}
		else if(state == 5){
			contentView.setText(R.string.s_voice_playing);
			contentView.setTextColor(textColor);
		}
		else if(4 == state){
			contentView.setText(R.string.s_voice_download_failed);
			contentView.setTextColor(textColor);
		}
	}
	

	/**
	 * Builds a one-item copy popup next to the pressed view; tapping it calls listener.onEditor
	 * with the row position and then dismisses the popup.
	 */
	private void createMedicationPopDialog(final int position, View view,
			final MedicationPlan.PopListener listener)
	{
		int[] location = getLocation(view);
		
		TextView layout = new TextView(context);
		final PopupWindow popupWindow = new PopupWindow(layout);
		// A background drawable is set so that, together with outside-touchable, touches outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		layout.setBackgroundResource(R.drawable.selector_pop_bg);
		layout.setTextSize(15);
		layout.setGravity(Gravity.CENTER);
		layout.setTextColor(Color.BLACK);
		layout.setText(DfthMonitorApplication.getStringRes(R.string.copy));
		
		// For example, a view 300 px wide at screen x 100, with a 60 dp popup at density 2 (120
		// px), gives x = 150 + 100 - 60 = 190; y is the view's top minus the 60 px popup height.
		int left = view.getWidth();
		
		popupWindow.setHeight(DisplayUtils.dip2px(context, 30));
		popupWindow.setWidth(DisplayUtils.dip2px(context, 60));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		layout.setGravity(Gravity.CENTER);
		// centred horizontally above the pressed view
		popupWindow.showAtLocation(view.getRootView(), Gravity.START
				| Gravity.TOP, left / 2 + location[0] - popupWindow.getWidth()
				/ 2, location[1] - popupWindow.getHeight());
		
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onEditor(position);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Returns the view's top-left corner in screen coordinates, as showAtLocation expects with
	 * START|TOP gravity.
	 */
	private int[] getLocation(View textview)
	{
		int[] location = new int[2];
		textview.getLocationOnScreen(location);
		return location;
	}
	
	private void setLink(TextView view , String t){
		
		// Makes the first "400" sequence tappable as a tel: link, but only when the 10 characters
		// starting there are numeric. When the text ends within 10 characters, or the check fails,
		// the plain text is shown via the catch. A null message is shown as empty text.
		if(t != null && t.contains("400")){
			try {
				// For example, "call 4001234567 now" finds "400" at index 5, takes "4001234567" as
				// the number and links characters 5 to 15.
				int voiceStart = t.indexOf("400");
				
				String temp = t.substring(voiceStart, voiceStart+10);
				
				if(!MathUtils.isNumber(temp)){
					throw new Exception();
				}
				SpannableString span = new SpannableString(t);

				span.setSpan(new URLSpan("tel:"+temp), voiceStart, voiceStart+10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				view.setText(span);
				// Without LinkMovementMethod the URLSpan would not respond to taps.
				view.setMovementMethod(LinkMovementMethod.getInstance());
			}catch (Exception e) {
				
				view.setText(t);
			}
		}
		else{
			view.setText(t);
		}
	}
	
	/**
	 * Holds a row's cached sub-views plus the message last bound to it, and is stored as the row's
	 * tag.
	 */
	private class ViewHolder{
		QuestionMessageModel mData;
		TextView mMeContent;
		ImageView mMePhoto;
		View mMeLayout;
		View mMeIconLayout;
		ImageView mMeIcon;
		TextView mMeVoiceText;
		TextView mOtherContent;
		TextView mOtherVoiceText;
		ImageView mOtherPhoto;
		View mOtherLayout;
		TextView mTime;
	}
	

}
