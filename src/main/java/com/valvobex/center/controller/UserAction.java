/*
 * Each method builds an ArrayMap of parameters and posts it with a new HttpTask to a path under
 * /user/s/. The reply or failure goes to the given HttpListener, except for report, which takes no
 * listener.
 */
package com.valvobex.center.controller;

import android.content.Context;
import android.util.ArrayMap;

import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

/**
 * 用户中心接口
 */
public class UserAction {

    public static void init(Context context, HttpListener listener) {
        // Sends no parameters; the SSCenter init reply carries the visitor settings.
        new HttpTask(context).doPost("/user/s/init", null, listener);
    }

    public static void visitorLogin(Context context, HttpListener listener) {
        new HttpTask(context).doPost("/user/s/visitor", null, listener);
    }

    public static void oneKey(Context context, HttpListener listener) {
        new HttpTask(context).doPost("/user/s/oneKey", null, listener);
    }

    public static void login(Context context, String userName, String password, HttpListener listener) {
        // Values are Objects, so numbers such as areaCode are put in as Integer rather than as
        // text.
        Map<String, Object> params = new ArrayMap<>();
        params.put("userName", userName);
        params.put("password", password);
        new HttpTask(context).doPost("/user/s/login", params, listener);
    }

    public static void token(Context context, String token, HttpListener listener) {
        Map<String, Object> params = new ArrayMap<>();
        // Uses a token the device already has, such as one saved in DBHelper, to sign in again
        // without a password.
        params.put("token", token);
        new HttpTask(context).doPost("/user/s/token", params, listener);
    }

    public static void sendCode(Context context, String phone, int areaCode, HttpListener listener) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        new HttpTask(context).doPost("/user/s/sendCode", params, listener);
    }

    /**
     * Needs the code that sendCode asked for, with the same phone and areaCode.
     */
    public static void bindPhone(Context context, String token, String phone, int areaCode, String code,
                                 HttpListener listener) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("code", code);
        new HttpTask(context).doPost("/user/s/bindPhone", params, listener);
    }

    public static void realName(Context context, String token, String realName, String idCard,
                                HttpListener listener) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("realName", realName);
        params.put("idCard", idCard);
        new HttpTask(context).doPost("/user/s/realName", params, listener);
    }

    public static void queryFloat(Context context, String token, String serverId, String roleId,
                                  HttpListener listener) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        new HttpTask(context).doPost("/user/s/float", params, listener);
    }

    /**
     * 游戏加载结果上报（what = 2：带 sec 校验，返回明文）
     */
    public static void report(Context context, int errCode, String msg) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("errCode", errCode);
        params.put("msg", msg);
        // Uses the five-argument doPost, and this method takes no HttpListener, so the caller
        // learns nothing of the outcome.
        new HttpTask(context).doPost("/user/s/report", params, null, 2, null);
    }
}
