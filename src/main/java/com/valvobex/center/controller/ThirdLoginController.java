/*
 * Runs the one-key sign-up and login request and hands the reply to LoginController.
 */
package com.valvobex.center.controller;

import android.app.Activity;

import com.valvobex.center.widget.BaseDialog;
import com.valvobex.center.widget.MainLoginDialog;
import com.valvobex.center.widget.SSToast;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginController {

    /**
     * 一键注册登录：成功关闭给定弹窗；失败提示，无弹窗时打开登录弹窗
     */
    public static void loginByOneKey(final Activity activity, final BaseDialog dialog) {
        UserAction.oneKey(activity, new HttpListener() {
            @Override
            public void onResponse(JSONObject body) throws JSONException {
                // The dialog closes before loginSuccess, so any dialog that success opens is not
                // closed by this line.
                if (dialog != null) dialog.dismiss();
                // The raw reply body goes on to LoginController as is, and any JSONException is
                // thrown back into the HTTP listener.
                LoginController.getInstance().loginSuccess(activity, body);
            }

            @Override
            public void onFailed(int resultCode, String resultMsg) {
                SSToast.showToast(activity, resultMsg, false, true);
                if (dialog == null) {
                    new MainLoginDialog(activity, false, false).show();
                }
            }
        });
    }
}
