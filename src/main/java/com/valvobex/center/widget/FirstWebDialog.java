/*
 * Shows a web page in a centered, title-less dialog whose size depends on screen orientation, with
 * a spinner over the page until it finishes loading and a close button in the top-right corner.
 * The constructor builds the whole view tree and starts loading. show() then applies the width and
 * height computed there to the window, so those fields must be set before show() runs. The page's
 * script can either close the dialog and open a floating window, or open a link in a browser.
 * Every dismiss destroys the WebView, so an instance cannot show content again afterwards.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvobex.center.controller.Floating;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

public class FirstWebDialog extends Dialog {
    private Context mContext;
    private WebView mWebView;
    private ProgressBar loadingView;
    /**
     * Pixel size chosen in initView from the orientation and applied to the window in show(); both
     * stay 0 until initView runs.
     */
    private int webWidth;
    private int webHeight;

    public FirstWebDialog(Context context, String url) {
        super(context);
        this.mContext = context;
        initView(url);
    }


    private void initView(String webUrl) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        //背景
        final RelativeLayout rl_rootView = new RelativeLayout(mContext);
        //区分横竖屏设置不同的宽高
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Portrait uses 288x252 dp and landscape 320x280 dp; dip2px turns these into pixels for
        // the current density.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            webWidth = SDKUtils.dip2px(mContext, 288);
            webHeight = SDKUtils.dip2px(mContext, 252);
        } else {
            webWidth = SDKUtils.dip2px(mContext, 320);
            webHeight = SDKUtils.dip2px(mContext, 280);
        }
        // The same 20 dp serves as the WebView's left and right margins and as the close button's
        // width and height, so the button fills the top of the right margin strip.
        int margin = SDKUtils.dip2px(mContext, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_rootView.setLayoutParams(params);
        rl_rootView.setBackgroundColor(Color.TRANSPARENT);

        mWebView = new WebView(mContext);
        //webview于js通信
        mWebView.addJavascriptInterface(new ObjectJS(), "android");
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        //关闭硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // loadingView is assigned further down in initView, before loadUrl is called, so
                // the field is already set when this callback fires.
                loadingView.setVisibility(View.GONE);
            }
        });
        WebSettings settings = mWebView.getSettings();
        //是否显示缩放按钮
        settings.setDisplayZoomControls(false);
        //是否支持JavaScript
        settings.setJavaScriptEnabled(true);
        //大视图模式
        settings.setUseWideViewPort(true);
        //适应内容大小
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // 是否支持缩放
        settings.setSupportZoom(false);
        // 是否启用内置缩放功能
        settings.setBuiltInZoomControls(false);

        // Side margins leave room for the close button, which is added after the WebView and so is
        // drawn above it.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        mWebView.setLayoutParams(layoutParams);
        rl_rootView.addView(mWebView);

        //加载动画
        loadingView = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
        int loadingviewWH = SDKUtils.dip2px(mContext, 35);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(loadingviewWH, loadingviewWH);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(vlp);
        // Added after the WebView so the spinner is drawn on top of the page until onPageFinished
        // hides it.
        rl_rootView.addView(loadingView);

        //关闭按钮
        ImageView iv_close = new ImageView(mContext);
        // The drawable id is looked up by name at runtime through ResourceHelper rather than
        // through a generated R constant.
        iv_close.setBackgroundResource(ResourceHelper.getIdByName(mContext, "drawable", "ssp_ic_web_close"));
        RelativeLayout.LayoutParams lp_close = new RelativeLayout.LayoutParams(margin, margin);
        lp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_close.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_close.setLayoutParams(lp_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rl_rootView.addView(iv_close);
        // The content view must be set before loadUrl, so the spinner and button already exist
        // when loading begins.
        setContentView(rl_rootView);

        //加载网页地址
        mWebView.loadUrl(webUrl);
    }

    /**
     * webview与JS交互
     */
    class ObjectJS {
        /**
         * JavaScript interface calls do not arrive on the UI thread, so the work is posted with
         * runOnUiThread; this cast requires the dialog to have been built with an Activity
         * context. The dialog is dismissed before the floating window opens.
         */
        @JavascriptInterface
        public void openFloat(final String url) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //关闭弹窗
                    dismiss();
                    //打开悬浮窗
                    Floating.getInstance().openFloatByUrl(url);
                }
            });
        }

        /**
         * Any exception thrown while opening the browser is caught and printed, so a bad URL from
         * the page does not escape the UI-thread runnable.
         */
        @JavascriptInterface
        public void openUrl(final String url) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SDKUtils.openBrowser(mContext, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    @Override
    public void show() {
        // Centers the window at the pixel size from initView. The transparent window background
        // leaves only the transparent root layout and the page visible.
        super.show();
        //初始化windowmanager参数，控制dialog显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = webWidth;
        params.height = webHeight;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void dismiss() {
        // Loading a blank page and clearing the clients stops the current page and its callbacks
        // before destroy. Setting the field to null makes any later dismiss skip this teardown.
        super.dismiss();
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
