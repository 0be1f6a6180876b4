/*
 * Checks the SDK core against the local PlatformServer: PluginFactory's reading of the developer
 * config, HttpTask posts and their failures, the report path, CommonHttpTask's raw GET and POST
 * with its JSON and form encoding, and the init, fusion login and heartbeat flows driven through
 * SdkTestBase. Each test starts from the cleared singletons and running server SdkTestBase sets
 * up. Most tests call loadPluginInfo first, since the requests are expected to carry its GAME_ID
 * and SDK_ID as gameId and sdkTypeId. Answers arrive off the test thread, so every check after a
 * request waits through await.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;

import com.valvobex.center.widget.BaseDialog;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.CommonHttpTask;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkCoreTest extends SdkTestBase {

    @Test
    public void pluginFactoryReadsDevInfoAndPluginList() {
        PluginFactory factory = PluginFactory.getInstance();
        factory.loadPluginInfo(activity);
        assertEquals("1001", factory.getDevInfo().get("GAME_ID"));
        assertEquals("12", factory.getDevInfo().get("SDK_ID"));
        assertEquals("4.2.0", factory.getDevInfo().get("SDK_VERSION"));
        // The loaded config lists no user plugin, so the type is reported unsupported and
        // initPlugin gives null for it.
        assertFalse(factory.isSupportedPlugin(IUser.PLUGIN_TYPE));
        assertNull(factory.initPlugin(IUser.PLUGIN_TYPE));
    }

    @Test
    public void httpTaskEncryptsBothWaysAndSendsExtraBack() throws Exception {
        PluginFactory.getInstance().loadPluginInfo(activity);
        server.setExtra("{\"k\":\"v\"}");
        List<String> out = new ArrayList<>();
        BaseDialog loading = new BaseDialog(activity, false);
        // The fourth argument is 0 here and 2 in the report test; the last is a dialog HttpTask is
        // expected to show during the request and dismiss when the answer comes.
        new HttpTask(activity).doPost("/user/s/init", null, record(out), 0, loading);
        assertTrue(loading.isShowing());
        // out gains one entry per answer, so its size counts finished requests; await idles the
        // main looper between polls so callbacks queued there can run.
        await(() -> out.size() == 1);
        assertFalse(loading.isShowing());
        assertTrue(out.get(0), out.get(0).contains("\"visitorOn\":1"));
        JSONObject request = server.requests("/user/s/init").get(0);
        assertEquals("1001", request.getString("gameId"));
        assertEquals("12", request.getString("sdkTypeId"));
        assertEquals(SDKUtils.getSession(), request.getString("session"));
        // The first request sends an empty extMap although setExtra came before it; only the later
        // visitor request is expected to echo the server's extra back.
        assertEquals("", request.getString("extMap"));
        new HttpTask(activity).doPost("/user/s/visitor", null, record(out));
        await(() -> out.size() == 2);
        assertEquals("{\"k\":\"v\"}", server.requests("/user/s/visitor").get(0).getString("extMap"));
    }

    @Test
    public void httpTaskFailures() {
        PluginFactory.getInstance().loadPluginInfo(activity);
        List<String> out = new ArrayList<>();
        // refuseNext fails just the next request to this path, and the listener is expected to get
        // its code and message unchanged.
        server.refuseNext("/user/s/token", 2117, "expired");
        new HttpTask(activity).doPost("/user/s/token", null, record(out));
        await(() -> out.size() == 1);
        assertEquals("fail:2117:expired", out.get(0));
        // With the server stopped the connection itself fails, which the SDK reports as -1 with
        // its own fixed network-error message.
        server.stop();
        new HttpTask(activity).doPost("/user/s/init", null, record(out));
        await(() -> out.size() == 2);
        assertEquals("fail:-1:网络连接失败，请稍后重试", out.get(1));
    }

    @Test
    public void reportAddsSecAndReadsPlainJson() throws Exception {
        PluginFactory.getInstance().loadPluginInfo(activity);
        List<String> out = new ArrayList<>();
        Map<String, Object> params = new ArrayMap<>();
        params.put("errCode", 3);
        // Mode 2 with no dialog; the test checks that the answer reaches onResponse and that the
        // server read errCode from the body.
        new HttpTask(activity).doPost("/user/s/report", params, record(out), 2, null);
        await(() -> out.size() == 1);
        assertTrue(out.get(0), out.get(0).startsWith("ok:"));
        assertEquals(3, server.requests("/user/s/report").get(0).getInt("errCode"));
    }

    @Test
    public void commonHttpTaskGetsAndPosts() throws Exception {
        List<String> out = new ArrayList<>();
        CommonHttpTask.CommonHttpListener l = new CommonHttpTask.CommonHttpListener() {
            public void onSuccess(String result) { out.add(result); }
            public void onFail() { out.add("fail"); }
        };
        // CommonHttpTask takes full URLs, not paths, hence the server base; the page's answer is
        // expected to contain the path it was asked for.
        new CommonHttpTask().httpGet(server.getBase() + "/page/hello", l);
        await(() -> out.size() == 1);
        assertTrue(out.get(0).contains("/page/hello"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", "7");
        // The space and ampersand check escaping: map2json keeps them literal, while map2form
        // gives a+b%26c in insertion order, which is why a LinkedHashMap is used.
        map.put("note", "a b&c");
        new CommonHttpTask().httpPost(server.getBase() + "/report/heartbeat", "application/json",
                CommonHttpTask.map2json(map), l);
        await(() -> out.size() == 2);
        assertTrue(out.get(1), out.get(1).contains("\"offline\":0"));
        assertEquals("a b&c", server.requests("/report/heartbeat").get(0).getString("note"));
        assertEquals("userId=7&note=a+b%26c", CommonHttpTask.map2form(map));
        // An unknown path is expected to end in onFail, which carries no code or message.
        new CommonHttpTask().httpGet(server.getBase() + "/missing", l);
        await(() -> out.size() == 3);
        assertEquals("fail", out.get(2));
    }

    @Test
    public void initIsRefusedWhenTheServerRefuses() {
        // A refused init still calls onInit, with 1001; init() waits for any onInit, so it returns
        // here too.
        server.refuseNext("/user/s/init", 1, "closed");
        init();
        assertEquals("onInit:1001", calls.get(0));
    }

    @Test
    public void fusionLoginKeepsFtoken() throws Exception {
        login();
        // calls holds onInit first and the login second; cutting the onLogin:1000: prefix leaves
        // the JSON data, whose ftoken SSPUser is expected to keep.
        JSONObject data = new JSONObject(calls.get(1).substring("onLogin:1000:".length()));
        assertEquals(data.getString("ftoken"), SSPUser.getInstance().getFToken());
        assertEquals(1, server.requests("/fusion-user/fusion/login").size());
        // A refused fusion login is expected to report 1001 with the server's message as its data.
        server.refuseNext("/fusion-user/fusion/login", 2117, "bad token");
        SSPUser.getInstance().login();
        await(() -> calls.contains("onLogin:1001:bad token"));
    }

    @Test
    public void heartbeatOfflineShowsTheMessageAndEnds() throws Exception {
        login();
        String userId = new JSONObject(calls.get(1).substring("onLogin:1000:".length())).getString("userId");
        // putOffline makes the heartbeat answer offline for this user; the first beat may take a
        // while, hence the 80-second wait.
        server.putOffline(userId, "您的账号已在其他设备登录");
        await(80, () -> ShadowDialog.getLatestDialog() != null && text().contains("您的账号已在其他设备登录"));
        assertEquals(1, server.requests("/report/heartbeat").size());
        // SSPUser's private heartbeat thread is expected to end by itself once told the user is
        // offline.
        Thread beat = field(SSPUser.getInstance(), "heartbeat");
        beat.join(2000);
        assertFalse(beat.isAlive());
        // The offline dialog must ignore Back and stay up, and onLogout comes only from its
        // button.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        assertFalse(has("onLogout:"));
        click("我知道了");
        assertTrue(calls.contains("onLogout:1000"));
    }
}
