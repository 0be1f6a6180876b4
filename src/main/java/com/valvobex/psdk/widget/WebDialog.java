/*
 * A dialog that loads a payment page in a WebView, with a close icon in its top-right corner. Any
 * dismissal, from the icon or otherwise, destroys the WebView and starts an OrderPollTask for the
 * payment's orderId. The poll result goes to the game as onPay 1000 with the order id, or 1001
 * with the message. The page loads only after the layout and dismiss listener are in place.
 */
package com.valvobex.psdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.task.OrderPollTask;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

/**
 * 支付页面弹窗：关闭后查询订单结果并回调 onPay
 */
public class WebDialog extends Dialog {
    private WebView mWebView;

    public WebDialog(final Context context, final Payment pay, String url) {
        super(context);
        // Must come before setContentView, because Android requires window features to be
        // requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close the dialog, so the close icon is the visible way out.
        setCanceledOnTouchOutside(false);
        RelativeLayout rootView = new RelativeLayout(context);
        rootView.setBackgroundColor(Color.WHITE);

        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        rootView.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //关闭按钮
        int closeWH = SDKUtils.dip2px(context, 24);
        ImageView ivClose = new ImageView(context);
        // Looked up by name at run time; the id is 0 when the app has no resource named
        // ssp_ic_web_close.
        ivClose.setBackgroundResource(ResourceHelper.getIdByName(context, "drawable", "ssp_ic_web_close"));
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(closeWH, closeWH);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.addView(ivClose, lpClose);
        setContentView(rootView);

        //关闭后查询订单
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Destroyed before polling, so after this the dialog cannot be shown again with a
                // working page.
                mWebView.destroy();
                // The order id must already be set on the payment; the trailing 3 and 2 are passed
                // to check as given.
                new OrderPollTask(context).check(pay.getOrderId(), new HttpListener() {
                    @Override
                    public void onResponse(JSONObject data) {
                        // On success the game receives the order id, not the poll body.
                        SSPSDK.getInstance().getListener().onPay(1000, pay.getOrderId());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        SSPSDK.getInstance().getListener().onPay(1001, msg);
                    }
                }, 3, 2);
            }
        });
        // Loaded last, after the dismiss listener exists, so closing the dialog early still
        // triggers the order check.
        mWebView.loadUrl(url);
    }
}
