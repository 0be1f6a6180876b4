/*
 * Declares the callbacks an HTTP task answers through: the parsed JSON body on success, plus
 * optional failure, cancellation and completion hooks.
 */
package com.valvobex.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of an HttpTask. Only onResponse must be written; the others do nothing unless
 * overridden.
 */
public abstract class HttpListener {

    public abstract void onResponse(JSONObject data) throws JSONException;

    public void onFailed(int code, String msg) {
    }

    public void onCancelled() {
    }

    public void onCompleted() {
    }
}
