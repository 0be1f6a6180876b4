/*
 * Exercises the SDK's payment and floating window against the test server of the base class.
 * Payments go through SSCPay, create an order on the server and show it in a web dialog; closing
 * that dialog polls the order check endpoint and reports the result through onPay. The floating
 * window is driven by touch events and by the page bridge, and is read back through private
 * fields.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dranoro.plugins.R;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.widget.FloatView;
import com.valvobex.center.widget.SideFragment;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.SSCPay;
import com.valvobex.psdk.task.OrderPollTask;
import com.valvobex.psdk.widget.WebDialog;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class PayFloatTest extends SdkTestBase {
    private static final String CREATE = "/fusion-order/fusion/order/create";
    private static final String CHECK = "/fusion-order/fusion/order/check";

    private RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        return role;
    }

    private void pay(int price) {
        Payment payment = new Payment();
        payment.setProductId("p1");
        payment.setProductPrice(price);
        new SSCPay().pay(role(), payment);
    }

    /**
     * Counts earlier create requests first so the wait only ends on this payment's order, then
     * closes the order dialog through its first ImageView.
     */
    private void payAndClose() {
        int orders = server.requests(CREATE).size();
        pay(6);
        await(() -> server.requests(CREATE).size() > orders && dialog() instanceof WebDialog && dialog().isShowing());
        views(ImageView.class).get(0).performClick();
    }

    @Test
    public void payShowsTheOrderPageAndChecksTheOrderWhenClosed() throws Exception {
        init();
        savedUser(20, 0);
        loginAgain();
        payAndClose();
        JSONObject order = server.requests(CREATE).get(0);
        assertEquals(SSPUser.getInstance().getFToken(), order.getString("ftoken"));
        assertEquals("r1|p1|6", order.getString("roleId") + "|" + order.getString("productId") + "|" + order.getInt("amount"));
        await(10, () -> has("onPay:"));
        // An unpaid order is expected to end as code 1001 after three checks of the order.
        assertEquals("onPay:1001:unpaid", calls.get(calls.size() - 1));
        assertEquals(3, server.requests(CHECK).size());
        // Marking the second order paid makes the next close report code 1000 with the order
        // number.
        server.markPaid("SO100002");
        payAndClose();
        await(() -> calls.contains("onPay:1000:SO100002"));
    }

    @Test
    public void payRefusals() throws Exception {
        login();
        // A zero price is refused with an amount error, shown on screen and reported as 1001.
        pay(0);
        await(() -> has("onPay:"));
        assertEquals("onPay:1001:金额错误", calls.get(calls.size() - 1));
        assertTrue(text().contains("金额错误"));
        // The next valid price is expected to be refused until real-name verification is done.
        pay(6);
        await(() -> calls.contains("onPay:1001:请先完成实名认证"));
        assertTrue(text().contains("实名认证"));
        // An empty order number from create is also reported as a failure.
        server.answerNext(CREATE, "{\"orderNo\":\"\"}");
        pay(6);
        await(() -> calls.contains("onPay:1001:fusion orderNo is empty"));
    }

    @Test
    public void orderPollingStopsAtTheFirstPaidAnswer() {
        login();
        List<String> out = new ArrayList<>();
        // The test expects check with 3 and 0 to query the order three times when unpaid and
        // report fail once.
        new OrderPollTask(activity).check("SO1", record(out), 3, 0);
        await(() -> out.size() == 1);
        assertEquals("fail:1:unpaid", out.get(0));
        assertEquals(3, server.requests(CHECK).size());
        server.markPaid("SO1");
        // Once paid, check is expected to stop after one query, so checks total four, and notify
        // to send one notify request.
        new OrderPollTask(activity).check("SO1", record(out), 3, 0);
        new OrderPollTask(activity).notify("SO1", "ch", record(out), 2, 0);
        await(() -> out.size() == 3);
        assertTrue(out.get(1).startsWith("ok:") && out.get(2).startsWith("ok:"));
        assertEquals(4, server.requests(CHECK).size());
        assertEquals(1, server.requests("/fusion-order/fusion/order/notify").size());
    }

    private void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at (x, y) with zero times and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatingWindow() throws Exception {
        login();
        user().submitExtraData(role());
        View window = floatWindow();
        // The red point becomes visible once the floating window's server query answers.
        await(() -> window.findViewById(R.id.float_red_point).getVisibility() == View.VISIBLE);
        SSPUser.getInstance().getUser().showFloatIcon(false);
        assertEquals(View.INVISIBLE, window.getVisibility());
        SSPUser.getInstance().getUser().showFloatIcon(true);
        assertEquals(View.VISIBLE, window.getVisibility());

        WebView button = window.findViewById(R.id.game_float_wv);
        touch(button, MotionEvent.ACTION_DOWN, 5, 300);
        // A tap without movement opens the side page, whose tag is its URL with the role and
        // server ids, and hides the window until the side page closes.
        touch(button, MotionEvent.ACTION_UP, 5, 300);
        SideFragment side = field(field(Floating.getInstance(), "mFloatSideView"), "sideFragment");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(side.isShow());
        assertEquals(server.getBase() + "/page/side?from=sdk&happy=1&roleId=r1&serverId=s1", side.getTag());
        assertEquals(View.INVISIBLE, window.getVisibility());
        side.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, window.getVisibility());

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        touch(button, MotionEvent.ACTION_DOWN, 5, 300);
        touch(button, MotionEvent.ACTION_MOVE, width - 5, 310);
        touch(button, MotionEvent.ACTION_UP, width - 5, 310);
        // Dragging to the right edge places the window at x = width + 1, and within three seconds
        // the button is given a slide animation.
        assertEquals(width + 1, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(button.getAnimation() instanceof TranslateAnimation);

        // The account center opens the same side page with the extra parameter appended.
        SSPUser.getInstance().getUser().showAccountCenter("&tab=gift");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(side.isShow() && side.getTag().endsWith("serverId=s1&tab=gift"));

        // Creating the float again detaches the old window at once and attaches a new FloatView
        // after the looper idles.
        Floating.getInstance().createFloat(activity, server.getBase() + "/page/account?a=1", "", "");
        assertFalse(window.isAttachedToWindow());
        assertTrue(field(Floating.getInstance(), "mFloatView") instanceof FloatView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floatWindow().isAttachedToWindow());
        Floating.getInstance().destroyFloat();
        assertEquals(null, floatWindow());
    }

    @Test
    public void logoutWhileTheRedPointQueryRunsAndTheGameFinishesRemovesTheFloatingWindow() throws Exception {
        login();
        user().submitExtraData(role());
        View window = floatWindow();
        // Finishing the game and logging out during the red point query must remove the window,
        // and the wait checks the query ends without leaving pool work running.
        activity.finish();
        user().logout();
        assertFalse(window.isAttachedToWindow());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> server.requests("/user/s/float").size() == 1 && pool.getActiveCount() == 0);
    }

    @Test
    public void firstPageBridgeOpensTheSidePageAndTheBrowser() throws Exception {
        login();
        user().submitExtraData(role());
        WebView page = views(WebView.class).get(0);
        // The first page exposes a bridge named android; openUrl starts a view intent for the
        // given address, and openFloat closes the dialog and opens the side page with its argument
        // appended.
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method openUrl = bridge.getClass().getMethod("openUrl", String.class);
        openUrl.setAccessible(true);
        openUrl.invoke(bridge, "https://example.org/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        Method openFloat = bridge.getClass().getMethod("openFloat", String.class);
        openFloat.setAccessible(true);
        openFloat.invoke(bridge, "&tab=1");
        assertFalse(dialog().isShowing());
        SideFragment side = field(field(Floating.getInstance(), "mFloatSideView"), "sideFragment");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(side.isShow() && side.getTag().endsWith("&tab=1"));
    }

    private com.valvobex.psdk.plugin.IUser user() {
        return SSPUser.getInstance().getUser();
    }
}
