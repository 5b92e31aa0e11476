package com.elnevan.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.TimerService;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the app as its user does: the backend replacement on 127.0.0.1, then DfthMonitorApplication
 * and HomeActivity under Robolectric. The app ends its process with System.exit (HomeActivity.onDestroy,
 * QuitProcess), so each test class runs in a JVM of its own and an exit shows up as an {@link Exit}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    protected HomeActivity activity;
    /** The launched HomeActivity's lifecycle, for a test that sends the app to the background. */
    protected ActivityController<HomeActivity> home;

    /**
     * Thrown by the security manager instead of exiting. status holds the code passed to
     * System.exit.
     */
    public static class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start();
        // The base URL under patient.base.url is the local server's.
        System.setProperty("patient.base.url", server.baseUrl());
        // Installed for the whole class. The empty checkPermission keeps every other operation
        // allowed, and only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
    }

    @AfterClass
    public static void stopBackend() {
        // Removed before the server stops, so nothing after this class has its exit turned into an
        // Exit.
        System.setSecurityManager(null);
        server.stop();
    }

    /**
     * Launches HomeActivity and lets the welcome delay pass. As the system would, the host binds
     * MeasurePlanManager to the app's TimerService.
     */
    protected HomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds no service by itself. A bind to TimerService gets the binder of an
        // instance set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class),
                Robolectric.setupService(TimerService.class).onBind(null));
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        // 2100 ms of looper time lets the welcome delay pass.
        idle(2100);
        return activity;
    }

    /**
     * The system's media scanner, which Android asks when an app of target 22 hands a file:// URI to
     * another app (the camera, the cropper): the file is scanned and handed on as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query, type and write calls all answer with nothing. Only call is used.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets the main looper run; as the system would, creates and starts the services the app asked for. */
    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task falling due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        // Robolectric only records startService calls. The loop repeats until none is pending, so
        // a service started by another service's start is run as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // flags 0, startId 1: one plain start per recorded intent.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (background work included), at most 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time. Each round advances the looper 50 ms and sleeps 20
        // ms so background threads can progress, so looper time runs ahead of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    /** The text of the app's last toast, a plain one or widget.Toast's own layout. */
    protected static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with its own view carries its text in toast_tv, not in the shadow's plain text.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The view with the given id in the newest shown dialog that holds one (HTTP progress dialogs come and go). */
    protected static View dialogView(int id) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Searched newest first, skipping dialogs that are no longer showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).findViewById(id);
            if (view != null && dialogs.get(i).isShowing()) {
                return view;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** The app's string with the given id. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Presses and releases the back key and lets the main looper run. */
    protected void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 600 ms of looper time covers the screen change the key triggers.
        idle(600);
    }

    /** The app's HTTP task manager, which holds the session (isHaveLogin) and runs the requests. */
    protected static HttpConnectManager connectManager() {
        return SendTaskManager.getInstance(RuntimeEnvironment.getApplication()).getFactory().getHttpTaskTypeHandle().getConnectManager();
    }

    protected Class<?> screen() {
        return activity.getCurrentPosition();
    }

    /** Stores an account the backend knows as the app's default user, as LoginHandle does at a login. */
    protected static User storeUser(String account, String password) {
        User user = new User();
        user.setmId(server.addAccount(account, password));
        user.setUser_count(account);
        user.setUser_password(password);
        UserManager.getUserManager().addUser(user);
        UserManager.getUserManager().updateHttpdataUser(user, 1);
        return user;
    }

    /** The shown view of the given class (or a subclass), searched from the window's root. */
    protected <T extends View> T view(Class<T> type) {
        // Depth-first from the decor view: the first match in child order wins.
        T found = find(activity.getWindow().getDecorView(), v -> type.isInstance(v) && v.isShown());
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on " + screen().getSimpleName());
        }
        return found;
    }

    /** Clicks the shown view whose text is the given one and lets the main looper run. */
    protected void clickText(String text) {
        TextView view = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen().getSimpleName());
        }
        click(view);
    }

    /** Clicks the shown view with the given id. */
    protected void clickId(int id) {
        View view = find(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + screen().getSimpleName());
        }
        click(view);
    }

    protected static void click(View view) {
        view.performClick();
        idle(600);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, java.util.function.Predicate<View> test) {
        // The root itself is tested first. Children are then searched in order, each fully before
        // the next.
        if (test.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
