/*
 * Sends an RSA-encrypted JSON POST to the SDK server and passes the reply to an HttpListener on
 * the main thread. doPost adds game, channel, device and session fields plus the stored extMap to
 * mParams, then starts the task with the command path as its only parameter. doInBackground
 * chooses the base URL, adjusts it by mWhat, encrypts the parameters and unwraps the reply.
 * onPostExecute saves any returned extra object for later requests, calls onResponse or onFailed
 * depending on the code field, and always calls onCompleted last. A dialog, if one is given, is
 * shown before the request and dismissed after it.
 */
package com.valvobex.utils.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.RsaUtil;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.SecTool;
import com.valvobex.utils.oaid.DeviceIdentifier;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String> {
    protected static final String TAG = "HttpTask";
    private static final String RESPONSE_MSG = "msg";
    private static final String RESPONSE_DATA = "data";
    protected static final String RESPONSE_STATUS = "code";
    protected static final int RESPONSE_STATUS_OK = 0;

    private Context mContext;
    private HttpListener mListener;
    /**
     * This picks a server variant. The values 1 and 2 rewrite the base URL, and 2 also adds a sec
     * field and skips reply decryption. The short doPost passes 0.
     */
    private int mWhat;
    private Dialog mDialog;
    /**
     * doPost writes into the caller's map, so the caller sees the common fields added to it.
     */
    protected Map<String, Object> mParams;

    public HttpTask(Context context) {
        mContext = context;
    }

    public void doPost(String command,
                       Map<String, Object> params,
                       HttpListener listener) {
        doPost(command, params, listener, 0, null);
    }

    public void doPost(String command,
                       Map<String, Object> params,
                       HttpListener listener,
                       int what,
                       Dialog dialog) {
        mListener = listener;
        mWhat = what;
        mDialog = dialog;
        mParams = params;
        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
        mParams.put("gameId", SSPSDK.getInstance().getGameID());
        mParams.put("sdkTypeId", SSPSDK.getInstance().getSDKType());
        mParams.put("subChannelId", SSPSDK.getInstance().getChannelID());
        mParams.put("idfa", SDKUtils.getPsuedoID2(mContext));
        mParams.put("imei", SDKUtils.getIMEI(mContext, true));
        mParams.put("androidId", SDKUtils.getAndroidID(mContext));

        // deviceId uses the IMEI and falls back to the OAID only when the IMEI is null or empty.
        String imei = SDKUtils.getIMEI(mContext);
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceIdentifier.getOAID();// imei为空取oaid
        }
        mParams.put("deviceId", imei);
        mParams.put("macAddress", SDKUtils.getMacAddress(mContext));
        mParams.put("model", SDKUtils.getModel());
        mParams.put("release", "AND" + SDKUtils.getRelease());
        mParams.put("version", "4.2.0");
        mParams.put("session", SDKUtils.getSession());
        // A caller-supplied extra is kept, and otherwise an empty string is sent, so the key is
        // always present.
        mParams.put("extra", mParams.containsKey("extra") ? mParams.get("extra") : ""); // 差异化参数

        // init接口清空已保存的extra参数
        if (command.equals("/fusion-user/fusion/init") ||
                command.equals("/user/s/init")) {
            // Init commands clear the stored value and send an empty extMap. Every other command
            // sends the JSON that onPostExecute last saved from a reply's extra object.
            SDKUtils.saveSP(mContext, "ssp_extra", "");
            mParams.put("extMap", "");
        } else {
            // 其他接口塞入extra
            mParams.put("extMap", SDKUtils.getSP(mContext, "ssp_extra", ""));
        }

        executeOnExecutor(THREAD_POOL_EXECUTOR, command);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // 根据渠道或者cp拼接渠道的url地址
        ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();
        String baseUrl;
        // A missing or empty DOMAIN entry falls back to the built-in address.
        if (!devInfo.containsKey("DOMAIN") || TextUtils.isEmpty(devInfo.get("DOMAIN"))) {
            baseUrl = "http://rhs.gamehost.example";
        } else {
            baseUrl = devInfo.get("DOMAIN");
        }

        // replaceFirst changes only the first match. A domain without that text is used unchanged.
        if (mWhat == 1) {
            baseUrl = baseUrl.replaceFirst("rhs", "zys");
        } else if (mWhat == 2) {
            baseUrl = baseUrl.replaceFirst("rhs", "jssb");
        }
        baseUrl = baseUrl + params[0];

        SDKLogger.d(TAG, "URL: " + baseUrl);
        String content = new JSONObject(mParams).toString();
        SDKLogger.d(TAG, "Request: " + content);
        content = RsaUtil.rsaEncrypt(content);
        String postData = "{\"content\":\"" + content + "\"}";

        // This applies only with mWhat 2 and no user plugin. The sec field is computed from the
        // same ciphertext, and if computing it throws, the body is sent without sec.
        if (mWhat == 2 && !PluginFactory.getInstance().isSupportedPlugin(IUser.PLUGIN_TYPE)) {
            try {
                postData = "{\"content\":\"" + content + "\",\"sec\":\"" + new SecTool().enCode(mContext, content) + "\"}";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            String response = SDKUtils.httpConnect(baseUrl, "POST", "application/json", postData);
            if (response != null) {
                // mWhat为2时直接返回原始响应
                if (mWhat == 2) {
                    // Variant 2 replies are returned exactly as received, with no unwrapping or
                    // decryption.
                    SDKLogger.d(TAG, "Response: " + response);
                    return response;
                }

                // Other replies must be JSON with a content string. A parse or decrypt exception
                // goes to the catch and yields null.
                JSONObject json = new JSONObject(response);
                response = json.getString("content");
                response = RsaUtil.rsaDecrypt(response);
                SDKLogger.d(TAG, "Response: " + response);
                return response;
            }
        } catch (Exception e) {
            SDKLogger.d(TAG, "Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        // null stands for either no response or an exception, and onPostExecute reports both as a
        // failure.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mListener == null) {
            return;
        }

        if (s != null) {
            try {
                JSONObject json = new JSONObject(s);

                // 处理extra参数
                JSONObject extra = json.optJSONObject("extra");
                // Only a non-empty extra object replaces the stored value that doPost later sends
                // as extMap.
                if (extra != null && extra.length() > 0) {
                    SDKUtils.saveSP(mContext, "ssp_extra", extra.toString());
                }

                // Code 0 means success. onResponse gets null when data is missing or is not an
                // object.
                if (json.getInt(RESPONSE_STATUS)
                        == RESPONSE_STATUS_OK) {
                    mListener.onResponse(json.optJSONObject(RESPONSE_DATA));
                } else {
                    // A missing code or msg throws JSONException, which is reported as -1 with the
                    // localized error string.
                    mListener.onFailed(json.getInt(RESPONSE_STATUS),
                            json.getString(RESPONSE_MSG));
                }
            } catch (JSONException e) {
                SDKLogger.d(TAG, "Http response body wasn't json format!");
                mListener.onFailed(-1, ResourceHelper.getStringById(mContext,
                        "ssc_http_error"));
                e.printStackTrace();
            }
        } else {
            // http connect exception or http code wasn't 200
            SDKLogger.d(TAG, "Http connect exception or http code wasn't 200!");

            if (isCancelled()) {
                mListener.onCancelled();
            } else {
                mListener.onFailed(-1, ResourceHelper.getStringById(mContext,
                        "ssc_http_error"));
            }
        }

        // Every branch above reaches this call, including JSON errors, so onCompleted always
        // follows the result callback.
        mListener.onCompleted();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // The listener is notified once and then dropped, so it receives no further callbacks from
        // this task.
        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }
    }
}
