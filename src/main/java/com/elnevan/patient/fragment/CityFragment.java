/*
 * Lets the user choose a city from CityInitHelper's list and saves it as the default user's city.
 * The current city id, read at construction, marks its row and sets the initial scroll. Choosing
 * the current city goes back. Another city is applied locally for a demo user, or sent as an edit
 * task whose "user_edit_ok" event writes the city name into the originating row. The listener is
 * bound in onAttach and released in onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.api.CityInfo;
import com.elnevan.patient.api.CityInitHelper;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.UserNetworkManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.widget.UserinfoItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:城市选择页面
 */
@SuppressLint("ValidFragment")
public class CityFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		UserNetworkManager.UserEventListener {
	private List<CityInfo> citys =new ArrayList<CityInfo>();
	private int orignId;
	private CityAdapter adapter;
	private UserinfoItemView view;
	private CityInfo currentInfo;

	public CityFragment(UserinfoItemView view, CityInitHelper cityInitHelper) {
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.select_city);
		this.view = view;
		// Read once, so the mark and the same-city test use the city held when the fragment was
		// created.
		orignId = UserManager.getUserManager().getDefaultUser().getUserCity();
		// Replaces the initial empty list with the helper's list, which the adapter shows in that
		// order.
		citys = cityInitHelper.getCityList();
	}

	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.city_list, null);
		ListView listview = (ListView) view.findViewById(R.id.city_list);
		listview.setOnItemClickListener(this);
		adapter = new CityAdapter(getActivity());
		adapter.setList(citys);
		listview.setAdapter(adapter);
		// Scrolls to position orignId − 1, so id 5 goes to row 4. This lands on the right city
		// only when ids start at 1 and follow list order; an id of 0 or less skips scrolling.
		if (orignId > 0) {
			listview.setSelection(orignId - 1);
		}
		return view;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CityInfo info = (CityInfo) adapter.getList().get(position);
		// Compares by city id rather than by position.
		if (info.getId() == orignId) {
			CommandManager.getInstance().back();
		} else {
			save(info);
		}
	}

	/**
	 * Clones the default user with the new city id and a fresh version time. An mId of -1 means a
	 * local demo user, updated and closed immediately; otherwise edit task type 1 is sent, and the
	 * row waits for event.
	 */
	private void save(CityInfo info) {
		// Stored so event knows which name to show after the server confirms.
		currentInfo = info;
		User olduser = UserManager.getUserManager().getDefaultUser();
		User currentUser = olduser.clone();
		currentUser.setVersionTime(System.currentTimeMillis());
		currentUser.setUserCity(info.getId());
		if(olduser.getmId()==-1){
			view.setContent(info.getCity_name());
			UserManager.getUserManager().addDemoUser(currentUser);
			CommandManager.getInstance().back();
		}else{
			UserNetworkManager.sendUserTask(1, currentUser, DfthMonitorApplication.getStringRes(R.string.user_editing), HomeActivity.class);
		}
		
	}

	private class CityAdapter extends ArrayListAdapter<CityInfo> {

		public CityAdapter(Context context) {
			super(context);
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

			CityInfo info = list.get(position);

			// Marks only the city held at construction, not a newly chosen one.
			if (info.getId() == orignId) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.INVISIBLE);
			}

			holder.text.setText(info.getCity_name());

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView view;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		UserNetworkManager.unBind(this);
	};
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserNetworkManager.bind(this);
	};

	@Override
	public void event(HandlerEvent event) {
		// currentInfo was set by save before the edit task was sent; any other event name is
		// ignored.
		if(event.getEventName().equals("user_edit_ok")){
			view.setContent(currentInfo.getCity_name());
			CommandManager.getInstance().back();
		}
	}

}
