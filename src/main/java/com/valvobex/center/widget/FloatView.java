/*
 * A FloatSideView built from the account and customer URLs, with the account URL passed again as
 * the fourth argument.
 */
package com.valvobex.center.widget;

import android.app.Activity;

/**
 * 四边贴边悬浮窗：以账号页为侧边页的 FloatSideView
 */
public class FloatView extends FloatSideView {

    public FloatView(Activity activity, String accountUrl, String customerUrl) {
        super(activity, accountUrl, customerUrl, accountUrl);
    }
}
