/*
 * Shows one conversation as a pull-to-refresh message list, with a text box and a hold-to-record
 * voice button for sending replies. The constructor subscribes to HandlerManager events and
 * onDestroy unsubscribes. notifyView is the one place that reacts to load, send, failure and
 * message-change events. Fetches and sends go out as SendTaskManager tasks, and their outcome
 * comes back only as those events. The adapter always gets a fresh copy of model's message list,
 * and a main-looper handler redraws the list and jumps to its end. Voice recording runs through
 * the inner QuestionVoiceListener, which turns a finished file into a message.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elrinex.tkecg.util.ExtenerUtils;
import com.elrinex.tkecg_h01.ecg.util.FileUtils;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.QuestionResponesAdapter;
import com.elnevan.patient.api.DelayButton;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.QuestionGroupModel;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.api.VoicePermissionException;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.question.QuestionDataCache;
import com.elnevan.patient.question.ResherStatus;
import com.elnevan.patient.elnevan.StringUtils;
import com.elnevan.patient.voice.AudioRecordManager;
import com.elnevan.patient.voice.VoiceDisplayUtils;
import com.elnevan.patient.voice.VoiceUtils;
import com.elnevan.patient.widget.PullToRefreshListView;
import com.elnevan.patient.widget.QuestionListView;
import com.elnevan.patient.widget.Toast;
import com.elnevan.patient.widget.VoiceDialog;
import com.elnevan.patient.widget.VoiceTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * qq对话的回复界面
 */
