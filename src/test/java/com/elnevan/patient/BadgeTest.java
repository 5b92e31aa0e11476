package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.about.badger.BadgeFrameLayout;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.LockLinkedList;
import com.elnevan.patient.fragment.AdsFragment;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.thread.ThreadPoolManager;
import com.elnevan.patient.widget.MyQuestionItemView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * New data shows a red dot on its row and on the row's tab, a tap on the row clears it, and the
 * dots kept for the user go at logout and come back at login.
 */
public class BadgeTest extends AppTestBase {
    @Test
    public void dotsShowForNewDataClearOnTapAndFollowTheUser() throws Exception {
        storeUser("13800000022", "secret22");
        launch();
        View questions = view(MyQuestionItemView.class);
        View homeTab = shown(R.id.bottom_home);
        assertEquals(View.GONE, dot(questions));

        // A doctor's question arrives.
        XGPushManager.deliverTextMessage(activity, "{\"title\":\"Dr. Li\",\"custom_content\":{\"type\":0,"
                + "\"message\":\"Any dizziness?\",\"name\":\"Dr. Li\",\"time\":1000,\"nametype\":2,\"d_id\":9,\"id\":41}}");
        idle(600);
        assertEquals(View.VISIBLE, dot(questions));
        assertEquals(View.VISIBLE, dot(homeTab));

        // A notice arrives while the user centre shows; opening the notices clears its dots.
        clickId(R.id.bottom_self);
        View messages = shown(R.id.login_message_image);
        View selfTab = shown(R.id.bottom_self);
        assertEquals(View.GONE, dot(messages));
        // The first notice only sets the stored notice version (ad_list_time_key). Only a notice
        // added after that version exists is awaited as new.
        server.addNotice("{\"title\":\"Old notice\"}");
        NoticeTest.wakeAdService();
        waitFor("notice version", () -> DfthMonitorApplication.getDefaultPreferences().getLong("ad_list_time_key", 0) > 0);
        server.addNotice("{\"title\":\"Flu shots\"}");
        NoticeTest.wakeAdService();
        waitFor("the notice's dots", () -> dot(messages) == View.VISIBLE && dot(selfTab) == View.VISIBLE);
        click(messages);
        assertEquals(AdsFragment.class, screen());
        assertEquals(View.GONE, dot(messages));
        assertEquals(View.GONE, dot(selfTab));

        // Logging out shows the dots of no user; logging in again brings this user's back. The logout comes as on a
        // screen that has settled: the app holds the session its advice poll (once a second) opened, and a request has
        // just been answered with none left. A request that meets no session logs the stored user in again
        // (HttpTask.login); one running at the logout could bring that user back, and with the user the dots.
        clickId(R.id.title_back);
        // busy records that a request was seen in flight. An idle state then counts only once it
        // follows an answered request, not the quiet before the first poll.
        boolean[] busy = {false};
        waitFor("the session's requests answered", () -> {
            boolean answered = requestsAnswered();
            busy[0] |= !answered;
            return busy[0] && answered && connectManager().isHaveLogin();
        });
        clickText(activity.getString(R.string.unregister));
        waitFor("the logout", () -> screen() == UserLoginFragment.class);
        // The question dot must clear with no user logged in.
        waitFor("the question dot cleared", () -> dot(questions) == View.GONE);
        ((TextView) activity.findViewById(R.id.login_count)).setText("13800000022");
        ((TextView) activity.findViewById(R.id.login_password)).setText("secret22");
        clickId(R.id.login);
        waitFor("the login", () -> dot(questions) == View.VISIBLE);
    }

    /** Whether the app's HTTP task manager holds no task: none queued, none handed on, none running. */
    private boolean requestsAnswered() {
        Object manager = connectManager();
        try {
            // Idle means no current task, an empty queue and no active pool thread. All three are
            // needed, since a task moves between them.
            return field("mTasking").get(manager) == null && ((LockLinkedList<?>) field("asyncTasks").get(manager)).getQuene().isEmpty()
                    && ((ThreadPoolExecutor) field("threadPool").get(manager)).getActiveCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // The fields are declared on ThreadPoolManager. get(manager) therefore only works while
        // the HTTP manager is one of its subclasses.
        Field field = ThreadPoolManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The view with this id on the screen shown (each tab screen has its own bottom bar). */
    private View shown(int id) {
        return activity.getAdapter().getCurrentFragment().getView().findViewById(id);
    }

    /** Visibility of the red dot that BadgeManager put beside the view. */
    private static int dot(View target) {
        // The target must sit directly inside a BadgeFrameLayout, or the cast fails.
        return ((BadgeFrameLayout) target.getParent()).getBadgeView().getVisibility();
    }
}
