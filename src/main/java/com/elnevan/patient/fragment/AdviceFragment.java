/*
 * Shows the current suggestions in a pull-to-refresh list and keeps it in step with
 * SuggestionCache through HandlerManager events. The constructor registers fifteen event names and
 * onDestroy removes them. notifyView branches on the event name to reload from the cache, end the
 * refresh spinner through updateFragmentView, or show a toast. A pull sends task 42 through
 * SendTaskManager, and its outcome comes back as one of those events. The inner adapter badges
 * unread rows and hides blood pressure advice whose end time is more than a day old.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.about.badger.BadgeView;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.ArrayListAdapter;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;
import com.elnevan.patient.elnevan.api.BloodPressureAdvice;
import com.elnevan.patient.widget.AdviceItemView;
import com.elnevan.patient.widget.PullToRefreshListView;
import com.elnevan.patient.widget.Toast;

import java.util.List;

@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class AdviceFragment extends BaseFragment implements NotifyInterface, PullToRefreshListView.OnRefreshListener {

	private View mRootView;

	private PullToRefreshListView mListView;

	// Holds the list from SuggestionCache; the reload branches reassign it before rebinding it to
	// the adapter.
	private List<Suggestion> mSuggestion;

	private SuggestionAdapter mAdapter;

	public AdviceFragment() {
		mStatus = 4295032848l;
		mName = DfthMonitorApplication.getStringRes(R.string.f_advice_now);
		// Loaded in the constructor so that init can bind data before the first refresh result
		// arrives.
		mSuggestion = SuggestionCache.getCache().getCurrentSuggestion();
		HandlerManager.getManager().addEventListener(this,
				"conclusion_get_sucess");
		HandlerManager.getManager().addEventListener(this, "photo_upload_success");
		HandlerManager.getManager().addEventListener(this, "photo_upload_failure");
		HandlerManager.getManager().addEventListener(this, "photo_upload_start");
		HandlerManager.getManager().addEventListener(this, "advice_list_changed");
		HandlerManager.getManager().addEventListener(this, "network_error");
		HandlerManager.getManager().addEventListener(this, "advice_list_get_success");
		HandlerManager.getManager().addEventListener(this, "advice_list_get_failure");
		HandlerManager.getManager().addEventListener(this, "advice_get_success");
		HandlerManager.getManager().addEventListener(this, "bloodsugar_get_success");
		HandlerManager.getManager().addEventListener(this, "suggestion_change");
		HandlerManager.getManager().addEventListener(this, "suggestion_read_change");
		HandlerManager.getManager().addEventListener(this, "nibp_data_change");
		HandlerManager.getManager().addEventListener(this, "ecg_data_change");
		HandlerManager.getManager().addEventListener(this, "measure_plan_upload_success");
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.advice_new, null);
		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.question_respone_list_view);
		init();
		return mRootView;
	}

	private void downloadTask() {
		// Task 42 is sent with no parameters. Its result arrives later as an event, not as a
		// return value.
		SendTaskManager.getInstance(getActivity()).sendTask(42, null);
	}

	public void init() {
		mAdapter = new SuggestionAdapter(getActivity());
		mAdapter.setList(mSuggestion);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setOnRefreshListener(this);
		// Asks the list to start a refresh as soon as the view is built, instead of waiting for
		// the user to pull.
		mListView.performRefresh();
	}

	@Override
	public void updateFragmentView() {
		// mAdapter is used here without a null check, so this method must only run after init has
		// created it.
		mSuggestion = SuggestionCache.getCache().getCurrentSuggestion();
		mAdapter.setList(mSuggestion);
		mAdapter.notifyDataSetInvalidated();
		// Called by the list/network result events to end the pull-to-refresh spinner after
		// reloading from the cache; an event queued before onDestroy finds no list.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		if (event.getEventName().equals(
				"photo_upload_success")) {
			Toast.makeText(getActivity(), R.string.upload_photo_success);
		} else if ("photo_upload_failure"
				.equals(event.getEventName())) {
			Toast.makeText(getActivity(), R.string.upload_photo_failed);
		} else if ("advice_list_get_success".equals(event.getEventName())) {
			// The event data is unboxed as an Integer. A count of 0 shows the no-more-data toast,
			// but the list is still reloaded and the spinner ended.
			int count = (Integer) event.getData();
			if (count == 0) {
				Toast.makeText(getActivity(), R.string.have_no_more_data);
				
			}
			updateFragmentView();
		} else if ("advice_list_get_failure".equals(event.getEventName())) {
			updateFragmentView();
		} else if (event.getEventName().equals(
                "bloodsugar_get_success")) {
            Toast.makeText(getActivity(), R.string.upload_bg_success);
        } else if (event.getEventName().equals(
                "network_error")) {
            // The spinner is ended first, so a failed request does not leave the list stuck
            // refreshing.
            updateFragmentView();
            Toast.makeText(getActivity(), R.string.no_network);
        } else if (event.getEventName().equals(
                "suggestion_change")) {
            // Only this branch checks mAdapter for null, because "suggestion_change" can arrive
            // before any view is created. The branches below assume the adapter exists.
            mSuggestion = SuggestionCache.getCache().getCurrentSuggestion();
            if (mAdapter != null) {
                mAdapter.setList(mSuggestion);
                mAdapter.notifyDataSetInvalidated();
            }
        } else if (event.getEventName().equals(
                "suggestion_read_change")) {
            // Rebinds the current list without reading the cache again, so only changes made
            // inside the existing Suggestion objects appear.
            mAdapter.setList(mSuggestion);
            mAdapter.notifyDataSetInvalidated();
        } else if (event.getEventName().equals("ecg_data_change") ||
                event.getEventName().equals("nibp_data_change")) {
            mSuggestion = SuggestionCache.getCache().getCurrentSuggestion();
            mAdapter.setList(mSuggestion);
            mAdapter.notifyDataSetInvalidated();
        } else if (event.getEventName().equals("measure_plan_upload_success")) {
            // A status of 0 selects the failure message; any other value keeps the success
            // message. For example, 1 shows the success toast.
            int status = (Integer)event.getData();
            int resId = R.string.s_measure_plan_upload_success;
            if (status == 0){
                resId = R.string.s_measure_plan_ipload_failed;
            }
            Toast.makeText(getActivity(), resId);
            // Redraws the rows without reloading the list.
            mAdapter.notifyDataSetInvalidated();
        }
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled on destroy; updateFragmentView skips the list for an event queued before this.
		mListView = null;
		// Listeners are removed in onDestroy rather than onDestroyView, so events are still
		// handled while the fragment exists without a view.
		HandlerManager.getManager().removeListener(this,
				"conclusion_get_sucess");
		HandlerManager.getManager().removeListener(this, "photo_upload_success");
		HandlerManager.getManager().removeListener(this, "photo_upload_failure");
		HandlerManager.getManager().removeListener(this, "photo_upload_start");
		HandlerManager.getManager().removeListener(this, "advice_list_changed");
		HandlerManager.getManager().removeListener(this, "advice_item_dismiss");
		HandlerManager.getManager().removeListener(this, "network_error");
		HandlerManager.getManager().removeListener(this, "advice_list_get_success");
		HandlerManager.getManager().removeListener(this, "advice_list_get_failure");
		HandlerManager.getManager().removeListener(this, "advice_get_success");
		HandlerManager.getManager().removeListener(this, "bloodsugar_get_success");
        HandlerManager.getManager().removeListener(this, "suggestion_change");
        HandlerManager.getManager().removeListener(this, "suggestion_read_change");
        HandlerManager.getManager().removeListener(this, "nibp_data_change");
        HandlerManager.getManager().removeListener(this, "ecg_data_change");
        HandlerManager.getManager().removeListener(this, "measure_plan_upload_success");
	}

	@Override
	public void onRefresh() {
		// Each pull, including the one started by init, sends the download task.
		downloadTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws every row whenever the fragment resumes, so the 24-hour hiding rule in getView
		// is checked again against the current time.
		mAdapter.notifyDataSetInvalidated();
	}

	private class SuggestionAdapter extends ArrayListAdapter<Suggestion> {

		public SuggestionAdapter(Context context) {
			super(context);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Suggestion s = (Suggestion) getItem(position);

            // A holder is created only for a new row view. A recycled view keeps its BadgeView, so
            // no second badge is built each time the row is bound.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new AdviceItemView(getActivity());
                holder.itemRootView = ((AdviceItemView) convertView).mRootView;
                // The badge is attached around the item's own root view, which is the same view
                // that is hidden for expired advice.
                holder.badgeView = new BadgeView(context, holder.itemRootView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any nonzero unread count shows the badge; exactly 0 hides it.
            if (s.getmUnRead() == 0) {
                holder.badgeView.hide();
            } else {
                holder.badgeView.show();
            }

            // 血压干预建议超过24小时后
            if (((s.getmBaseAdvice() instanceof BloodPressureAdvice) && ((BloodPressureAdvice) s.getmBaseAdvice())
                    .getmEnd() <= (System.currentTimeMillis() - 24 * 60 * 60 * 1000l))) {
                // The row is hidden when the advice end time is at or before now minus 86,400,000
                // ms. An end 25 hours ago is hidden with its badge; one 23 hours ago stays. Only
                // BloodPressureAdvice is checked.
                holder.itemRootView.setVisibility(View.GONE);
                holder.badgeView.hide();
            } else {
                // Visibility must be restored here, because a recycled view may have been hidden
                // for a previous item.
                holder.itemRootView.setVisibility(View.VISIBLE);
            }

            ((AdviceItemView) convertView).setData(s);
            return convertView;
        }

        /**
         * Stored as the row view's tag, so the view and badge lookups happen once per row view.
         */
        class ViewHolder {
            View itemRootView;
            BadgeView badgeView;
        }
    }
}