@SuppressLint({"ValidFragment", "ShowToast"})
public class QuestionResponesFragment extends BaseFragment implements NotifyInterface, View.OnClickListener,
        PullToRefreshListView.OnRefreshListener {
    private QuestionListView listView;
    private QuestionResponesAdapter adapter;
    private EditText reviewEditText;
    private Button reviewSendButton;
    // Current conversation. onCreate, resetModel and the webview_question_load event can replace
    // it, and every fetch and send reads it.
    public QuestionGroupModel model;
    // Page size: how many messages each fetch asks for beyond those already held.
    private final int COUNT = 10;
    private final String KEY = "model";
    private ImageView mVoiceCText;// 切换语音和文字
    private View mTextview;
    private VoiceTextView mVoiceView;// 语音
    // Set to FAILED when a fetch is sent and changed by the event that answers it; doPostResult
    // picks its toast from this value.
    private ResherStatus currentStatus;
    private QuestionVoiceListener mVoiceListener;
    /**
     * 发消息以后handler 控制listview滚动到底部
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetInvalidated();
            listView.setSelection(listView.getBottom());
        }
    };

    // Used when the system recreates the fragment: the model comes from QuestionDataCache, and
    // onCreate may then swap in the saved one.
    public QuestionResponesFragment() {
        this(QuestionDataCache.getCache().getData());
    }

    public QuestionResponesFragment(QuestionGroupModel model) {
        super();
        this.model = model;
        this.mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.user_my_respone);
        // 回复消息是否获取到数据
        HandlerManager.getManager().addEventListener(this, "RESPONES_GET_SUCCESS");
        // 发消息成功
        HandlerManager.getManager().addEventListener(this, "REVIEW_SEND_SUCCESS");
        // webview获取数据成功
        HandlerManager.getManager().addEventListener(this, "webview_question_load");
        // 发送信息失败
        HandlerManager.getManager().addEventListener(this, "REVIEW_SEND_FAILD");
        // 网络不可用
        HandlerManager.getManager().addEventListener(this, "network_error");
        // 信息发生变化，包括本地，接收，更新消息。
        HandlerManager.getManager().addEventListener(this, "message_change");
        // 发送信息封号
        HandlerManager.getManager().addEventListener(this, "REVIEW_SEND_LIMIT_FAILD");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the model so onCreate can restore the same conversation after the fragment is
        // recreated.
        outState.putSerializable(KEY, model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            QuestionGroupModel m = (QuestionGroupModel) savedInstanceState
                    .getSerializable(KEY);
            // If the bundle has no entry, the model from the constructor stays.
            if (m != null) {
                this.model = m;
            }
        }
    }

    // Wires the list, the buttons and the first fetch. model must be non-null here, since its
    // messages and plid are read.
    private void init() {
        adapter = new QuestionResponesAdapter(getActivity(), listView);
        // Runs from onChildCreateView, so the views must already be found before this call. The
        // adapter gets copies: the handles add messages to the model on their own threads.
        adapter.setList(new ArrayList<QuestionMessageModel>(model.getMessages()));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // 加载数据
        if (model.getPlid() >= 0) {
            // Reached only for plid >= 0; otherwise no fetch is sent and only the messages already
            // in the model are shown.
            downloadTask();
        }
        reviewSendButton.setOnClickListener(this);
        mVoiceCText.setOnClickListener(this);
        // Delayed scroll to the end once the adapter is set; the handler redraws the list and
        // selects the bottom.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * 重设model，
     *
     * @param newmodel
     */
    public void resetModel(QuestionGroupModel newmodel) {
        // Clears the unread count of the conversation being left before switching. The view must
        // already be created, because adapter and listView are used.
        model.setUnRead(0);
        model = newmodel;
        adapter.setList(new ArrayList<QuestionMessageModel>(model.getMessages()));
        listView.setAdapter(adapter);
        handler.sendEmptyMessage(0);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // 先获取每个组的消息接口，每次加Count条，需要判断接口返回的数据是否足够Count条
        if (model != null && model.getPlid() >= 0) {
            // Pull-to-refresh fetches the next page; without a model or with a negative plid the
            // spinner is just stopped.
            upDateTask();
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * 首次加载消息
     */
    private void downloadTask() {
        // Example: 3 messages held requests 3 + 10 = 13, 10 held requests 20, but 25 held requests
        // only 10.
        int i = model.getMessages().size() <= COUNT ? model.getMessages().size() + COUNT : COUNT;
        // 请求PQmessage参数
        int[] params = {model.getPlid(), 0, i};
        // Stays FAILED until an answering event changes it; see currentStatus.
        currentStatus = ResherStatus.FAILED;
        SendTaskManager.getInstance(getActivity()).sendTask(19, params);
    }

    /**
     * 上拉刷新
     */
    private void upDateTask() {
        // 请求PQmessage参数
        int[] params = {model.getPlid(), model.getMessages().size(), COUNT};
        // The offset is the count already held, so with 23 messages the request is {plid, 23, 10},
        // the page after them.
        currentStatus = ResherStatus.FAILED;
        SendTaskManager.getInstance(getActivity()).sendTask(19, params);
    }

    // Ends the refresh and shows a toast for the two failure states; TOP_SUCCESS shows none. count
    // is passed on to the list's onRefreshComplete.
    private void doPostResult(int count) {
        if (currentStatus.equals(ResherStatus.FAILED)) {
            Toast.makeText(getActivity(), R.string.no_network);
        } else if (currentStatus.equals(ResherStatus.SERVER_FAILED)) {
            Toast.makeText(getActivity(), R.string.connect_server_failed);
        }
        // 设置刷新完成
        listView.onRefreshComplete(count);
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Event data is cast per event: an Integer count, a QuestionMessageModel, an int message
        // type or a String error. Every branch returns false.
        String eventName = event.getEventName();
        // 获取回复消息成功
        if (eventName.equals("RESPONES_GET_SUCCESS")) {
            int count = (Integer) event.getData();
            // A count of zero means nothing more came back; the refresh still ends through
            // doPostResult.
            if (count == 0) {
                Toast.makeText(getActivity(), R.string.have_no_more_data);
            }
            currentStatus = ResherStatus.TOP_SUCCESS;
            doPostResult(count);
        } else if (eventName.equals("REVIEW_SEND_SUCCESS")) {// 发消息成功
            // Any other payload is ignored, so the text box and the list stay as they are.
            if (event.getData() instanceof QuestionMessageModel) {
                currentStatus = ResherStatus.TOP_SUCCESS;
                doPostResult(0);
                reviewEditText.setText("");

                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                int count = ((QuestionMessageModel) event.getData()).getmQuestionCount();
                // 小于0说明问题已经被回复完认领，或者已经结束了
                if (count >= 0) {
                    Toast.makeText(getActivity(),
                            DfthMonitorApplication.getStringRes(R.string.have_question_count, count));
                }
            }
        } else if (eventName.equals("webview_question_load")) { // 更新webivew
            // Reloads the whole model from the cache, replacing the current one, then asks the
            // list to refresh.
            model = QuestionDataCache.getCache().getData();
            adapter.setList(new ArrayList<QuestionMessageModel>(model.getMessages()));
            adapter.notifyDataSetInvalidated();
            if (listView != null) {
                listView.performRefresh();
            }
        } else if (eventName.equals("network_error")) { // 网络出错
            currentStatus = ResherStatus.FAILED;
            doPostResult(0);
        } else if (eventName.equals("message_change")) { // 信息发生变化
            // Rebuilds the copy from model, so messages added to the model elsewhere show up here.
            adapter.setList(new ArrayList<QuestionMessageModel>(model.getMessages()));
            adapter.notifyDataSetInvalidated();
            int type = (int) event.getData();
            // 0是接收到消息，1是更新消息，2是本地消息
            if (type == 1) {
                // Only updates (type 1) scroll to the end; received and local messages keep the
                // current position.
                listView.setSelection(listView.getBottom());
            }
        } else if (eventName.equals("REVIEW_SEND_FAILD")) { // 发送信息失败，服务器返回错误
            // The server rejected the send; doPostResult shows the server-failure toast.
            currentStatus = ResherStatus.SERVER_FAILED;
            doPostResult(0);
        } else if (eventName.equals("REVIEW_SEND_LIMIT_FAILD")) {// 回复失败--封号，显示返回的错误消息
            String errorMsg = (String) event.getData();
            // The server's text is shown first; the string resource is used when
            // StringUtils.isNull reports no text.
            if (StringUtils.isNull(errorMsg)) {
                Toast.makeText(getActivity(), R.string.review_send_limit_faild);
            } else {
                Toast.makeText(getActivity(), errorMsg);
            }
            // Ends the refresh directly, without touching currentStatus, so no network toast is
            // added.
            listView.onRefreshComplete();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.voice_change_text:
                // Switches between the text row and the voice button; the icon shows the mode a
                // tap would switch to.
                if (mTextview.getVisibility() == View.VISIBLE) {
                    mVoiceView.setVisibility(View.VISIBLE);
                    mTextview.setVisibility(View.GONE);
                    DisplayUtils.displayHaveCacheResImage(mVoiceCText, R.drawable.keyboard);
                    // Hides the soft keyboard, since the text input is now hidden.
                    DisplayUtils.disappearKeyboard(getActivity(), v);
                } else {
                    DisplayUtils.displayHaveCacheResImage(mVoiceCText, R.drawable.voice);
                    mVoiceView.setVisibility(View.GONE);
                    mTextview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.respone_review_button:// 回复按钮
                // Text made only of whitespace counts as empty after trim.
                String msg = reviewEditText.getText().toString().trim();
                DelayButton.delayButton(v);
                if ("".equals(msg)) {
                    // Clears leftover whitespace from the box.
                    reviewEditText.setText("");
                    Toast.makeText(getActivity(), R.string.group_is_null);
                } else {
                    com.elnevan.patient.question.Message message = new com.elnevan.patient.question.Message(
                            model.getPlid(), msg);
                    sendMessage(message);
                }
                break;

            default:
                break;
        }

    }

    // Nothing is returned here; the screen changes only when a handled event arrives.
    private void sendMessage(com.elnevan.patient.question.Message message) {
        SendTaskManager.getInstance(getActivity()).sendTask(54, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending voice display work before unsubscribing from every event.
        VoiceDisplayUtils.clearTasks();
        HandlerManager.getManager().removeListener(this, "RESPONES_GET_SUCCESS");
        HandlerManager.getManager().removeListener(this, "REVIEW_SEND_SUCCESS");
        HandlerManager.getManager().removeListener(this, "webview_question_load");
        HandlerManager.getManager().removeListener(this, "UPDATE_RESPONES_VIEW");
        HandlerManager.getManager().removeListener(this, "REVIEW_SEND_FAILD");
        HandlerManager.getManager().removeListener(this, "network_error");
        HandlerManager.getManager().removeListener(this, "message_change");
        HandlerManager.getManager().removeListener(this, "REVIEW_SEND_LIMIT_FAILD");
    }


    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up first, then the voice listener is attached, and init runs last.
        View v = inflater.inflate(R.layout.question_respone, null);
        listView = (QuestionListView) v.findViewById(R.id.question_respone_list_view);
        reviewEditText = (EditText) v.findViewById(R.id.respone_review_edit_text);
        reviewSendButton = (Button) v.findViewById(R.id.respone_review_button);
        mVoiceCText = (ImageView) v.findViewById(R.id.voice_change_text);
        mVoiceView = (VoiceTextView) v.findViewById(R.id.question_voice);
        mTextview = v.findViewById(R.id.question_text);
        mVoiceListener = new QuestionVoiceListener();
        mVoiceView.setmVoiceTextListener(mVoiceListener);
        init();
        return v;
    }

    /**
     * 软键盘弹出时调整界面大小
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Undone in onDestroyView, which restores SOFT_INPUT_ADJUST_PAN.
        DisplayUtils.changeKeyboard(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the conversation marks it read.
        model.setUnRead(0);
        // Detaches the adapter so the list no longer holds it once the view goes.
        listView.setAdapter(null);
        DisplayUtils.changeKeyboard(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // Turns VoiceTextView gestures into recording: longPress starts it, statusCancel and
    // statusSuccess swap the hint while the finger moves, and onComplete decides whether to send.
    public class QuestionVoiceListener implements VoiceTextView.VoiceTextListener {
        private VoiceDialog voiceDialog;
        private AudioRecordManager audioRecordManager;// 录音

        @Override
        public void longPress() {
            mVoiceView.setText(R.string.s_up_send);
            ExtenerUtils.vibrate(getActivity());
            mVoiceView.setBackgroundResource(R.drawable.voice_text_back_p);
            // One dialog is reused until reset clears it; it is given this listener.
            if (voiceDialog == null) {
                voiceDialog = new VoiceDialog(getActivity(), this);
            }
            // A fresh recorder for each press, started with the current time.
            audioRecordManager = new AudioRecordManager();
            try {
                audioRecordManager.startRecord(System.currentTimeMillis());
                voiceDialog.setStatus(1);
                voiceDialog.show();
                VoiceDisplayUtils.stopPlay();
            } catch (VoicePermissionException e) {// 录音权限没有开启
                // Handled as a finished recording with status -2, so the button and dialog reset
                // and nothing is sent.
                onComplete(-2);
            }
        }

        @Override
        public void statusCancel() {
            mVoiceView.setText(R.string.s_finger_cancel_send);
            if (voiceDialog != null) {
                voiceDialog.setStatus(2);
            }
        }

        @Override
        public void statusSuccess() {
            mVoiceView.setText(R.string.s_up_send);
            if (voiceDialog != null) {
                voiceDialog.setStatus(1);
            }
        }

        /**
         * 录制语音完成，status 0成功，-2无录音权限，其他值不发送
         */
        @Override
        public void onComplete(int status) {
            mVoiceView.setText(R.string.s_down_say);
            mVoiceView.setBackgroundResource(R.drawable.voice_text_back_n);
            // A recorder without a path means no file was produced, and this is reported as a
            // permission problem.
            if (audioRecordManager != null && audioRecordManager.getPath() == null) {
                Toast.makeText(getActivity(), R.string.s_voice_close_permission);
            } else {
                if (audioRecordManager != null) {
                    File f = new File(audioRecordManager.getPath());

                    // Recordings shorter than 1 by VoiceUtils.getVoiceLength are deleted and not
                    // sent.
                    if (VoiceUtils.getVoiceLength(f) < 1) {
                        Toast.makeText(getActivity(), R.string.s_voice_time_short);
                        FileUtils.deleteFile(f);
                    } else {
                        // Only status 0 sends, and only a file that exists and is not empty; any
                        // other status deletes the file.
                        if (status == 0) {
                            if (f.exists() && f.length() > 0) {
                                com.elnevan.patient.question.Message message = new com.elnevan.patient.question.Message(
                                        model.getPlid(), f, 2);
                                sendMessage(message);
                            }
                        } else {
                            FileUtils.deleteFile(f);
                        }
                    }

                }
            }

            // Always runs, so the dialog closes whatever the outcome.
            reset();
        }

        private void reset() {
            // The dialog and the recorder are cleared together, ready for the next longPress.
            if (voiceDialog != null) {
                voiceDialog.dismiss();
                voiceDialog = null;
                audioRecordManager.stopRecord();
                audioRecordManager = null;
            }
        }

        public int getLevel() {
            // Reports 0 once reset has dropped the recorder.
            return audioRecordManager != null ? audioRecordManager.getLevel() : 0;
        }
    }

}
