package com.elnevan.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.api.TimerService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        System.setProperty("patient.base.url", server.baseUrl());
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
        System.setSecurityManager(null);
        server.stop();
    }

    /**
     * Launches HomeActivity and lets the welcome delay pass. As the system would, the host binds
     * MeasurePlanManager to the app's TimerService.
     */
    protected HomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class),
                Robolectric.setupService(TimerService.class).onBind(null));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(2100);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work included), at most 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    protected Class<?> screen() {
        return activity.getCurrentPosition();
    }
}
