/*
 * Drives the shell's account and payment calls and checks what reaches Unity through the events
 * logged by the base class. Channel-SDK answers are played back by signing in users, setting the
 * next payment result, or calling the registered notifiers directly.
 */
package com.dranoro.plugins;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.quicksdk.*;
import com.quicksdk.entity.*;
import com.quicksdk.notifier.*;

import org.json.*;
import org.junit.Test;

public class AccountTest extends ShellTestBase {
    private static final String PAY = "serverId serverName name roleId c_date level vip gold cpOrderId itemDes itemName";

    /**
     * Maps every space-separated key to its own name, so json("a b") gives {a:a, b:b}; that is why
     * the order id read back later is "cpOrderId".
     */
    private static JSONObject json(String keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) {
            o.put(k, k);
        }
        return o;
    }

    @Test
    public void loginCancelledAndFailed() throws Exception {
        start(true);
        // No user is signed in after the base reset, so the test expects login to be handed to the
        // SDK and nothing sent to Unity until the notifier reports failure.
        main.login(true);
        assertTrue(logs(MainActivity.TAG).contains("OnCallOffLogin()"));
        assertTrue(unity().isEmpty());
        this.<LoginNotifier>notifier("loginNotifier").onFailed("no", "");
        assertEquals(asList(sdk("loginFail")), unity());
    }

    @Test
    public void switchLoginAndLogoutClearAccount() {
        start(true);
        User.getInstance().signIn("u1", "t1");
        main.login(true);
        main.SetCurRoleInfo("s1", "S", "r1", "R", "1", "0");
        main.switchLogin();
        main.logout();
        // Both switchLogin and logout are expected to report onSwitchAccount and to leave every
        // account getter empty.
        assertEquals(asList(sdk("loginSuccess"), sdk("onSwitchAccount"), sdk("onSwitchAccount")), unity());
        assertEquals("", main.GetSDKToken() + main.GetOpenId() + main.GetUserId() + main.GetUserName());
    }

    @Test
    public void accountSwitch() {
        start(true);
        User.getInstance().switchAccount("u2", "t2");
        assertEquals(asList(sdk("loginSuccess"), sdk("onSwitchAccount")), unity());
        assertEquals("t2 u2", main.GetSDKToken() + " " + main.GetOpenId());
    }

    @Test
    public void payReachesSdkAndResultsReachUnity() throws Exception {
        start(true);
        String order = json(PAY + " itemId").put("coin", 0).put("price", 6).toString();
        // The first order is not marked paid and ends as payFail; the second is paid, then a
        // cancel from the notifier adds another payFail.
        main.Pay(order);
        assertEquals("cpOrderId", Payment.getInstance().getLastOrder().getCpOrderID());
        Payment.getInstance().setNextPaymentPaid(true);
        main.Pay(order);
        this.<PayNotifier>notifier("payNotifier").onCancel("cpOrderId");
        assertEquals(asList(sdk("payFail"), sdk("paySuccess"), sdk("payFail")), unity());
    }

    @Test
    public void payWithMissingKeyThrows() throws Exception {
        start(true);
        OrderInfo last = Payment.getInstance().getLastOrder();
        // PAY lacks itemId, so Pay must throw before any order reaches Payment or any event
        // reaches Unity.
        String order = json(PAY).put("coin", 1).put("price", 6).toString();
        assertThrows(JSONException.class, () -> main.Pay(order));
        assertSame(last, Payment.getInstance().getLastOrder());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void setRoleInfoAndCurRoleInfo() throws Exception {
        start(true);
        main.SetRoleInfo(json("serverID serverName roleName roleId roleBalance vipLevel roleLevel partyName partyId "
                + "createTime roleGender rolePower partyRoleName professionId profession friendlist")
                .put("isCreate", true).toString());
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("serverID roleId partyName", role.getServerID() + " " + role.getGameRoleID() + " " + role.getPartyName());
        assertTrue(User.getInstance().isCreateRole());
        main.SetCurRoleInfo("s1", "S", "r1", "R", "1", "0");
        assertEquals("s1 r1 R", main.GetRoleServerId() + " " + main.GetUserId() + " " + main.GetUserName());
    }
}
