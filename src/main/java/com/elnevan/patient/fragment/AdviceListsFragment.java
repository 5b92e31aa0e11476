/*
 * Shows older suggestions from SuggestionCache in a list that refreshes at the top and loads more
 * at the bottom. Both actions send task 41 through SendTaskManager with a time value and 1 as
 * parameters. Each result or failure event ends both spinners through updateFragmentView; only
 * "suggestion_change" reloads the list from the cache. The constructor registers five event names
 * and onDestroy removes them.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;
import com.elnevan.patient.widget.AdviceItemView;
import com.elnevan.patient.widget.AdviceListView;
import com.elnevan.patient.widget.PullToRefreshListView;
import com.elnevan.patient.widget.Toast;

import java.util.Date;
import java.util.List;

@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class AdviceListsFragment extends BaseFragment implements
		NotifyInterface, PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnRefreshFooterListener {

	public final static String adviceListKey = "AdviceListsFragment";
	public final static String adviceListScrollToTopKey = "AdviceListScrollToTopKey";

	private AdviceListView mListView;

	private List<Suggestion> mSuggestion;

	private AdviceAdapter mAdapter;

	public AdviceListsFragment() {
		mStatus = 4294967312l;
		mName = DfthMonitorApplication
				.getStringRes(R.string.f_advice_lists);
		// Loaded in the constructor so that init can bind data before any request returns.
		mSuggestion = SuggestionCache.getCache().getOldSuggestion();
		HandlerManager.getManager().addEventListener(this,
				"network_error");
		HandlerManager.getManager().addEventListener(this,
				"suggestion_old");
		HandlerManager.getManager().addEventListener(this,
				"suggestion_change");
        HandlerManager.getManager().addEventListener(this,
                "suggestion_old_failed");
        HandlerManager.getManager().addEventListener(this,
                "connect_server_failed");
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.advice_old, null);
		mListView = ((AdviceListView) v
				.findViewById(R.id.question_respone_list_view));
		init();
		return v;
	}

	public void init() {
		mAdapter = new AdviceAdapter(getActivity());
		mAdapter.setList(mSuggestion);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnRefreshFooterListener(this);
		mListView.performRefresh();
	}

	@Override
	public void updateFragmentView() {
		// Ends both the top and bottom indicators whichever one started the request, because the
		// result events do not say which one did.
		mListView.onRefreshComplete();
		mListView.onRefreshFooterComplete();
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();
		if (eventName.equals("suggestion_old")) {
			updateFragmentView();
		} else if (eventName.equals("network_error")) {
			Toast.makeText(getActivity(), R.string.no_network);
			updateFragmentView();
		} else if (eventName.equals("suggestion_change")) {
			mSuggestion = SuggestionCache.getCache().getOldSuggestion();
			if (mAdapter != null) {
				mAdapter.setList(mSuggestion);
				mAdapter.notifyDataSetInvalidated();
			}
		} else if (eventName.equals("suggestion_old_failed")) {
			updateFragmentView();
		} else if (eventName.equals("connect_server_failed")) {
			// The event data is the name of the failed request. Only a "get_recovery_list" failure
			// ends the spinners here; failures of other requests are ignored.
			String url = (String)event.getData();
			if (url.equals("get_recovery_list")){
				updateFragmentView();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerManager.getManager().removeListener(this,
				"network_error");
		HandlerManager.getManager().removeListener(this,
				"suggestion_old");
		HandlerManager.getManager().removeListener(this,
				"suggestion_change");
        HandlerManager.getManager().removeListener(this,
                "suggestion_old_failed");
        HandlerManager.getManager().removeListener(this,
                "connect_server_failed");
	}

	@Override
	public void onRefresh() {
		// The top refresh sends now plus one day. For example, a time of t ms sends t +
		// 86,400,000. The product 86,400,000 fits in an int, so it cannot overflow before being
		// widened to long.
		long time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
		// time is boxed as a Long and 1 as an Integer in the parameter array.
		Object[] params = {time,1};
		SendTaskManager.getInstance(getActivity()).sendTask(
				41, params);
	}

	@Override
	public void onRefreshFooter() {
		// Load-more uses the finish date of the last suggestion in the list as the time parameter.
		// If parsing fails, minId stays 0, which is the same value the empty-list branch sends.
		if (mSuggestion.size() > 0) {
			Suggestion suggestion = mSuggestion.get(mSuggestion.size() - 1);
			long minId = 0;
			Date finishDate;
			try {
				finishDate = TimeUtils
						.parseDate(suggestion.getmFinishDate());
				minId = finishDate.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Object[] params = {minId,1};
			SendTaskManager.getInstance(getActivity()).sendTask(
					41, params);
		}else {
			// The cast keeps the first parameter a Long, matching the other branches, instead of
			// an Integer.
			Object[] params = {(long)0,1};
			SendTaskManager.getInstance(getActivity()).sendTask(
					41, params);
		}
	}

	private class AdviceAdapter extends ArrayListAdapter<Suggestion> {

		public AdviceAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Suggestion s = (Suggestion) getItem(position);

			// Reuses the recycled view when one is given; a new AdviceItemView is created only
			// when convertView is null.
			AdviceItemView v = (AdviceItemView) convertView;
			if (v == null) {
				v = new AdviceItemView(getActivity());
			}

			// For a null item the view is returned unchanged, so a recycled view keeps whatever
			// data it showed before.
			if (s != null)
				v.setData(s);
			return v;
		}
	}
}
