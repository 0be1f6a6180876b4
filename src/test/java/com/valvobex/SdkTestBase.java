/*
 * Runs each test as a small game under Robolectric: before every test it clears the SDK's
 * singleton fields, starts a PlatformServer on a fixed port and builds an activity; after it, it
 * stops the server, restores the time zone and interrupts any heartbeat thread. The listener turns
 * every SSPSDK callback into a string in calls, which tests check by prefix, and init, login and
 * loginAgain drive the SDK up to a callback. UI helpers search the latest Robolectric dialog, and
 * field reads private state by reflection. SDK requests finish on other threads, so every wait
 * goes through await, which polls while idling the main looper.
 */
package com.valvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.UserBean;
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
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** A tiny game: an activity, the platform stand-in, and a listener that records its calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server object.
     */
    protected PlatformServer server = new PlatformServer(18563, "com.dranoro.plugins");
    protected Activity activity;
    /**
     * A copy-on-write list, since callbacks may add entries from other threads while the test
     * streams over it.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    private TimeZone timeZone;

    @Before
    public void startGame() throws Exception {
        // Nulling every static field whose type is the class itself clears the singletons these
        // classes hold; static fields of any other type keep their values between tests.
        for (Class<?> c : new Class<?>[]{SSPSDK.class, SSPUser.class, SSCenter.class, LoginController.class,
                DBHelper.class, Floating.class, PluginFactory.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Saved before any test calls hour(), which changes the JVM-wide default; stopServer puts
        // it back.
        timeZone = TimeZone.getDefault();
        server.start();
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TimeZone.setDefault(timeZone);
        Thread heartbeat = field(SSPUser.getInstance(), "heartbeat");
        // The thread is only interrupted, not joined; without this a logged-in test would leave it
        // running into the next.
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
        // Any onInit ends the wait, success or failure, so callers check the code themselves.
        await(() -> has("onInit:"));
    }

    /** init, then SSPUser.login up to the fusion login's answer. */
    protected void login() {
        init();
        SSPUser.getInstance().login();
        await(() -> has("onLogin:"));
    }

    /** Logs in again through SSPUser and waits for the next onLogin. */
    protected void loginAgain() {
        // Counting earlier onLogin entries lets the wait tell this login's answer from those
        // already recorded, which has() alone could not.
        long before = calls.stream().filter(c -> c.startsWith("onLogin:")).count();
        SSPUser.getInstance().login();
        await(() -> calls.stream().filter(c -> c.startsWith("onLogin:")).count() > before);
    }

    /** A user the platform knows (with a phone) saved as the last login on this device. */
    protected UserBean savedUser(int age, int played) throws Exception {
        // The platform gets the account first so the token saved locally is one it accepts.
        long id = server.addUser("player", "pw", age, "13800000000");
        UserBean user = new UserBean();
        user.setUId(id);
        user.setUName("player");
        user.setToken(server.user(id).getString("token"));
        // Stored in seconds, not milliseconds; played is counted in minutes as the play-time tests
        // use it.
        user.setLastLoginTime(System.currentTimeMillis() / 1000);
        user.setLoginedTime(played);
        DBHelper.getInstance().saveUser(user);
        return user;
    }

    protected void setPlayed(int minutes) {
        UserBean user = DBHelper.getInstance().getLastLoginUser();
        user.setLoginedTime(minutes);
        // Writes the count straight to the database, where the next login reads it.
        DBHelper.getInstance().updateLoginedTime(user);
    }

    /** The floating window's view, or null without one. */
    protected View floatWindow() throws Exception {
        Object side = field(Floating.getInstance(), "mFloatSideView");
        Object edge = field(Floating.getInstance(), "mFloatView");
        // At most one of the two window objects is set; the side one is checked first, and null
        // means no floating window.
        return side != null ? field(side, "mParentView") : edge != null ? field(edge, "mParentView") : null;
    }

    protected int played() {
        return DBHelper.getInstance().getLastLoginUser().getLoginedTime();
    }

    /** Moves the default time zone so that the local hour is h. */
    protected void hour(int h) {
        // Wanted hour minus the current UTC hour, folded into -12..11 so a GMT zone exists: at
        // 15:00 UTC, h=12 gives floorMod(9,24)-12 = -3, so GMT-3; at 05:00 UTC, h=23 gives
        // floorMod(30,24)-12 = -6, local 23:00 the day before.
        int offset = Math.floorMod(h - Instant.now().atZone(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    protected void type(int index, String text) {
        // index counts the EditTexts of the latest dialog in layout order.
        views(EditText.class).get(index).setText(text);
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
        // nanoTime ignores wall-clock and time-zone changes, so hour() cannot disturb the
        // deadline.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            // Checked only after the condition fails, so a condition already true never times out.
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Robolectric's main looper runs queued work only when idled, so results posted from
            // worker threads would never land without this; the short sleep gives those threads
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle so work queued just before the condition became true has also run before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        // The last dialog shown, even after it is dismissed; every UI helper below searches this
        // one.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the button with this text in the latest dialog. */
    protected void click(String text) {
        for (Button b : views(Button.class)) {
            // The first button in layout order whose text matches is clicked, and the looper is
            // idled so the click's effects run before returning.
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
        // Buttons and EditTexts are TextViews too, so labels and typed text are included, each
        // followed by a bar.
        for (TextView tv : views(TextView.class)) sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    /** The views of a type in the latest dialog, in layout order. */
    protected <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        // With no dialog shown yet, dialog() is null and this throws a NullPointerException.
        collect(dialog().getWindow().getDecorView(), type, found);
        return found;
    }

    protected static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first, parent before children, which gives the layout order the indexes in type()
        // rely on.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Walks up the superclasses so inherited private fields are found; the nearest declaring
        // class wins, and the unchecked cast only fails where the caller uses the value.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return (T) f.get(owner);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
