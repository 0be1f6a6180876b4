/*
 * Shows an agreement page in a fixed-height WebView with refuse and agree buttons beneath it. Each
 * button dismisses the dialog and then reports the choice through ReadCallBack.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valvobex.utils.SDKUtils;

/**
 * 用户协议弹窗：协议页面和同意、拒绝按钮
 */
public class ProtocolDialog extends BaseDialog {

    /**
     * Exactly one method is called per button press, after the dialog is already closed.
     */
    public interface ReadCallBack {
        void denial();

        void agree();
    }

    public ProtocolDialog(Context context, String url, final ReadCallBack callBack) {
        super(context, false);
        LinearLayout layout = column();
        WebView webView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // The page height is fixed at 260dp so the button row below stays visible.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SDKUtils.dip2px(context, 260)));
        LinearLayout row = addRow(layout);
        addButton(row, "拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.denial();
            }
        });
        addButton(row, "同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.agree();
            }
        });
        setContentView(layout);
    }
}
