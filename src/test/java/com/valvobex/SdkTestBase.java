package com.valvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvobex.center.SSCenter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.controller.LoginController;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPSDKListener;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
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
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Thread heartbeat = field(SSPUser.getInstance(), "heartbeat");
        if (heartbeat != null) heartbeat.interrupt();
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

    /** An HttpListener that records "ok:data" or "fail:code:msg". */
    protected HttpListener record(List<String> out) {
        return new HttpListener() {
            public void onResponse(JSONObject data) { out.add("ok:" + data); }
            public void onFailed(int code, String msg) { out.add("fail:" + code + ":" + msg); }
        };
    }

    protected void await(BooleanSupplier condition) {
        await(15, condition);
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    protected void await(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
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
        for (Button b : views(Button.class)) {
            if (text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + text());
    }

    /** All the text the latest dialog shows. */
    protected String text() {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : views(TextView.class)) sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    /** The views of a type in the latest dialog, in layout order. */
    protected <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), type, found);
        return found;
    }

    protected static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
