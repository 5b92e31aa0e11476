/*
 * Static helpers around user data: turning colon-separated disease ICD codes into display names
 * and back using two parallel string-array resources, and turning habit indices into names from a
 * database list. Other helpers read and check phone numbers and pick a default avatar by sex.
 * showPopWindow, the one instance method, builds a popup list of every stored user and reports the
 * tapped user's count through a DialogSaveListener. The lazily created singleton holds no state.
 */
package com.elnevan.patient.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserUtils {

	private static UserUtils userUtils;

	private UserUtils() {

	};

	public static UserUtils getInstance() {
		if (userUtils == null) {
			userUtils = new UserUtils();
		}
		return userUtils;
	}

	// 一些有关于user 的翻译。
	public static String getNameByICD(String diseaseicd) {
		Log.e("medication", "getNameByICD=" + diseaseicd);
		String diseaseName = "";
		// Null or empty input returns "". Entry i of disease_ICD pairs with entry i of
		// disease_name, with newlines stripped from the names.
		if (diseaseicd != null && !"".equals(diseaseicd)) {
			HashMap<String, String> map = new HashMap<String, String>();
			String[] names = DfthMonitorApplication
					.getStringArrayRes(R.array.disease_name);
			String[] ICD_names = DfthMonitorApplication
					.getStringArrayRes(R.array.disease_ICD);
			for (int i = 0; i < names.length; i++) {
				map.put(ICD_names[i], names[i].replaceAll("\n", ""));
			}

			String[] diseases = diseaseicd.split(":");
			for (int i = 0; i < diseases.length; i++) {
				// The codes are joined with commas. A code missing from the map adds the text
				// "null", since concatenating a null gives that word. For example, "A:B" becomes
				// "nameA,nameB," before the trim below.
				diseaseName += map.get(diseases[i]) + ",";
			}
			if (diseaseName.contains(",")) { // 去除末尾逗号
				diseaseName = diseaseName.substring(0,
						diseaseName.length() - 1);
			}
		}

		return diseaseName;
	}

	// 一些有关于user 的翻译。
	public static String getNameByHibitICD(String hibiticd) {

		String diseaseName = "";
		// Each colon-separated part is parsed as an index into the list in the order
		// findHibitModels fills it. For example, "0:2" joins the habits at positions 0 and 2. A
		// non-numeric part throws NumberFormatException, and an index past the list end throws
		// IndexOutOfBoundsException.
		if (hibiticd != null && !"".equals(hibiticd)) {
			List<HibitModel> names = new ArrayList<HibitModel>();
			DataBaseImpl.getDatabase().findHibitModels(names);
			String[] models = hibiticd.split(":");
			for (int i = 0; i < models.length; i++) {
				diseaseName += names.get(Integer.parseInt(models[i]))
						.getHibit() + ",";
			}
			if (diseaseName.contains(",")) { // 去除末尾逗号
				diseaseName = diseaseName.substring(0,
						diseaseName.length() - 1);
			}
		}
		return diseaseName;
	}

	// 一些有关于user 的翻译。
	public static String getICDbyName(String diseaseNameStr) {
		String icd = "";
		// The reverse of getNameByICD: names map to codes with newlines stripped from both. The
		// input is split on commas without trimming, so "a, b" looks up " b". Results are joined
		// by colons, and unknown names add "null".
		if (diseaseNameStr != null && !"".equals(diseaseNameStr)) {
			HashMap<String, String> map = new HashMap<String, String>();
			String[] diseaseICd = DfthMonitorApplication
					.getStringArrayRes(R.array.disease_ICD);
			String[] diseasenames = DfthMonitorApplication
					.getStringArrayRes(R.array.disease_name);
			for (int i = 0; i < diseasenames.length; i++) {
				map.put(diseasenames[i].replaceAll("\n", ""),
						diseaseICd[i].replaceAll("\n", ""));
			}
			String[] names = diseaseNameStr.split(",");
			for (int i = 0; i < names.length; i++) {
				icd += map.get(names[i]) + ":";
			}
			if (icd.contains(":")) { // 去除末尾冒号
				icd = icd.substring(0, icd.length() - 1);
			}
		}
		return icd;
	}

	public PopupWindow showPopWindow(Context context, final int width,
			final int height, DialogManager.DialogSaveListener listener) {
		// Width comes from the argument and height wraps the list content.
		PopupWindow window = new PopupWindow(context);
		window.setFocusable(true);

		ListView listView = new ListView(context);
		// A transparent cache hint keeps the list from drawing a dark background while it scrolls.
		listView.setCacheColorHint(0x00000000);
		PopWindowListAdapter adapter = new PopWindowListAdapter(context,
				listener);
		// getAllUsers can return null, which the adapter treats as an empty list.
		List<User> listuser = UserManager.getUserManager().getAllUsers();
		adapter.setList(listuser);
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(adapter);

		window.setContentView(listView);

		window.setWidth(width);
		window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);

		window.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Consuming ACTION_OUTSIDE here dismisses the popup on any touch outside it.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return window;
	}

	class PopWindowListAdapter extends BaseAdapter {
		/**
		 * setList replaces this reference with the caller's list, so the adapter reads that list
		 * directly.
		 */
		public List<User> textarray = new ArrayList<User>();
		private DialogManager.DialogSaveListener selectListener;
		private Context context;

		public PopWindowListAdapter(Context context,
				DialogManager.DialogSaveListener listener) {
			this.context = context;
			this.selectListener = listener;
		}

		@Override
		public int getCount() {
			return textarray == null ? 0 : textarray.size();
		}

		public void setList(List<User> list) {
			this.textarray = list;
		}

		@Override
		public Object getItem(int position) {
			return textarray == null ? null : textarray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return textarray == null ? 0 : position;
		}

		class ViewHolder {
			TextView countTv;
			ImageView userPhoto;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are built in code, an 80x100 photo followed by the count text, and the holder
			// is stored as the tag so recycled rows skip this setup.
			if (convertView == null) {
				holder = new ViewHolder();
				LinearLayout contentLayout = new LinearLayout(context);
				holder.countTv = new TextView(context);
				holder.userPhoto = new ImageView(context);

				holder.countTv.setTextColor(Color.BLACK);
				holder.countTv.setGravity(Gravity.CENTER_VERTICAL);
				holder.countTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication
						.getDimen(R.dimen.item_big_font));
				contentLayout.addView(holder.userPhoto,
						80, 100);

				contentLayout.addView(holder.countTv,
						LinearLayout.LayoutParams.WRAP_CONTENT, 100);
				convertView = contentLayout;
				holder.userPhoto
						.setBackgroundResource(R.color.no_selected_color);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (textarray != null && textarray.size() > 0) {
				User user = textarray.get(position);
				holder.countTv.setText(user.getUser_count());
				Bitmap bm = null;
				// Only registered users (id not -1) get a photo decoded from their stored path. A
				// missing or undecodable file falls back to the default avatar for the current
				// user's sex.
				if (user != null && user.getmId() != -1) {
					bm = BitmapFactory.decodeFile(user
							.get_picturephoto_address());
				}
				if (bm != null)
					holder.userPhoto.setImageBitmap(bm);
				else {
					holder.userPhoto.setImageResource(UserUtils
							.getUserPhotoRes());
				}
			}

			// The listener is reattached on every bind so a recycled row reports its current
			// position's user count.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						selectListener.onSave(textarray.get(position)
								.getUser_count());
					}

				}
			});
			return convertView;
		}

	}

	public static String getPhoneNum(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phonenum = manager.getLine1Number();
		// A null line number becomes "". A number starting with "+" loses its first three
		// characters, so "+8613812345678" becomes "13812345678".
		phonenum = phonenum == null ? ""
				: phonenum.startsWith("+") == true ? phonenum.substring(3,
						phonenum.length()) : phonenum;
		return phonenum;
	}

	public static boolean isTelNum(String telnum) {
		if (telnum == null) {

			return false;

		} else {
			// 11位手机号码
			Pattern p = Pattern
					.compile("(13[0-9]|15[0-9]|18[0-9]|14[57]|17[0-9])[0-9]{8}");
			Matcher m = p.matcher(telnum);
			boolean b = m.matches();
			return b;

		}
	}

	public static int getUserPhotoRes() {
		// getDefaultUser never returns null, so this works in trial mode too. Sex 2 picks the
		// woman avatar, and every other value picks the man avatar.
		User user = UserManager.getUserManager().getDefaultUser();
		if (user.getUserSex() == 2) {
			return R.drawable.photo_woman;
		} else {
			return R.drawable.photo_man;
		}
	}
	
	
}
