/*
 * Posts RSA-encrypted order check or notify requests and retries them until the server returns an
 * OK status or the attempt limit is reached. check and notify store the attempt count and the
 * delay in seconds, then call doPost with the endpoint path and the token and order fields.
 * doInBackground takes the path from args[0] and the body from the inherited mParams, sends the
 * encrypted body, decrypts each reply, and returns the last message it got.
 */
package com.valvobex.psdk.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.RsaUtil;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

import org.json.JSONObject;

public class OrderPollTask extends HttpTask {

    /**
     * Number of attempts. Because the loop is a do-while, 0 or a negative value still makes one
     * attempt.
     */
    private int frequency = 0;

    /**
     * Seconds to wait between attempts. A value of 0 or less means there is no wait.
     */
    private int interval = 0;

    public OrderPollTask(Context context) {
        super(context);
    }

    public void check(String orderNo, HttpListener listener, int frequency, int interval) {
        this.frequency = frequency;
        this.interval = interval;

        Map<String, Object> map = new ArrayMap<>();
        map.put("ftoken", SSPUser.getInstance().getFToken());
        map.put("orderNo", orderNo);
        doPost("/fusion-order/fusion/order/check", map, listener);
    }

    public void notify(String orderNo, String channelInfo, HttpListener listener, int frequency, int interval) {
        this.frequency = frequency;
        this.interval = interval;

        Map<String, Object> map = new ArrayMap<>();
        map.put("ftoken", SSPUser.getInstance().getFToken());
        map.put("orderNo", orderNo);
        map.put("channelInfo", channelInfo);
        doPost("/fusion-order/fusion/order/notify", map, listener);
    }

    @Override
    protected String doInBackground(String... args) {
        String msg = null;
        int requestCount = 0;

        ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();
        String domain = "https://rhs.game-platform.example";
        // A non-empty DOMAIN setting replaces the default base address.
        if (devInfo.containsKey("DOMAIN") && !TextUtils.isEmpty(devInfo.get("DOMAIN"))) {
            domain = devInfo.get("DOMAIN");
        }
        String url = domain + args[0];
        SDKLogger.d(TAG, "URL: " + url);

        String request = new JSONObject(mParams).toString();
        SDKLogger.d(TAG, "Request: " + request);
        String requestData = RsaUtil.rsaEncrypt(request);
        String postData = "{\"content\":\"" + requestData + "\"}";
        do{
            SDKLogger.d(TAG, "RequestCount = " + requestCount);
            try {
                msg = SDKUtils.httpConnect(url, "POST", "application/json", postData);
                if (msg != null) {
                    // The reply is JSON whose content field holds ciphertext. msg is replaced by
                    // the decrypted text, but if decoding fails, msg keeps the raw reply, and that
                    // is what is returned.
                    String result = new JSONObject(msg).getString("content");
                    msg = RsaUtil.rsaDecrypt(result);
                    SDKLogger.d(TAG, "Response: " + msg);
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.getInt(RESPONSE_STATUS);
                    // Only an OK status ends the loop early. Any other status counts as a failed
                    // attempt.
                    if (code == RESPONSE_STATUS_OK) {
                        break;
                    }
                }
            } catch (Exception e) {
                SDKLogger.d(TAG, "Exception: " + e.getLocalizedMessage());
            }

            requestCount++;
            // No wait follows the final attempt. With frequency 3 and interval 2, the calls are
            // separated by two 2-second sleeps, and the loop then ends at count 3.
            if(frequency - requestCount > 0 && interval > 0){
                try {
                    Thread.sleep(interval * 1000);
                    SDKLogger.d(TAG, "Sleep: " + interval * 1000);
                }catch (InterruptedException e) {
                }
            }

        }while(requestCount < frequency);


        return msg;
    }
}
