/*
 * Runs the second login step after the user plugin has signed the player in. The plugin's token is
 * posted to the fusion login endpoint; the returned ftoken is kept and a heartbeat thread is
 * started for the returned user id. Results reach the game through SSPSDK's listener as 1000 or
 * 1001. The heartbeat posts to a main-thread handler that shows a tips dialog, whose button logs
 * out through the same plugin. init must run before login.
 */
package com.valvobex.psdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;

import com.valvobex.center.widget.AntiTipsDialog;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.SSCUser;
import com.valvobex.psdk.task.PeriodicThread;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fusion login: the user plugin signs the player in, the platform verifies its token and
 * hands back the ftoken that orders and the heartbeat use.
 */
public class SSPUser {
    private static final String TAG = SSPUser.class.getSimpleName();
    private static SSPUser instance;
    private IUser userPlugin;
    /**
     * Null until a fusion login succeeds, and null again after stopHeartbeat.
     */
    private String fToken;
    /**
     * At most one heartbeat is kept; a new successful login interrupts the previous one.
     */
    private PeriodicThread heartbeat;

    public static synchronized SSPUser getInstance() {
        if (instance == null) {
            instance = new SSPUser();
        }
        return instance;
    }

    /**
     * The pack's user plugin when it lists one, else the SDK's own.
     */
    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
        if (userPlugin == null) {
            // Falls back to SSCUser so that login always has a plugin to call.
            userPlugin = new SSCUser(0);
        }
    }

    public IUser getUser() {
        return userPlugin;
    }

    public String getFToken() {
        return fToken;
    }

    public void login() {
        // login only starts the plugin; the verify step below runs when the plugin calls
        // doLoginVerify with its token.
        userPlugin.login(new IUser.LoginCallBack() {
            @Override
            public void doLoginVerify(String data) {
                Map<String, Object> params = new ArrayMap<>();
                params.put("token", data);
                new HttpTask(SSPSDK.getInstance().getContext()).doPost("/fusion-user/fusion/login", params, new HttpListener() {
                    @Override
                    public void onResponse(JSONObject body) throws JSONException {
                        // Order matters: fToken is set before startHeartbeat, which copies it into
                        // the heartbeat params.
                        fToken = body.getString("ftoken");
                        startHeartbeat(body.getString("userId"));
                        // The game receives the whole server body as the data string.
                        SSPSDK.getInstance().getListener().onLogin(1000, body.toString());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        SDKLogger.d(TAG, "fusion login failed: " + code + " " + msg);
                        // On failure, fToken and any heartbeat from an earlier login stay as they
                        // were.
                        SSPSDK.getInstance().getListener().onLogin(1001, msg);
                    }
                });
            }
        });
    }

    /**
     * 登出时停止心跳并丢弃 ftoken
     */
    public void stopHeartbeat() {
        if (heartbeat != null) {
            // interrupt asks the thread to stop, and the reference is dropped at once so a later
            // login starts a fresh one.
            heartbeat.interrupt();
            heartbeat = null;
        }
        fToken = null;
    }

    /**
     * 心跳：服务端通知下线时弹窗，确认后登出
     */
    private void startHeartbeat(String userId) {
        // The old thread is interrupted, and the field is overwritten just below.
        if (heartbeat != null) {
            heartbeat.interrupt();
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("userId", userId);
        params.put("ftoken", fToken);
        // A main-looper handler builds the dialog on the UI thread, whatever thread the heartbeat
        // posts from.
        heartbeat = new PeriodicThread(params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Context context = SSPSDK.getInstance().getContext();
                // msg.obj must be a String because it becomes the tips text; the button label
                // comes from the ssc_over string resource.
                new AntiTipsDialog(context, (String) msg.obj, ResourceHelper.getStringById(context, "ssc_over"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button only calls the plugin's logout; this handler neither
                                // stops the heartbeat nor clears fToken.
                                userPlugin.logout();
                            }
                        }).show();
            }
        });
        heartbeat.start();
    }
}
