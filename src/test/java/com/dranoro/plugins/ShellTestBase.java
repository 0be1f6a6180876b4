/*
 * Sets up each Robolectric test the way the app launches and exposes what the shell sent to Unity
 * and to the log. Tests call start first; unity(), logs() and notifier() then read state built by
 * that call.
 */
package com.dranoro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game shell as the launcher does and reads what reached "Unity". */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void resetShell() {
        // Clearing the controller singleton, the signed-in user and the log keeps one test's state
        // out of the next.
        SDKControler._instance = null;
        User.getInstance().signIn(null, null);
        ShadowLog.clear();
    }

    /** Splash -> MainActivity; agrees to the privacy dialog when asked. */
    protected MainActivity start(boolean agree) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper two seconds lets the splash start MainActivity, whose intent
        // is then reused to build it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        if (agree) {
            click(AlertDialog.BUTTON_POSITIVE);
        }
        // Registers GameRoot.OnSdk as the Unity target, which is the form sdk() builds.
        main.initCallBackGameObject("GameRoot", "OnSdk");
        return main;
    }

    protected void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages that reached Unity, as "object.method(message)". */
    protected List<String> unity() {
        return logs("Unity");
    }

    protected List<String> logs(String tag) {
        // Idling first lets messages still posted to the main looper be logged before they are
        // read.
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** "GameRoot.OnSdk(event)": an event as Unity receives it. */
    protected static String sdk(String event) {
        return "GameRoot.OnSdk(" + event + ")";
    }

    /** A notifier the shell registered with the channel SDK, to answer as the SDK would. */
    @SuppressWarnings("unchecked")
    protected <T> T notifier(String field) throws Exception {
        // Reads the field by reflection from the QuickSDK singleton; the cast is unchecked, so the
        // caller's type must match.
        Field f = QuickSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(QuickSDK.getInstance());
    }
}
