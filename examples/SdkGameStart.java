/*
 * Plays a whole platform-SDK session from a small game activity, with Robolectric for the UI and
 * PlatformServer started in the same process. The test walks the dialogs the SDK shows by finding
 * buttons by their text in the latest dialog's view tree. It moves the session forward by waiting
 * for the number of callbacks recorded in calls. waitFor, press and idle all pump the main looper
 * and sleep, so HTTP replies from the server's threads can post back. The server is stopped in
 * finally, however the session ends.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPSDKListener;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.SSCPay;
import com.valvobex.psdk.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/**
 * The platform SDK's start: a tiny game. Its activity starts the SDK; the player agrees to the
 * privacy page, logs in as a guest, gives a real name, the game submits a role, pays (the player
 * pays on the order page) and logs out. The platform stand-in runs in-process on DOMAIN's port.
 *
 * mvn -q test -Dtest=SdkGameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkGameStart {
    /**
     * Holds every listener callback in the order it arrived. waitFor checks its size, so each
     * waitFor(n) asks for n callbacks in all since the test began. It is a copy-on-write list, so
     * appends made on any thread are seen by the test thread.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * The game side of the contract: it starts the SDK when created and logs each SSPSDKListener
     * callback.
     */
    public static class GameActivity extends Activity implements SSPSDKListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity passes itself twice, as the Context and as the listener, so every SDK
            // result ends in report.
            SSPSDK.getInstance().init(this, this);
        }

        public void onInit(int code) { report("onInit(" + code + ")"); }
        public void onLogin(int code, String data) { report("onLogin(" + code + ", " + data + ")"); }
        public void onLogout(int code) { report("onLogout(" + code + ")"); }
        public void onPay(int code, String data) { report("onPay(" + code + ", " + data + ")"); }
        public void onAntiAddiction(int age) { report("onAntiAddiction(" + age + ")"); }
        public void onRealName(int code) { report("onRealName(" + code + ")"); }
        public void onExit(int code) { report("onExit(" + code + ")"); }

        /**
         * Prints the callback and records it, which is the only way the test learns that a step
         * finished.
         */
        private void report(String call) {
            System.out.println("game <- " + call);
            calls.add(call);
        }
    }

    @Test
    public void play() throws Exception {
        // The server listens on 18563 for the package name given, and must be started before the
        // activity initialises the SDK.
        PlatformServer server = new PlatformServer(18563, "com.dranoro.plugins");
        server.start();
        // The finally block frees the port even when a wait or a cast fails part way.
        try {
            // setup() runs onCreate, which calls SSPSDK init and brings up the privacy dialog that
            // the next line answers.
            Robolectric.buildActivity(GameActivity.class).setup();
            press("同意");
            // Waits for the first callback, the init result, before starting to log in.
            waitFor(1);
            SSPUser.getInstance().login();
            waitFor(2);
            // This button sits in the dialog that comes after the guest login; the real-name form
            // is filled once it is gone.
            press("暂不绑定");
            // The name and ID number go into the form's first two input fields, in tree order.
            type("张三", "110101199001011234");
            press("提交");
            while (ShadowDialog.getLatestDialog().isShowing()) idle();
            // Asks for the anti-addiction state once the real-name dialog has closed, and the wait
            // below expects the third callback.
            SSPUser.getInstance().getUser().queryAntiAddiction();
            waitFor(3);

            RoleInfo role = new RoleInfo();
            role.setRoleId("r1");
            role.setRoleName("勇者");
            role.setServerId("s1");
            role.setServerName("一区");
            SSPUser.getInstance().getUser().submitExtraData(role);
            Payment payment = new Payment();
            payment.setProductId("gem60");
            payment.setProductName("60 宝石");
            payment.setProductPrice(6);
            // pay leads to a WebDialog, and the loop that follows idles until that dialog is the
            // latest one and is showing.
            new SSCPay().pay(role, payment);
            while (!(ShadowDialog.getLatestDialog() instanceof WebDialog) || !ShadowDialog.getLatestDialog().isShowing()) idle();
            System.out.println("order page: " + server.getBase() + "/page/pay?orderNo=" + server.lastOrderNo());
            // Marks the order paid on the server before the page is closed, so the payment result
            // the game hears is a paid one.
            server.markPaid(server.lastOrderNo());
            // Clicks the first ImageView in the order page's view tree, then waits for the fourth
            // callback, the payment result.
            find(ImageView.class).get(0).performClick();
            waitFor(4);
            SSPUser.getInstance().getUser().logout();
        } finally {
            server.stop();
        }
    }

    /**
     * Gives up after 750 rounds, which is at least 750 × 20 ms = 15 s of sleep. It returns without
     * failing, so a missing callback only shows in a later step or in the printed output.
     */
    private static void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 750 && calls.size() < count; i++) idle();
    }

    /**
     * Runs every main-looper task that is due, then sleeps 20 ms so server and HTTP threads can
     * reply and post their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Each round scans the latest dialog's buttons for an exact text match, and the loop's update
     * step idles between rounds. It clicks only the first match. After 750 rounds with no match it
     * returns and clicks nothing.
     */
    private static void press(String text) throws InterruptedException {
        for (int i = 0; i < 750; i++, idle()) {
            for (Button b : find(Button.class)) {
                if (text.contentEquals(b.getText())) {
                    b.performClick();
                    idle();
                    return;
                }
            }
        }
    }

    /**
     * The fields are taken in view-tree order, so more texts than fields throws
     * IndexOutOfBoundsException.
     */
    private static void type(String... texts) {
        List<EditText> fields = find(EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }

    /**
     * Searches only the latest dialog's decor view, and throws NullPointerException if no dialog
     * has shown yet.
     */
    private static <T extends View> List<T> find(Class<T> type) {
        List<T> found = new CopyOnWriteArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first and pre-order, so a parent comes before its children and siblings keep their
     * layout order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
