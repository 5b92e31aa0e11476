/*
 * Turns push payloads into app effects in two phases. doMessageEvent runs when a pass-through
 * message arrives. It stores the data in the question cache, suggestion cache, database, user
 * record or preferences, and then either broadcasts a notification or reacts inside the foreground
 * activity. The do…Notify methods run later, when a notification is opened, and either navigate
 * through CommandManager to the matching fragment or open a web link. Both phases choose a branch
 * from the payload's "type" and "group" fields, and their foreground branches depend on mActivity
 * having been set to a HomeActivity.
 */
package com.elnevan.patient.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.api.DialogManager;
import com.elnevan.patient.api.NotifcationReceiver;
import com.elnevan.patient.api.QuestionGroupModel;
import com.elnevan.patient.api.ServiceInfoModel;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.command.TabFragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.AdsFragment;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.fragment.AdviceListsFragment;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.fragment.DiscuzFragment;
import com.elnevan.patient.fragment.DoctorFragment;
import com.elnevan.patient.fragment.ECGHistoryFragment;
import com.elnevan.patient.fragment.HomeFragment;
import com.elnevan.patient.fragment.QuestionResponesFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.question.QuestionDataCache;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    /**
     * Context used to build and send notification broadcasts; it can be any context, not only an
     * activity.
     */
    Context mContext;

    /**
     * The home screen when known. It stays null until the constructor or
     * PushServiceManager.getInstance receives a HomeActivity, and it is package-private so the
     * manager can assign it.
     */
    Activity mActivity;

    public PushMessage(Context context) {
        mContext = context;
        // Only a HomeActivity is kept, because the foreground branches cast mActivity to
        // HomeActivity to read its current fragment.
        if (mContext instanceof HomeActivity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * 消息事件。
     */
    public void doMessageEvent(XGPushTextMessage message) {
        try {
            // The custom content is itself JSON whose "custom_content" object carries type and
            // group. Each handler gets the outer object and reads "custom_content" again. A
            // missing type counts as 0.
            JSONObject mainJson = new JSONObject(message.getCustomContent());
            JSONObject object = mainJson.getJSONObject("custom_content");
            int type = object.optInt("type", 0);
            // A missing or zero group selects the per-user branch; any other group value selects
            // the group branch. Example: type 6 with no group goes to doNewAdviceMessage, while
            // type 4 with group 1 goes to doAdMessage.
            if (!object.has("group") || object.getInt("group") == 0) {
                if (type == 0) {
                    //问题反馈
                    doQuestionMessage(mContext, mainJson);
                } else if (type == 6) {
                    //建议
                    doNewAdviceMessage(mContext, mainJson);
                } else if (type == 8 || type == 9) {
                    doConclusionMessage(mContext, mainJson);
                } else if (type == 12) {
                    //心电基准时间
                    doEcgTempMessage(mContext, mainJson);
                } else {
                    //服务器信息
                    doServiceMessage(mContext, mainJson);
                }
            } else {
                /**
                 * 分组消息。
                 */
                if(type == 4){
                    doAdMessage(mContext,mainJson);
                }else {
                    doGroupMessage(mContext, mainJson);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here, so a malformed payload is logged and dropped;
            // runtime exceptions from a handler leave this method.
            e.printStackTrace();
        }
    }

    private void doQuestionMessage(Context context, JSONObject jsonObject) {
        // A missing title, custom_content or message throws before the cache is touched. After
        // that, the cache is written and saved before any early return, so the data is kept even
        // when no notification is shown.
        try {
            String title = jsonObject.getString("title");
            JSONObject content = new JSONObject(jsonObject.getString("custom_content"));
            String msg = content.getString("message");
            QuestionDataCache.getCache().addQuestionMessage(content);
            QuestionDataCache.getCache().save();


            // With the app active and the question fragment on screen, the reply is already
            // visible, so no notification is sent.
            if (DfthMonitorApplication.judgeIsActive() && mActivity instanceof HomeActivity) {
                //问答页面正在前台时不发通知。
                BaseFragment baseFragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                if (baseFragment instanceof QuestionResponesFragment) {
                    return;
                }
            }

            // An empty message gets a fixed fallback text, so the notification body is never
            // blank.
            if ("".equals(msg)) {
                msg = "您有一条新消息";
            }

            Intent intent = NotifcationReceiver.getNotificationIntent(context,
                    "dfth_monitor_push_notification_send",
                    R.drawable.app_icon, title, msg,
                    HomeActivity.class);
            // The inner JSON rides along under text_content for whatever receives the broadcast.
            intent.putExtra("text_content", content.toString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doGroupMessage(Context mContext, JSONObject jsonObject) {
        // Handles group messages whose type is not 4. description, name and openType are read only
        // to require them; if any is missing, the message is dropped.
        try {
            String title = jsonObject.getString("title");
            jsonObject.getString("description");
            JSONObject content = new JSONObject(jsonObject.getString("custom_content"));
            String msg = content.getString("message");
            content.getString("name");
            content.getInt("openType");
            String link = content.getString("link");
            // In the foreground an in-app push dialog replaces the system notification. This path
            // casts mActivity to HomeActivity, so it expects the manager to have set it.
            if (DfthMonitorApplication.judgeIsActive()) {
                //如果当前软件正在开启就弹出软件内通知。
                DialogManager.getManager(mActivity).getPushDialog((HomeActivity) mActivity, msg);
                return;
            }

            String action;
            action = "dfth_monitor_push_notification_send";
            // If the message is null or empty, the link becomes the notification body instead.
            Intent intent = NotifcationReceiver.getGroupNotificationIntent(mContext, action,
                    R.drawable.app_icon, title, (msg == null || "".equals(msg) ? link : msg),
                    HomeActivity.class);
            intent.putExtra("text_content", new String(content.toString()));
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doAdMessage(Context mContext, JSONObject jsonObject) {
        // Records the notice id in the "notify_change_key" string set in default preferences; no
        // notification is sent.
        try {
            JSONObject mainJson = jsonObject.getJSONObject("custom_content");
            String id = mainJson.getString("notice_id");
            Set<String> ids = DfthMonitorApplication.getDefaultPreferences().getStringSet(
                    "notify_change_key", null);
            // The stored set is copied before adding, because the instance SharedPreferences
            // returns must not be modified. A repeated id leaves the set unchanged. Example:
            // stored {"a"} plus notice id "b" commits {"a","b"}.
            ids = (ids == null) ? new HashSet<String>() : new HashSet<String>(ids);
            ids.add(id);
            //只是添加“变化”的id。
            DfthMonitorApplication.getDefaultPreferences().edit().putStringSet(
                    "notify_change_key", ids).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新建议通知。
     */
    private void doNewAdviceMessage(Context mContext, JSONObject jsonObject) {
        // Writes to two caches before the foreground check. The inner content goes to the question
        // cache, and the outer payload's "data" object becomes a Suggestion in SuggestionCache.
        try {
            String title = jsonObject.getString("title");
            JSONObject content = new JSONObject(jsonObject.getString("custom_content"));
            String msg = content.getString("message");
            QuestionDataCache.getCache().addQuestionMessage(content);
            QuestionDataCache.getCache().save();
            Suggestion suggestion = new Suggestion(jsonObject.getJSONObject("data"));
            SuggestionCache.getCache().update(suggestion);

            // If the advice fragment is showing, nothing more is needed. If the advice list is
            // showing, CommandManager.back() leaves it. Either way, no notification is sent.
            if (DfthMonitorApplication.judgeIsActive() && mActivity != null) {
                //建议页面正在前台时不发通知，列表页面则返回。
                BaseFragment currentfragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                if (currentfragment instanceof AdviceFragment) {
                    return;
                } else if (currentfragment instanceof AdviceListsFragment) {
                    CommandManager.getInstance().back();
                    return;
                }
            }

            Intent intent = NotifcationReceiver.getNotificationIntent(mContext,
                    "dfth_monitor_push_notification_send",
                    R.drawable.app_icon, title, msg,
                    HomeActivity.class);
            intent.putExtra("text_content", content.toString());
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结论通知。
     */
    private void doConclusionMessage(Context mContext, JSONObject jsonObject) {
        try {
            // Unlike its siblings, this reads custom_content directly as an object, not from a
            // reparsed string.
            String title = jsonObject.getString("title");
            JSONObject content = jsonObject.getJSONObject("custom_content");
            String msg = content.getString("message");
            QuestionDataCache.getCache().addQuestionMessage(content);
            QuestionDataCache.getCache().save();
            // The notification is broadcast before the screen check, so it appears even when the
            // doctor fragment is visible; that fragment additionally gets setEvent.
            Intent intent = NotifcationReceiver.getNotificationIntent(mContext,
                    "dfth_monitor_push_notification_send",
                    R.drawable.app_icon, title, msg,
                    HomeActivity.class);
            intent.putExtra("text_content", content.toString());
            mContext.sendBroadcast(intent);
            if (DfthMonitorApplication.judgeIsActive() && mActivity != null) {
                BaseFragment currentfragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                if (currentfragment instanceof DoctorFragment) {
                    ((DoctorFragment) currentfragment).setEvent();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void doServiceMessage(Context context, JSONObject jsonObject) {
        // Saves a service info row with time and message to the database first. With no
        // HomeActivity known, the row is stored but nothing is shown.
        try {
            String title = jsonObject.getString("title");
            JSONObject content = new JSONObject(jsonObject.getString("custom_content"));
            String msg = content.getString("message");
            long time = content.getLong("time");
            int type = content.getInt("type");
            ServiceInfoModel model = new ServiceInfoModel();
            model.setServiceTime(time);
            model.setInfoContent(msg);
            DataBaseImpl.getDatabase().addServiceInfo(model);
            if (mActivity != null && mActivity instanceof HomeActivity) {
                BaseFragment baseFragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                // Example: inner type 4 while the ECG history fragment is showing only refreshes
                // that view. Any other type on that screen falls through to the dialog or
                // notification below.
                if (baseFragment instanceof ECGHistoryFragment && type == 4) {
                    ECGHistoryFragment fragment = (ECGHistoryFragment) baseFragment;
                    fragment.updateView();
                    return;
                }
                // An active app gets an in-app dialog; otherwise the notification broadcast is
                // sent through mActivity.
                if (DfthMonitorApplication.judgeIsActive()) {
                    DialogManager.getManager(mActivity).getPushDialog((HomeActivity) mActivity, msg);
                } else {
                    Intent intent = NotifcationReceiver.getNotificationIntent(context,
                            "dfth_monitor_push_notification_send",
                            R.drawable.app_icon, title, msg,
                            HomeActivity.class);
                    intent.putExtra("text_content", content.toString());
                    mActivity.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doEcgTempMessage(Context mContext, JSONObject jsonObject) {
        // Sets the default user's ECG baseline time from "base_heart_date", parsed as "yyyy-MM-dd
        // HH:mm:ss", only when "userid" equals that user's id. optInt turns a missing userid into
        // 0.
        try {
            JSONObject content = new JSONObject(jsonObject.getString("custom_content"));
            int userId = content.optInt("userid");
            User user = UserManager.getUserManager().getDefaultUser();
            if (user.getmId() == userId) {
                user.setmECGTempTime(TimeUtils.getTimeByTimeStr(
                        content.optString("base_heart_date"), "yyyy-MM-dd HH:mm:ss"));
                UserManager.getUserManager().updateUser(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 广告消息的处理。
     */
    public boolean doAdNotify(String extraMsg) {
        // Click handler for group type 4. The payload is parsed only to check that it is JSON,
        // then the ads fragment is opened with UserSelfInfoFragment. Returns true once navigation
        // is issued; returns false for empty or invalid input.
        if (extraMsg == null || "".equals(extraMsg)) return false;
        try {
            new JSONObject(extraMsg);
            FragmentCommand command = new FragmentCommand((HomeActivity) mActivity,
                    UserSelfInfoFragment.class,
                    AdsFragment.class, false,
                    R.id.content_frame);
            CommandManager.getInstance().go(command);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 组消息通知针对的是非问题反馈的消息的通知，因此需要找到那个通知对应的消息做出响应。
     */
    public boolean doGroupNotify(String extraMsg) {
        // Click handler for other group messages; plid is read only to require it.
        if (extraMsg == null || "".equals(extraMsg)) return false;
        try {
            JSONObject object = new JSONObject(extraMsg);
            int type = object.getInt("openType");
            String text = object.getString("link");
            object.getInt("plid");
            String msg = object.getString("message");
            // A non-empty message is posted to the handler with a 2000 ms delay, whichever branch
            // follows.
            if (msg != null && !"".equals(msg) && handler != null) {
                Message message = new Message();
                message.obj = msg;
                handler.sendMessageDelayed(message, 2000L);
            }
            // openType 0 needs a live activity. A link containing "home.php" opens the Discuz tab,
            // sends a webview_reload event carrying the link, and returns true. Any other link
            // falls through and returns false.
            if (type == 0) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    boolean isdiscuz = text.contains("home.php");
                    if (isdiscuz) {
                        if (text != null && !"".equals(text)) {
                            TabFragmentCommand command = new TabFragmentCommand((HomeActivity) mActivity, DiscuzFragment.class,
                                    R.id.content_frame);
                            CommandManager.getInstance().go(command);
                            HandlerEvent event1 = new HandlerEvent("webview_reload", 0L, text);
                            HandlerManager.getManager().sendEvent(event1);
                            return true;
                        }

                    }
                }
            } else {
                // Any other openType opens the link in an external viewer, but only for http or
                // https. The method still returns false after starting the viewer.
                Uri uri = Uri.parse(text);
                if (!isWebUri(uri)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DfthMonitorApplication.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive scheme check. A URI without a scheme yields null, which matches neither, so
     * the result is false.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Created with each PushMessage, so it binds to the looper of the constructing thread. It
     * shows each delayed text as a push dialog on mActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mmsg = (String) msg.obj;
            DialogManager.getManager(mActivity).getPushDialog((HomeActivity) mActivity, mmsg);
        }
    };

    public boolean doQuestionNotify(String extraMsg) {
        if (extraMsg == null || "".equals(extraMsg)) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(extraMsg);
            int type = object.getInt("openType");
            String text = object.getString("link");
            object.getInt("plid");
            // openType 0 with a live activity: if the question fragment is already showing, it is
            // reset with the cached data and false is returned. Otherwise the command stack is
            // cleared, the unread count is zeroed, and the question fragment is opened over
            // HomeFragment, returning true.
            if (type == 0) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    BaseFragment currentfragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                    QuestionGroupModel m = QuestionDataCache.getCache().getData();
                    if (currentfragment instanceof QuestionResponesFragment) {
                        ((QuestionResponesFragment) currentfragment).resetModel(m);
                        //问答布局正在前台，直接刷新数据。
                        return false;
                    }
                    FragmentCommand command = new FragmentCommand((HomeActivity) mActivity, HomeFragment.class,
                            QuestionResponesFragment.class, false, R.id.content_frame);
                    CommandManager.getInstance().clearCommand();
                    m.setUnRead(0);
                    CommandManager.getInstance().go(command);
                    return true;
                }
            } else {
                // Non-zero openType opens only web links externally and returns false.
                Uri uri = Uri.parse(text);
                if (!isWebUri(uri)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DfthMonitorApplication.getInstance().startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 建议消息通知。
     */
    public boolean doAdviceNotify(String extraMsg) {
        if (extraMsg == null || "".equals(extraMsg)) return false;
        try {
            JSONObject object = new JSONObject(extraMsg);
            int type = object.getInt("openType");
            object.getString("link");
            object.getInt("plid");
            // Only openType 0 with a live activity navigates. The advice screen returns false as
            // is, the advice list is backed out of, and any other screen clears the stack and
            // opens AdviceFragment, returning true.
            if (type == 0) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    BaseFragment currentfragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                    if (currentfragment instanceof AdviceFragment) {
                        return false;
                    } else if (currentfragment instanceof AdviceListsFragment) {
                        CommandManager.getInstance().back();
                        return false;
                    }
                    FragmentCommand command = new FragmentCommand((HomeActivity) mActivity, HomeFragment.class,
                            AdviceFragment.class, false, R.id.content_frame);
                    CommandManager.getInstance().clearCommand();
                    CommandManager.getInstance().go(command);
                    return true;
                }
            } else {
                //其他的跳转方式。
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 结论消息通知。
     */
    public boolean doConclusionNotify(String extraMsg) {
        if (extraMsg == null || "".equals(extraMsg)) return false;
        try {
            JSONObject object = new JSONObject(extraMsg);
            int type = object.getInt("openType");
            object.getString("link");
            object.getInt("plid");
            // Only openType 0 with a live activity navigates. If the doctor fragment is already
            // showing, it gets setEvent and false is returned; otherwise the stack is cleared and
            // DoctorFragment is opened, returning true.
            if (type == 0) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    BaseFragment currentfragment = ((HomeActivity) mActivity).getAdapter().getCurrentFragment();
                    if (currentfragment instanceof DoctorFragment) {
                        ((DoctorFragment) currentfragment).setEvent();
                        return false;
                    }
                    FragmentCommand command = new FragmentCommand((HomeActivity) mActivity, HomeFragment.class,
                            DoctorFragment.class, false, R.id.content_frame);
                    CommandManager.getInstance().clearCommand();
                    CommandManager.getInstance().go(command);
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean doServiceNotify(String content) {
        try {
            // Shows "message" through DelayPerformMethod after 2000 ms, passing the dialog
            // manager, the method name "getPushDialog", mActivity and the text. The method always
            // returns false.
            JSONObject object = new JSONObject(content);
            String msg = object.getString("message");
            DelayPerformMethod.getMethod().performMethodDelayTime(2000L,
                    DialogManager.getManager(mActivity), "getPushDialog", mActivity, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
