/*
 * Drives the user center end to end through SSPSDK and SSPUser against the local PlatformServer,
 * reading what a player would see from Robolectric's latest dialog and toast. Tests cover the
 * privacy prompt, guest, one-key, token and account logins, the bind-phone and real-name prompts,
 * play-time limits for guests and minors, role submission, the loading report and exit. setVisitor
 * and setAntiAddiction on the server switch the modes the SDK is expected to follow, and saved
 * state is read back through DBHelper. After login(), calls holds onInit first and the first
 * onLogin second.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import com.valvobex.center.SSCenter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.SSCUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UserCenterTest extends SdkTestBase {

    /**
     * The user plugin SSPUser holds after init; tests call its methods directly.
     */
    private IUser user() {
        return SSPUser.getInstance().getUser();
    }

    @Test
    public void privacyDenialFailsInitAndIgnorePrivacySkipsTheDialog() {
        SSPSDK.getInstance().init(activity, listener);
        click("拒绝");
        // Refusing privacy reports onInit:1001 and sends no init request at all.
        assertEquals("[onInit:1001]", calls.toString());
        assertTrue(server.requests("/user/s/init").isEmpty());
        // With IgnorePrivacy in the dev info, a new SSCUser is expected to init without asking, so
        // the shown-dialog count stays at the one from the refused run.
        PluginFactory.getInstance().getDevInfo().put("IgnorePrivacy", "true");
        new SSCUser(0);
        await(() -> calls.contains("onInit:1000"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void guestLoginSavesTheUserWelcomesAndMakesTheFloat() throws Exception {
        login();
        assertTrue(calls.get(1).startsWith("onLogin:1000:") && calls.get(1).contains("\"ftoken\""));
        // guest10001 is the first account this server hands out, the same id the one-key test
        // reads back.
        assertEquals("guest10001", DBHelper.getInstance().getLastLoginUser().getUName());
        assertEquals("欢迎回来，guest10001", ShadowToast.getTextOfLatestToast());
        assertEquals(SSCenter.Status.Logined, SSCenter.getInstance().getStatus());
        // The float must be attached to a window, not just built, and the latest dialog is the
        // bind prompt the bind tests below dismiss.
        assertTrue(floatWindow().isAttachedToWindow());
        assertTrue(text().contains("尚未绑定手机号"));
    }

    @Test
    public void guestLoginWaitsForTheProtocolDialog() {
        // With all three visitor flags set, the guest login waits on a protocol dialog that must
        // be agreed to before onLogin.
        server.setVisitor(1, 1, 1);
        init();
        SSPUser.getInstance().login();
        click("同意");
        await(() -> has("onLogin:1000"));
    }

    @Test
    public void oneKeyLoginShowsThePasswordOnce() throws Exception {
        // With all visitor flags off the login goes by one-key registration, and the generated
        // password is expected in the dialog.
        server.setVisitor(0, 0, 0);
        login();
        assertTrue(has("onLogin:1000"));
        assertTrue(text(), text().contains("密码：" + server.user(10001).getString("password")));
    }

    @Test
    public void savedUserLogsInByTokenAndRefusalsOpenTheLoginDialog() {
        login();
        loginAgain();
        // The second login uses the saved token, so exactly one token request has been made.
        assertEquals(1, server.requests("/user/s/token").size());
        // A refused token login falls back to the account dialog with the saved name filled in;
        // this code gives a long toast, while code 5 gives a short one.
        server.refuseNext("/user/s/token", 2117, "登录已过期");
        SSPUser.getInstance().login();
        await(() -> text().contains("账号登录"));
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("guest10001", views(android.widget.EditText.class).get(0).getText().toString());
        server.refuseNext("/user/s/token", 5, "服务繁忙");
        SSPUser.getInstance().login();
        await(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertTrue(text().contains("账号登录"));
    }

    @Test
    public void logoutStopsTheHeartbeatAndTheAccountsDialogChoosesAnAccount() throws Exception {
        login();
        Thread beat = field(SSPUser.getInstance(), "heartbeat");
        // switchLogin is expected to report logout, stop the heartbeat, clear the ftoken and
        // remove the float window.
        user().switchLogin();
        assertEquals("onLogout:1000", calls.get(2));
        beat.join(2000);
        assertFalse(beat.isAlive());
        assertEquals(null, SSPUser.getInstance().getFToken());
        assertEquals(null, floatWindow());
        SSPUser.getInstance().login();
        // With a saved account, login opens an account chooser; clicking the saved name logs in
        // again.
        click("guest10001");
        await(() -> calls.stream().filter(c -> c.startsWith("onLogin:1000")).count() == 2);
        beat = field(SSPUser.getInstance(), "heartbeat");
        user().logout();
        beat.join(2000);
        assertFalse(beat.isAlive());
        SSPUser.getInstance().login();
        click("其他账号");
        // Back from the other-accounts page returns to the chooser.
        click("返回");
        assertTrue(text().contains("选择账号"));
    }

    @Test
    public void accountPasswordLogin() {
        server.setVisitor(0, 0, 0);
        server.addUser("alice", "pw1", 20, "13800000000");
        // The one-key request is refused so the SDK falls through to the account dialog, which
        // offers no guest button in this mode.
        server.refuseNext("/user/s/oneKey", 1, "busy");
        init();
        SSPUser.getInstance().login();
        await(() -> text().contains("账号登录"));
        assertFalse(text().contains("游客登录"));
        type(0, "alice");
        // EditText 0 is the account and 1 the password; a wrong password leaves the dialog up with
        // an error toast.
        type(1, "bad");
        click("登录");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(1, "pw1");
        click("登录");
        await(() -> has("onLogin:1000"));
        // The platform's phone is saved locally with the 86+ prefix.
        assertEquals("86+13800000000", DBHelper.getInstance().getLastLoginUser().getPhoneNum());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void everyWayOutOfTheBindPromptLeadsToRealName() {
        login();
        // Skipping, cancelling and finishing an SMS bind are the three exits from the bind prompt,
        // and each must lead on to real-name.
        click("暂不绑定");
        assertTrue(text().contains("实名认证"));
        loginAgain();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text().contains("实名认证"));
        loginAgain();
        click("立即绑定");
        type(0, "13900001111");
        click("获取验证码");
        // The SMS request runs off the main thread, so the test waits until the server holds a
        // code for this number.
        await(() -> server.smsCode("13900001111") != null);
        type(1, server.smsCode("13900001111"));
        click("绑定");
        await(() -> text().contains("实名认证"));
        assertEquals("86+13900001111", DBHelper.getInstance().getLastLoginUser().getPhoneNum());
    }

    @Test
    public void realNameCheckByMode() {
        login();
        click("暂不绑定");
        // In the server's default mode the real-name dialog offers a button to defer; after
        // setAntiAddiction(1, 2, 0) it offers none and cannot be cancelled.
        assertTrue(text().contains("稍后认证"));
        type(0, "张三");
        type(1, "110101199001011234");
        click("提交");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        user().queryAntiAddiction();
        assertTrue(calls.contains("onAntiAddiction:" + SSCenter.getInstance().getUserAge()));
        // The age worked out from the submitted ID must be at least 36, and queryAntiAddiction
        // reports that same age.
        assertTrue(SSCenter.getInstance().getUserAge() >= 36);
        server.setAntiAddiction(1, 2, 0);
        user().logout();
        SSPUser.getInstance().login();
        click("其他账号");
        // Registering a new account brings the bind and real-name prompts up again under the new
        // mode.
        click("一键注册");
        await(() -> text().contains("暂不绑定"));
        click("暂不绑定");
        assertTrue(text().contains("实名认证"));
        assertFalse(text().contains("稍后认证"));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void guestPlayTimeIsSixtyMinutes() {
        login();
        click("暂不绑定");
        click("稍后认证");
        assertEquals("您当前为游客模式，剩余游戏时间60分钟。", ShadowToast.getTextOfLatestToast());
        // idleFor advances Robolectric's clock, and the SDK is expected to count one played minute
        // per minute of it: two here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(2, played());
        // At 60 played minutes the guest is stopped at login, and the only button out ends in
        // onLogout.
        setPlayed(60);
        loginAgain();
        click("暂不绑定");
        click("稍后认证");
        assertTrue(text().contains("游客体验时间已用完"));
        click("退出游戏");
        assertTrue(calls.contains("onLogout:1000"));
    }

    @Test
    public void minorPlayTimeByDayTypeNightAndMode() throws Exception {
        init();
        // A 10-year-old with 100 minutes already played, at local noon; the default mode reports
        // the limit reached.
        savedUser(10, 100);
        hour(12);
        loginAgain();
        assertTrue(text().contains("已满1.5小时"));
        server.setAntiAddiction(1, 1, 1);
        loginAgain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Under (1, 1, 1) play goes on and one looper minute adds one: 100 becomes 101.
        assertEquals(101, played());
        server.setAntiAddiction(1, 2, 1);
        loginAgain();
        // 101 played plus 1 h 19 min left makes a 180-minute allowance in the (1, 2, 1) mode.
        assertTrue(text(), text().contains("今日剩余游戏时间1小时19分钟"));
        server.setAntiAddiction(1, 3, 0);
        loginAgain();
        click("我知道了");
        // (1, 3, 0) is expected to reset the count to 0 once the dialog is acknowledged.
        assertEquals(0, played());
        hour(23);
        loginAgain();
        // At local 23:00 a minor gets the rest-time message whatever the count.
        assertTrue(text().contains("休息时间"));
    }

    @Test
    public void realNameRegisterBindsThePhone() {
        login();
        user().realNameRegister();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the real-name register dialog reports 1001; a finished phone bind later
        // reports 1000.
        assertTrue(calls.contains("onRealName:1001"));
        user().realNameRegister();
        type(0, "13700000000");
        click("获取验证码");
        await(() -> server.smsCode("13700000000") != null);
        type(1, server.smsCode("13700000000"));
        click("绑定");
        await(() -> calls.contains("onRealName:1000"));
    }

    @Test
    public void submitExtraDataKeepsTheRoleAndShowsTheFirstPageOnce() {
        login();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        user().submitExtraData(role);
        // The role is kept in SSCenter, and the first submit opens the notice page in a WebView.
        assertEquals("r1", SSCenter.getInstance().getRoleBean().getRoleId());
        WebView page = views(WebView.class).get(0);
        assertEquals(server.getBase() + "/page/notice", shadowOf(page).getLastLoadedUrl());
        int shown = ShadowDialog.getShownDialogs().size();
        user().submitExtraData(role);
        // A second submit shows no new dialog, so the shown count is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loadingReportAndExit() {
        init();
        user().submitLoadingResult(0, "loaded");
        await(() -> server.requests("/user/s/report").size() == 1);
        // The loading result goes out as a report whose msg is the given text; the code is not
        // checked.
        assertEquals("loaded", server.requests("/user/s/report").get(0).optString("msg"));
        user().exit();
        // Exit asks first; confirming reports onExit:1000.
        click("退出");
        assertTrue(calls.contains("onExit:1000"));
    }
}
