/*
 * Displays one medication plan as a screen: drug name, start date, running or stopped status, up
 * to four dose rows, counts of users, reviews and praises, and a pull-to-refresh list of patient
 * reviews. The constructor inflates the layout, wires click and refresh listeners, registers for
 * six named events through addEvent, then either calls upData or fills only the header fields.
 * User actions and list loads are sent as numeric tasks through SendTaskManager, and their results
 * come back asynchronously into notifyView, which updates counts, shows toasts or merges review
 * pages into the shared models list. onDestory must be called to unregister the listeners that
 * addEvent added.
 */
package com.elnevan.patient.widget.medication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.MedicationEvalItemAdapter;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MedicationEvalItemModel;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.MedicineModel;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MedicationEvalDetailsFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.PullToRefreshListView;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 药品评价
 * 子标题：药名Name，开始使用日期，病人在使用该药品的药时状态，；
 * 病友评价-->病友点赞/讨论/吃人/发表讨论
 * 病友评论列表-->评论部分；查看更多；
 */
@SuppressLint("ShowToast")
public class MedicationEvaluate extends LinearLayout implements View.OnClickListener, NotifyInterface,
        AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnRefreshFooterListener {
    private TextView name;
    private TextView start_time;
    private ImageView checkImage;
    private TextView checkText;
    private TextView eatPeople, discussPeople, medicationGoodText;
    private ImageView medicationGoodImage;
    private LinearLayout medicationEvalInfo;
    private MedicationPlanModel model;
    private EditText reviewEditText;
    private ImageView reviewConfirm;
    private PullToRefreshListView listView;
    private MedicationEvalItemAdapter adapter;
    /**
     * Offset of the most recently requested review page: 0 for a header refresh, models.size() for
     * a footer load; notifyView uses it on network_error to pick which loading indicator to close.
     */
    private int startLocation = 0;
    /**
     * Shared by reference with the adapter (setList below), so clearing, appending and sorting it
     * in notifyView changes what the list shows; onItemClick indexes into it directly.
     */
    private List<MedicationEvalItemModel> models = Collections.synchronizedList(new ArrayList<MedicationEvalItemModel>());

    public MedicationEvaluate(Context context, MedicationPlanModel model_) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.medicationevaluate, null);
        addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        //药品状态
        checkImage = (ImageView) view.findViewById(R.id.medication_eval_check_image);
        checkText = (TextView) view.findViewById(R.id.medication_eval_check_text);
        //药品信息
        name = (TextView) view.findViewById(R.id.medication_eval_name);
        start_time = (TextView) view.findViewById(R.id.medication_eval_time);
        medicationEvalInfo = (LinearLayout) view.findViewById(R.id.medication_eval_info);
        //点赞状态
        eatPeople = (TextView) view.findViewById(R.id.medication_eat_people_numbers_text);
        discussPeople = (TextView) view.findViewById(R.id.medication_review_people_numbers_text);
        medicationGoodText = (TextView) view.findViewById(R.id.medication_good_people_numbers_text);
        medicationGoodImage = (ImageView) view.findViewById(R.id.medication_good_people_numbers_image);

        //评论字符输入界面
        reviewEditText = (EditText) view.findViewById(R.id.medication_eval_review_content);
        reviewConfirm = (ImageView) view.findViewById(R.id.medication_eval_review_confirm);
        reviewConfirm.setOnClickListener(this);
        medicationGoodText.setOnClickListener(this);
        medicationGoodImage.setOnClickListener(this);

        //评论列表
        listView = (PullToRefreshListView) view.findViewById(R.id.medication_review_list_view);
        adapter = new MedicationEvalItemAdapter(getContext());
        adapter.setList(models);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnRefreshFooterListener(this);
        listView.setOnItemClickListener(this);

        // Listeners registered here stay registered until onDestory removes the same six event
        // names.
        addEvent();
        this.model = model_;


        // Each comma-separated entry must hold at least two space-separated tokens, because the
        // row text reads split(" ")[0] and split(" ")[1]; an entry without a space makes index 1
        // throw.
        String[] strs = model.getDoseStr().split(",");
        int length = 0;
        // Caps the rows at four: with five entries length is 4, rows 0 to 2 show entries and row 3
        // shows "..."; with exactly four entries the fourth is also replaced by "..."; with three
        // or fewer every entry is shown.
        if (strs.length > 3)
            length = 4;
        else
            length = strs.length;

        for (int i = 0; i < length; i++) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(15);
            textView.setSingleLine(true);
            textView.setTextColor(Color.BLACK);

            if (i == 3)
                textView.setText("...");
            else {
                textView.setText(DfthMonitorApplication.getStringRes(R.string.eat_medication_time) + strs[i].split(" ")[0] + "\t"
                        + DfthMonitorApplication.getStringRes(R.string.eat_medication_dose) + strs[i].split(" ")[1] + DfthMonitorApplication.getStringRes(R.string.doseunit));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            medicationEvalInfo.addView(textView, params);
        }


        // A user id of -1 means nobody is logged in, the same test onClick uses before sending
        // anything.
        int userId = UserManager.getUserManager().getDefaultUser().getmId();
        // Only with a known medicine id and a logged-in user does upData also load counts and
        // start the review refresh; otherwise just the name, date and status are filled in and the
        // counts and list stay untouched.
        if (model.getBaseMedicine().getId() > -1 && userId != -1) {
            upData();
        } else {
            name.setText(model.getBaseMedicine().getAllName());
            // The stored start time is in seconds; multiplying by 1000L forces long arithmetic so
            // the millisecond value cannot overflow an int.
            start_time.setText(MathUtils.getStrTimeByLong(model.getStart_time() * 1000L, "yyyy/MM/dd"));
            if (model.getIsrun() == 1) {
                checkText.setText(R.string.medication_start);
                checkImage.setImageResource(R.drawable.base_open);
            } else {
                checkText.setText(R.string.medication_stop);
                checkImage.setImageResource(R.drawable.base_close);
            }
        }

    }

    /**
     * 设置用药人数
     *
     * @param eatPeople
     */
    private void setEatPeople(int eatPeople) {
        // Appending "" turns the count into text; passing the bare int to setText would be taken
        // as a string resource id.
        this.eatPeople.setText(eatPeople + "");
    }

    /**
     * 设置评论人数
     *
     * @param reviews
     */
    private void setReviews(int reviews) {
        this.discussPeople.setText(reviews + "");
    }

    /**
     * 设置点赞人数
     *
     * @param praiseCount
     */
    private void setGoodPraise(int praiseCount) {
        this.medicationGoodText.setText(praiseCount + "");
    }

    /**
     * 更新用药详情；
     */
    public void upData() {
        // Repeats the header filling done in the constructor's else branch, then adds the counts
        // and the list refresh.
        if (model != null) {
            name.setText(model.getBaseMedicine().getAllName());
            start_time.setText(MathUtils.getStrTimeByLong(model.getStart_time() * 1000L, "yyyy/MM/dd"));
            if (model.getIsrun() == 1) {
                checkText.setText(R.string.medication_start);
                checkImage.setImageResource(R.drawable.base_open);
            } else {
                checkText.setText(R.string.medication_stop);
                checkImage.setImageResource(R.drawable.base_close);
            }
            //从数据库读取药品信息
            MedicineModel model_ = DataBaseImpl.getDatabase().finalMedicineInfo(model.getBaseMedicine().getId());
            setEatPeople(model_.getEatPeople());
            setGoodPraise(model_.getGoodCount());
            setReviews(model_.getDiscussPeople());
            // Starts the list's header refresh; the review page itself arrives later through
            // notifyView.
            listView.performRefresh();
        }


    }

    /**
     * 1.点击类型事件；
     * 2.点击大拇指
     * 3.确认发表评论回复按钮事件
     */
    @Override
    public void onClick(View v) {
        // The login check covers every click, so a logged-out user can neither praise nor post a
        // review.
        if (UserManager.getUserManager().getDefaultUser().getmId() == -1)
            Toast.makeText(null, R.string.service_sending_login);
        else
            switch (v.getId()) {
                case R.id.medication_good_people_numbers_text:
                case R.id.medication_good_people_numbers_image:
                    // Task payload is the medicine id paired with the constant 1.
                    int[] objs = {model.getBaseMedicine().getId(), 1};
                    SendTaskManager.getInstance(getContext()).sendTask(21, objs);
                    break;
                case R.id.medication_eval_review_confirm://发表评论回复
                    String text = reviewEditText.getText().toString();
                    // Only exactly empty input is rejected; input of only spaces passes here and
                    // becomes empty after the space removal below.
                    if ("".equals(text)) {
                        Toast.makeText(getContext(), R.string.input_content_null);
                        return;
                    } else {
                        // The field is cleared before the task is sent, so the typed text is gone
                        // whatever the task's outcome.
                        reviewEditText.setText("");//字符清空
                    }
                    // replaceAll removes every space, not only leading and trailing ones: "a b c"
                    // is sent as "abc".
                    text = text.replaceAll(" ", "");//回复评论的内容：将中间的空格去掉；

                    // The review is sent as the medicine id in string form plus the text.
                    String strs[] = {model.getBaseMedicine().getId() + "", text};
                    SendTaskManager.getInstance(getContext()).sendTask(22, strs);
                    break;

                default:
                    break;
            }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        String eventName = event.getEventName();
        // Events are matched by name; every branch falls through to return false.
        if (eventName.equals("medication_praise_success")) {//点赞成功

            // For a praise result the event data is an Integer used as the toast's string
            // resource.
            Toast.makeText(getContext(), (Integer) event.getData());
        } else if (eventName.equals("medication_review_success")) {//评论成功
            Toast.makeText(getContext(), R.string.medication_review_success);
        } else if (eventName.equals("medication_info_success")) {//用药评价界面数据更新成功

            MedicineModel model_ = (MedicineModel) event.getData();
            setEatPeople(model_.getEatPeople());
            setGoodPraise(model_.getGoodCount());
            setReviews(model_.getDiscussPeople());
        } else if (eventName.equals("medication_reviews_get_success")) {//获取评论成功
            // Payload layout: objs[0] is the page of reviews, objs[1] the offset it was requested
            // from.
            Object objs[] = (Object[]) event.getData();

            List<MedicationEvalItemModel> lists = (List<MedicationEvalItemModel>) objs[0];
            int start = (Integer) objs[1];
            // Offset 0 means a fresh first page, so old entries are dropped; any other offset
            // appends. The whole list is then re-sorted by the items' natural order, so appended
            // items can land anywhere, not just at the end.
            if (start == 0) {
                models.clear();
            }
            // 添加到评论列表中；
            models.addAll(lists);
            // 排序；
            Collections.sort(models);
            notifyDataSetInvalidated(start, true);
        } else if (eventName.equals("medication_reviews_get_failed")) {//获取评论失败
            // A failed load reports its offset, which decides whether the header or footer
            // indicator is closed.
            int location = (Integer) event.getData();
            notifyDataSetInvalidated(location, false);
        } else if (eventName.equals("network_error")) {
            // network_error carries no offset, so startLocation from the last onRefresh or
            // onRefreshFooter stands in to choose the indicator.
            notifyDataSetInvalidated(startLocation, false);//网络线程错误，通知刷新状态更改；
        }
        return false;
    }

    /**
     * 注销
     */
    public void onDestory() {
        // Must list the same event names as addEvent, or the view stays registered after it is
        // gone.
        HandlerManager.getManager().removeListener(this, "medication_praise_success");
        HandlerManager.getManager().removeListener(this, "medication_review_success");
        HandlerManager.getManager().removeListener(this, "medication_info_success");
        HandlerManager.getManager().removeListener(this, "medication_reviews_get_success");
        HandlerManager.getManager().removeListener(this, "medication_reviews_get_failed");
        HandlerManager.getManager().removeListener(this, "network_error");
    }

    /**
     * 添加事件;
     */
    private void addEvent() {
        HandlerManager.getManager().addEventListener(this, "medication_praise_success");
        HandlerManager.getManager().addEventListener(this, "medication_review_success");
        HandlerManager.getManager().addEventListener(this, "medication_info_success");
        HandlerManager.getManager().addEventListener(this, "medication_reviews_get_success");
        HandlerManager.getManager().addEventListener(this, "medication_reviews_get_failed");
        HandlerManager.getManager().addEventListener(this, "network_error");
    }

    /**
     * 评论列表项点击事件：跳出当前评论内容的详细内容；
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of 1 accounts for the pull-to-refresh header row at position 0.
        MedicationEvalItemModel model_ = models.get(position - 1);
        // The clicked review is handed to a details fragment, and FragmentCommand places it in
        // content_frame; the cast requires this view's context to be a HomeActivity.
        MedicationEvalDetailsFragment fragment = new MedicationEvalDetailsFragment(model_);
        FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
        CommandManager.getInstance().go(command);

    }

    @Override
    public void onRefresh() {
        // Resetting the offset makes the reply's start of 0 clear the list before the new page is
        // added.
        startLocation = 0;
        // Payload is offset, page size 10 and medicine id, so a header refresh always asks for the
        // first ten reviews.
        int[] objs = {0, 10, model.getBaseMedicine().getId()};
        SendTaskManager.getInstance(getContext()).sendTask(24, objs);
    }

    @Override
    public void onRefreshFooter() {
        // Next page starts at the current count: with 10 reviews loaded the request asks for
        // reviews from offset 10, and startLocation records 10 for a possible network error.
        startLocation = models.size();
        int[] objs = {models.size(), 10, model.getBaseMedicine().getId()};
        SendTaskManager.getInstance(getContext()).sendTask(24, objs);
    }

    /**
     * 通知刷新内容；
     *
     * @param location
     */
    private void notifyDataSetInvalidated(int location, boolean success) {
        // The success flag does not change which indicator is closed; only the offset does.
        if (success) {
            // An offset of 0 is treated as a header refresh, and any other offset as a footer load.
            // Both the success and failure branches use the same test.
            if (location == 0) {
                listView.onRefreshComplete();
            } else {
                listView.onRefreshFooterComplete();
            }
        } else {
            if (location == 0) {
                listView.onRefreshComplete();
            } else {
                listView.onRefreshFooterComplete();
            }
        }
        // Invalidating the adapter redraws from the models list it shares, after any clear, append
        // and sort done in notifyView.
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
    }

}
