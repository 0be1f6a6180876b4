/*
 * Runs one HTTP GET or POST on the AsyncTask thread pool and reports the body to a listener on the
 * main thread; it also has helpers that turn a map into a JSON or form body. httpGet and httpPost
 * store the listener, then pass method, URL, content type and body as the four task parameters in
 * that order, which doInBackground reads by index. A null result, from an exception, becomes
 * onFail. Any other result, even an empty string, becomes onSuccess. An AsyncTask runs only once,
 * so each request needs a new instance.
 */
package com.valvobex.utils.http;

import android.os.AsyncTask;

import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CommonHttpTask extends AsyncTask<String,Void, String> {

    private static final String TAG = "CommonHttpTask";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private CommonHttpListener listener;

    /**
     * The listener is stored before execution because onPostExecute reads it only after the
     * background call ends.
     */
    public void httpPost(String url, String contentType, String postContent, CommonHttpListener listener) {
        this.listener = listener;
        executeOnExecutor(THREAD_POOL_EXECUTOR, METHOD_POST, url, contentType, postContent);
    }

    public void httpGet(String url, CommonHttpListener listener) {
        this.listener = listener;
        // GET passes null content type and body, so params[2] and params[3] are null in
        // doInBackground.
        executeOnExecutor(THREAD_POOL_EXECUTOR, METHOD_GET, url, null, null);
    }

    @Override
    protected String doInBackground(String... params) {
        SDKLogger.d(TAG, params[0] + " URL: " + params[1]);

        try {
            // The order differs from the task parameters: URL first, then method, content type and
            // body.
            return SDKUtils.httpConnect(params[1], params[0], params[2], params[3]);
        } catch (Exception e) {
            SDKLogger.d(TAG, "Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        if (listener != null) {
            if (s == null) {
                listener.onFail();
            } else {
                listener.onSuccess(s);
            }
        }
    }

    public interface CommonHttpListener {
        void onSuccess(String result);
        void onFail();
    }

    /**
     * map转json
     */
    public static String map2json(Map<String, Object> map) {
        if (map == null) {
            return "";
        } else {
            SDKLogger.d(TAG, "map2json params: " + map.toString());
            JSONObject jsonObject = new JSONObject(map);
            return jsonObject.toString();
        }
    }

    /**
     * map转表单参数
     */
    public static String map2form(Map<String, Object> map) {
        if (map == null) {
            return "";
        } else {
            SDKLogger.d(TAG, "map2form params: " + map.toString());
            String param = "";
            // Only values are URL-encoded and keys go in as they are. For example, {a=1, b=x y}
            // builds "a=1&b=x+y&", and a null value gives "a=&".
            for (String key : map.keySet()) {
                String value = "";
                if (map.get(key) != null) {
                    try {
                        value = URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                param = param + key + "=" + value + "&";
            }
            if (param.isEmpty()) {
                return "";
            }
            // This cuts off the trailing & that each pair adds. A map with no entries has already
            // returned "".
            return param.substring(0, param.lastIndexOf("&"));
        }
    }
}
