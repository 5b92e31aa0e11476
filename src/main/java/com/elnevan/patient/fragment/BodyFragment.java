/*
 * Lets the user pick a height or weight from a list and saves it to the default user. The
 * constructor chooses the range, unit and title from the id of the UserinfoItemView that opened
 * it, and remembers that row's text so the current value can be marked and scrolled to. Picking
 * the same value goes back. Picking another value clones the user and either stores it locally or
 * sends an edit task, then waits for "user_edit_ok" before updating the row. The listener is bound
 * in onAttach and unbound in onDestroy.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.UserinfoItemView;

/**
 * @Description:身高、体重选择界面
 */
@SuppressLint("ValidFragment")
public class BodyFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		UserNetworkManager.UserEventListener {
	private int[] datas;
	private BodyAdapter adapter;
	private String orignContent;
	private UserinfoItemView view;
	private int currentId;
	private String unit;

	/**
	 * Leaves datas, view and orignContent unset; the list and the save logic depend on the fields
	 * the constructor below fills.
	 */
	public BodyFragment() {

	}

	@SuppressLint("ValidFragment")
	public BodyFragment(UserinfoItemView view) {
		mStatus = 4294967312L;
		// Height covers 120 to 210 (91 values, i + 120); any other view id is treated as weight,
		// covering 30 to 120.
		if (view.getId() == R.id.user_info_height) {
			mName = DfthMonitorApplication
					.getStringRes(R.string.select_height);
			unit = DfthMonitorApplication.getStringRes(R.string.cm_unit);
			datas = new int[91];
			for (int i = 0; i < datas.length; i++) {
				datas[i] = i + 120;
			}
		} else {
			mName = DfthMonitorApplication
					.getStringRes(R.string.select_weight);
			unit = DfthMonitorApplication.getStringRes(R.string.kg_unit);
			datas = new int[91];
			for (int i = 0; i < datas.length; i++) {
				datas[i] = i + 30;
			}
		}
		mName += unit;
		orignContent = view.getContent();
		this.view = view;
	}

	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.city_list, null);
		ListView listview = (ListView) view.findViewById(R.id.city_list);
		listview.setOnItemClickListener(this);
		adapter = new BodyAdapter(getActivity());
		adapter.setDatas(datas);
		listview.setAdapter(adapter);
		// Scrolls to the current value; if the row text is not a number in range, contains gives
		// -1 and no scrolling happens.
		int po = contains(orignContent);
		if (po != -1) {
			listview.setSelection(po);
		}
		return view;
	}

	/**
	 * Maps a value string to its index in datas. For height, "175" gives 55 (175 − 120). A parse
	 * failure, including null, is swallowed and yields -1, as does a number outside the range.
	 */
	private int contains(String content) {
		try {
			int d = Integer.parseInt(content);
			for (int i = 0; i < datas.length; i++) {
				if (datas[i] == d) {
					return i;
				}
			}
		} catch (Exception e) {

		}
		return -1;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int info = adapter.getDatas()[position];
		// Compares positions with the original, so picking the value already shown leaves the user
		// untouched.
		if (position == contains(orignContent)) {
			CommandManager.getInstance().back();
		} else {
			save(info);
		}
	}

	private void save(int info) {

		// Kept so event can write the sent value into the row once the server confirms.
		currentId = info;
		User olduser = UserManager.getUserManager().getDefaultUser();
		// Edits a clone, so the stored default user changes only through addDemoUser or the server
		// edit.
		User currentUser = olduser.clone();
		currentUser.setVersionTime(System.currentTimeMillis());
		if (this.view.getId() == R.id.user_info_height) {
			currentUser.setUserHeight(info);
		} else {
			currentUser.setUserWeight(info);
		}
		// An mId of -1 marks a user with no server record, and the change is applied locally at
		// once. Otherwise edit task type 1 is sent with an in-progress message, and the row
		// updates only when event sees user_edit_ok.
		if (olduser.getmId() == -1) {
			view.setContent(info + "");
			UserManager.getUserManager().addDemoUser(currentUser);
			CommandManager.getInstance().back();
		} else {
			UserNetworkManager.sendUserTask(1, currentUser,
					DfthMonitorApplication.getStringRes(R.string.user_editing),
					HomeActivity.class);
		}

	}

	private class BodyAdapter extends BaseAdapter {

		private int[] datas;

		public BodyAdapter(Context context) {
		}

		public int[] getDatas() {
			return datas;
		}

		public void setDatas(int[] datas) {
			this.datas = datas;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.city_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.city_item_text);

				holder.view = (ImageView) convertView
						.findViewById(R.id.city_image_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			int info = datas[position];

			// contains re-parses orignContent for every row drawn, so the mark stays on the
			// original value, not on a new pick.
			if (position == contains(orignContent)) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.INVISIBLE);
			}
			holder.text.setText(info + "");

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView view;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		UserNetworkManager.unBind(this);
	}

	/**
	 * Bound here and unbound in onDestroy, so edit results reach event only between those two
	 * calls.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserNetworkManager.bind(this);
	}

	@Override
	public void event(HandlerEvent event) {
		// Other event names are ignored, so without user_edit_ok the row and the screen stay as
		// they are.
		if (event.getEventName().equals("user_edit_ok")) {
			view.setContent(currentId + "");
			CommandManager.getInstance().back();
		}
	}
}
