package com.valvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvobex.center.SSCenter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.controller.LoginController;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPSDKListener;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.PluginFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** A tiny game: an activity, the platform stand-in, and a listener that records its calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server = new PlatformServer(18563, "com.dranoro.plugins");
    protected Activity activity;
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        for (Class<?> c : new Class<?>[]{SSPSDK.class, SSPUser.class, SSCenter.class, LoginController.class,
                DBHelper.class, Floating.class, PluginFactory.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SSPSDKListener listener = new SSPSDKListener() {
        public void onInit(int code) { calls.add("onInit:" + code); }
        public void onLogin(int code, String data) { calls.add("onLogin:" + code + ":" + data); }
        public void onLogout(int code) { calls.add("onLogout:" + code); }
        public void onPay(int code, String data) { calls.add("onPay:" + code + ":" + data); }
        public void onAntiAddiction(int age) { calls.add("onAntiAddiction:" + age); }
        public void onRealName(int code) { calls.add("onRealName:" + code); }
        public void onExit(int code) { calls.add("onExit:" + code); }
    };

    /** SSPSDK.init, agreeing to the privacy page, up to onInit. */
    protected void init() {
        SSPSDK.getInstance().init(activity, listener);
        click("同意");
        await(() -> has("onInit:"));
    }

    /** init, then SSPUser.login up to the fusion login's answer. */
    protected void login() {
        init();
        SSPUser.getInstance().login();
        await(() -> has("onLogin:"));
    }

    protected boolean has(String prefix) {
        return calls.stream().anyMatch(c -> c.startsWith(prefix));
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    protected void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the button with this text in the latest dialog. */
    protected void click(String text) {
        Button button = find(dialog().getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
