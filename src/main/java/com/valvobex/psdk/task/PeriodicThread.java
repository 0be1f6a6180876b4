/*
 * Sends a heartbeat about once a minute to a reporting endpoint until it is stopped or the server
 * marks the user offline. The constructor builds the URL and adds fixed game and device fields to
 * the params map. Each beat then adds a serial number, the sleep length, the time and the cached
 * extra data. Any non-empty extra object in a reply is cached and sent back on later beats. A
 * reply with code 0 and data.offline 1 posts the server's msg to the handler and ends the loop.
 */
package com.valvobex.psdk.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.oaid.DeviceIdentifier;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodicThread extends Thread{

    private final static String TAG = PeriodicThread.class.getSimpleName();

    /**
     * Starts as the default base address, may be replaced by the DOMAIN setting, and then has its
     * host prefix and path rewritten.
     */
    private String url = "https://rhs.game-platform.example";

    /**
     * Incremented before each beat, so the first beat sends 1.
     */
    private int serialId = 0;

    /**
     * Cleared by interrupt or by an offline reply, and checked before and after each sleep.
     */
    private boolean isAlive = true;

    private Handler mHandler;

    /**
     * The caller's map, when given, is filled in place.
     */
    private Map<String, Object> params;

    public PeriodicThread(Map<String, Object> params, Handler handler) {
        ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();
        if (devInfo.containsKey("DOMAIN") && !TextUtils.isEmpty(devInfo.get("DOMAIN"))) {
            this.url = devInfo.get("DOMAIN");
        }
        // Replaces the first "rhs" anywhere in the URL, including a configured DOMAIN. If "rhs" is
        // absent, the URL is unchanged.
        this.url = url.replaceFirst("rhs", "xtsb");
        this.url = this.url + "/report/heartbeat";
        this.params = params;
        if(this.params == null){
            this.params = new ArrayMap<>();
        }
        this.params.put("gameId", SSPSDK.getInstance().getGameID());
        this.params.put("subChannelId", SSPSDK.getInstance().getChannelID());
        this.params.put("version", "4.2.0");
        // Device id fallback order is IMEI, then OAID, then the pseudo id.
        String deviceId = SDKUtils.getIMEI(SSPSDK.getInstance().getContext());
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdentifier.getOAID();
        }
        this.params.put("deviceId", TextUtils.isEmpty(deviceId) ? SDKUtils.getPsuedoID2(SSPSDK.getInstance().getContext()) : deviceId);
        this.params.put("model", SDKUtils.getModel());
        this.params.put("release", "AND" + SDKUtils.getRelease());
        this.mHandler = handler;
        this.setUncaughtExceptionHandler(new ErrHandler());
    }

    static class ErrHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            t.start();
        }
    }

    @Override
    public void run() {
        while (isAlive) {
            try {
                // Math.random is in the range [0,1), so the wait is 60 to 69 seconds. For example,
                // 0.57 gives 65.7, which truncates to 65.
                int offset = (int)(60 + Math.random() * 10);
                SDKLogger.d(TAG, String.format("PeriodicThread sleep %ss", offset));
                sleep(offset * 1000);
                // Checked again after the sleep, so no beat is sent once the thread has been
                // stopped.
                if(!isAlive){
                    break;
                }
                serialId++;
                params.put("serialId", serialId);
                // Carries the number of seconds just slept.
                params.put("blank", offset);
                params.put("time", System.currentTimeMillis());
                // Sent as a JSON string, which is empty until a reply has cached extra data.
                String extMap = SDKUtils.getSP(SSPSDK.getInstance().getContext(), "ssp_extra", "");
                params.put("extMap", extMap);
                SDKLogger.d(TAG, "URL: " + url);
                String request = new JSONObject(params).toString();
                SDKLogger.d(TAG, "Request: " + request);
                String result = SDKUtils.httpConnect(url, "POST", "application/json", request);
                if (!TextUtils.isEmpty(result)) {
                    SDKLogger.d(TAG, "Response: " + result);
                    JSONObject obj = new JSONObject(result);
                    // 缓存数据(如果存在)
                    JSONObject extraObj = obj.optJSONObject("extra");
                    // Only a non-empty extra object replaces the cache, so a reply without one
                    // keeps the earlier value.
                    if(extraObj != null && extraObj.length() > 0) {
                        SDKUtils.saveSP(SSPSDK.getInstance().getContext(), "ssp_extra", extraObj.toString());
                    }
                    // A missing code throws, the error is logged below, and the next beat goes
                    // ahead.
                    int code = obj.getInt("code");
                    if (code == 0) {
                        String msg = obj.getString("msg");
                        JSONObject dataObj = obj.getJSONObject("data");
                        int offline =  dataObj.getInt("offline");
                        // The loop ends after this beat, and the handler receives the server's msg
                        // as message.obj.
                        if (offline == 1) {
                            Message message = mHandler.obtainMessage();
                            message.obj = msg;
                            mHandler.sendMessage(message);
                            isAlive = false;
                        }
                    }
                }
            } catch (InterruptedException | IOException | JSONException | RuntimeException e) {
                // Network, JSON and other runtime errors are logged and the next beat proceeds.
                // Interrupts are silent.
                if(!(e instanceof InterruptedException)) {
                    SDKLogger.d(TAG, "Exception: " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Clears isAlive before the interrupt wakes run, so that run leaves its loop.
     */
    @Override
    public void interrupt() {
        isAlive = false;
        super.interrupt();
        SDKLogger.d(TAG, "PeriodicThread interrupted");
    }
}
