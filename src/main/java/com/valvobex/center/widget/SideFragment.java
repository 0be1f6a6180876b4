/*
 * A DialogFragment drawn in code as a left-side panel, with a bar of account and customer buttons
 * over a full-height WebView. The first page comes from the fragment tag and the two button URLs
 * come from its arguments. Callers must therefore show it with a URL as tag and a bundle holding
 * accountUrl and customerUrl. onStart sizes and docks the window, and dismissal is passed on to
 * the listener set from outside.
 */
package com.valvobex.center.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvobex.utils.SDKUtils;

/**
 * 侧边弹窗：网页加载 tag 中的地址，两个按钮切换到账号页和客服页
 */
public class SideFragment extends DialogFragment {
    private DialogInterface.OnDismissListener mDismissListener;
    private WebView mWebView;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * False before the dialog exists and after it is hidden, so callers can use it to avoid
     * showing the panel twice.
     */
    public boolean isShow() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        root.addView(bar);
        // getArguments must be non-null here; a missing key gives that button a null URL.
        addPageButton(bar, "账号", getArguments().getString("accountUrl"));
        addPageButton(bar, "客服", getArguments().getString("customerUrl"));
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The tag doubles as the start URL, so it must be the URL passed when the fragment was
        // shown.
        mWebView.loadUrl(getTag());
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private void addPageButton(LinearLayout bar, String text, final String url) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads into the shared WebView, replacing the current page rather than opening
                // another one.
                mWebView.loadUrl(url);
            }
        });
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Size is set in onStart because the dialog window is ready by then: 360dp wide, full
        // height, docked at the start edge.
        window.setGravity(Gravity.START);
        window.setLayout(SDKUtils.dip2px(getActivity(), 360), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismissal handling; the stored listener is optional.
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
