/*
 * Toast helpers: showToast picks short or long duration and can center the toast, and
 * showAutoLoginToast builds a welcome line on top of it.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class SSToast {

    public static void showToast(Context context, String msg, boolean isLong, boolean isCenter) {
        Toast toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 欢迎提示：有手机号时显示手机号，否则显示账号
     */
    public static void showAutoLoginToast(Context context, String userName, String phone) {
        // A non-empty phone wins over the user name; null and empty both count as empty.
        showToast(context, "欢迎回来，" + (TextUtils.isEmpty(phone) ? userName : phone), false, false);
    }
}
