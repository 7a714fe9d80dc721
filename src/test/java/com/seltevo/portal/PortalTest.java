package com.seltevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.seltevo.portal.activity.user.LoginActivity;
import com.seltevo.portal.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portalstub.PortalServer;

/**
 * Runs the app under Robolectric against the portal stand-in, started once on a free local port
 * and reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected static PortalServer server;

    static {
        // Retrofit delivers callbacks through the main looper only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected Application app;
    protected AppPreferences pref;
    private final List<Activity> liveScreens = new ArrayList<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = PortalServer.start(0);
            System.setProperty("portal.base.url", server.baseUrl());
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        pref = new AppPreferences(app);
        app.registerActivityLifecycleCallbacks(new ScreenTracker());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Destroys the screens a test left open, which stops their timers (Home's QR refresh). */
    @After
    public void closeScreens() {
        for (Activity activity : new ArrayList<>(liveScreens)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
    }

    private class ScreenTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { liveScreens.add(activity); }
        @Override public void onActivityDestroyed(Activity activity) { liveScreens.remove(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    }

    /** Runs the main looper until the condition holds, while the app waits for the server. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes a step that asks the server, then waits until the reply is queued, unhandled. */
    protected static void untilReplyQueued(Runnable step) throws InterruptedException {
        synchronized (server) { // the server answers only once the step's own posts are handled
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
    }

    /** Pulls the list down, as a user does to reload it. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for the activity to start another one and returns that one's intent. */
    protected static Intent waitForNext(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for a dialog whose message (or any text) contains the given text. */
    protected static Dialog waitForDialog(String text) {
        Dialog[] found = new Dialog[1];
        waitUntil("dialog with '" + text + "'", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return false;
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains(text)) {
                found[0] = d;
                return true;
            }
            return false;
        });
        return found[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen, as a staff member does, and returns the home intent. */
    protected Intent login(String dni, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("init data", () -> !pref.getListCRType().isEmpty());
        type(login, R.id.dni_edit_text, dni);
        type(login, R.id.password_edit_text, password);
        click(login, R.id.login_button);
        return waitForNext(login, com.seltevo.portal.activity.home.HomeStaffActivity.class);
    }
}
