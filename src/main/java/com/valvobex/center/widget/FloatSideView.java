/*
 * Keeps a small, draggable, web-rendered button in the activity's window manager, starting at the
 * left edge halfway down the screen. A touch listener turns down, move and up events into one of
 * two actions. A tap hides the button and opens a side dialog fragment whose URL is built from
 * sideUrl and the current role. A drag snaps the button to the nearest screen edge. A three-second
 * timer, restarted after each interaction, slides the button half out of view toward its edge,
 * tells the page which edge it is on, and lets the next tap only bring it back.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.RoleBean;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

public class FloatSideView {
    private static final String TAG = FloatSideView.class.getSimpleName();
    private Activity mActivity;
    private WebView floatWV;
    private WindowManager.LayoutParams wmParams;
    /**
     * Static, so it is shared by all instances and replaced with the latest activity's window
     * manager each time one is constructed.
     */
    private static WindowManager wManager;
    //有关触屏监听的
    private float xDownInScreen, yDownInScreen, xInScreen, yInScreen, movedX, movedY;
    /**
     * Screen size in pixels, used to pick the nearest edge; onConfigurationChanged refreshes it.
     */
    private int screenWidth, screenHeight;
    private View mParentView;
    private Rect cutout;
    /**
     * The edge codes 1 to 4 are also passed to the page's callBack when the button tucks away, and
     * callBack(0) restores the normal look.
     */
    private static final int LEFT = 0x01;
    private static final int RIGHT = 0x02;
    private static final int TOP = 0x03;
    private static final int BOTTOM = 0x04;
    private int mHintLocation = LEFT;
    private String sideUrl;
    private CountDownTimer mOutTimer;
    /**
     * True while the whole button is invisible because the side fragment is open; showFloat and
     * hideFloat toggle it.
     */
    private boolean isHided = false;
    /**
     * True after the timer has slid the button half off its edge; the next tap only restores it
     * instead of opening the side fragment.
     */
    private boolean isHidedSide = false;
    private SideFragment sideFragment;
    private View redPoint;
    private String tempUrl;

    /**
     * Order matters: the layout params must exist before initFloat adds the view, the timer must
     * exist before any touch cancels or restarts it, and initPop creates the fragment that a tap
     * shows.
     */
    public FloatSideView(Activity activity,
                         String accountUrl,
                         String customerUrl,
                         String sideUrl) {
        this.sideUrl = sideUrl;
        this.mActivity = activity;
        initFloatWindowManage();
        initFloat();
        initTimer();
        initPop(accountUrl, customerUrl);
    }

    /**
     * 初始化windowManager
     */
    private void initFloatWindowManage() {
        wManager = mActivity.getWindowManager();
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the activity's own window while the button
        // floats above it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TOP|START makes x and y offsets from the top-left corner, which the drag and
        // edge-snapping arithmetic relies on.
        wmParams.gravity = Gravity.TOP | Gravity.START;
        wmParams.x = 0;
        //悬浮窗初始y坐标为屏幕一半
        wmParams.y = screenHeight / 2;
        // The window is a 54 dp square; the tuck animation reuses the width for vertical slides
        // because of this.
        wmParams.width = SDKUtils.dip2px(mActivity, 54);
        wmParams.height = SDKUtils.dip2px(mActivity, 54);
    }

    private void initFloat() {
        mParentView = LayoutInflater.from(mActivity).inflate(ResourceHelper.getIdByName(mActivity, "layout", "ssc_side_float_view"), null);
        floatWV = mParentView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "game_float_wv"));
        floatWV.setVerticalScrollBarEnabled(false);
        floatWV.setHorizontalScrollBarEnabled(false);
        floatWV.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = floatWV.getSettings();
        //关闭硬件加速
        floatWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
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
        floatWV.setWebViewClient(new WebViewClient());
        // The button's look comes from a bundled asset page, whose callBack function is called
        // with the edge codes.
        floatWV.loadUrl("file:///android_asset/ssc_side_float.html");
        // The view is attached right away, so the constructor has to run while the activity's
        // window is available.
        wManager.addView(mParentView, wmParams);
        //设置触摸监听
        floatWV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        floatEventDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        floatEventMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        floatEventUp(event);
                        break;
                }
                // Returning true consumes every touch, so the page never sees taps and this class
                // decides between tap and drag.
                return true;
            }
        });
    }

    /**
     * Cancelling the timer keeps the button from tucking away mid-drag. clearAnimation drops the
     * fill-after translation from a previous tuck, so the button is fully visible again.
     */
    private void floatEventDown(MotionEvent event) {
        mOutTimer.cancel();
        //恢复显示样式
        floatWV.loadUrl("javascript:callBack(0)");
        //清除动画
        floatWV.clearAnimation();
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
        // Both the running position and the down position are recorded; move uses the former and
        // up uses the latter.
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        xDownInScreen = xInScreen;
        yDownInScreen = yInScreen;
    }

    /**
     * movedX and movedY are the delta since the previous event, but the window only follows once
     * the total offset from the down point reaches the touch slop on either axis.
     */
    private void floatEventMove(MotionEvent event) {
        movedX = event.getRawX() - xInScreen;
        movedY = event.getRawY() - yInScreen;
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();

        ViewConfiguration configuration = ViewConfiguration.get(mActivity);
        int touchSlop = configuration.getScaledWindowTouchSlop();
        // Example with a slop of 16: a finger 10 px right and 20 px down from where it touched
        // moves the window by the latest delta, because the y offset is not below the slop.
        if (!(Math.abs(xInScreen - xDownInScreen) < touchSlop)
                || !(Math.abs(yInScreen - yDownInScreen) < touchSlop)) {
            wmParams.x += movedX;
            wmParams.y += movedY;
            //更新悬浮窗位置
            wManager.updateViewLayout(mParentView, wmParams);
        }
    }

    /**
     * Displacement here is measured from the down point; staying under the slop on both axes
     * counts as a tap.
     */
    private void floatEventUp(MotionEvent event) {
        movedX = event.getRawX() - xDownInScreen;
        movedY = event.getRawY() - yDownInScreen;
        ViewConfiguration configuration = ViewConfiguration.get(mActivity);
        int touchSlop = configuration.getScaledWindowTouchSlop();
        if (Math.abs(movedX) < touchSlop && Math.abs(movedY) < touchSlop) {
            // On a tucked button, a tap only re-applies the unchanged params and restarts the
            // timer. The animation was already cleared on touch-down, so the button is back in
            // place.
            if (isHidedSide) {
                //恢复显示侧边框
                wManager.updateViewLayout(mParentView, wmParams);
                mOutTimer.start();
                isHidedSide = false;
                return;
            }
            //点击事件
            hideFloat();
            //显示对应的功能区域
            showPop();
            return;
        }
        //悬浮窗坐标
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int rightDistance = screenWidth - x;
        int bottomDistance = screenHeight - y;
        //获取与屏幕4条边最小的距离
        int minDistance = Math.min(Math.min(x, rightDistance), Math.min(y, bottomDistance));
        //重置计时
        mOutTimer.start();
        isHidedSide = false;
        //判断应该吸附在哪个边上
        if (minDistance == x) {
            wmParams.x = 0;
            mHintLocation = LEFT;
        } else if (minDistance == rightDistance) {
            wmParams.x = screenWidth + 1;
            mHintLocation = RIGHT;
        } else if (minDistance == y) {
            wmParams.y = 0;
            mHintLocation = TOP;
        } else {
            wmParams.y = screenHeight + 1;
            mHintLocation = BOTTOM;
        }
        wManager.updateViewLayout(mParentView, wmParams);
    }

    private void initTimer() {
        // The tick interval equals the three-second duration, so only onFinish does any work.
        mOutTimer = new CountDownTimer(3 * 1000, 3 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Skips tucking once the activity is finishing or removeAllWindow has destroyed
                // the WebView.
                if (mActivity.isFinishing() || floatWV == null) {
                    return;
                }
                isHidedSide = true;
                // The slide moves the button by half its width toward its edge, for example 0 to
                // -wvWidth/2 on x for the left edge.
                int wvWidth = floatWV.getWidth();
                TranslateAnimation animation;
                if (mHintLocation == LEFT) {
                    animation = new TranslateAnimation(0, -wvWidth / 2, 0, 0);
                } else if (mHintLocation == RIGHT) {
                    animation = new TranslateAnimation(0, wvWidth / 2, 0, 0);
                } else if (mHintLocation == TOP) {
                    animation = new TranslateAnimation(0, 0, 0, -wvWidth / 2);
                } else {
                    animation = new TranslateAnimation(0, 0, 0, wvWidth / 2);
                }
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(500);
                // fillAfter keeps the button at the translated position once the 500 ms slide
                // ends, until floatEventDown clears it.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The page receives the edge code so it can change its look, and the badge
                        // is laid out again for that edge.
                        floatWV.loadUrl("javascript:callBack(" + mHintLocation + ")");
                        showRedPoint();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                floatWV.startAnimation(animation);
            }
        };
        mOutTimer.start();
    }

    /**
     * 竖屏时返回刘海区域高度，否则返回0
     */
    private int getCutoutArea() {
        // Starts empty, so the result is 0 below API 28 or without a cutout. Otherwise it is the
        // height of the first bounding rect, in portrait only.
        Rect cutoutArea = new Rect(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = mActivity.getWindow().getDecorView().getRootWindowInsets()
                    .getDisplayCutout();
            if (displayCutout != null) {
                cutoutArea = displayCutout.getBoundingRects().get(0);
                SDKLogger.d(TAG, "cutoutArea=" + cutoutArea.flattenToString());
            }
        }
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return cutoutArea.height();
        }
        return 0;
    }


    /**
     * 屏幕旋转时调用
     */
    public void onConfigurationChanged() {
        // After rotation, a button on the right or bottom edge is re-pinned using the new screen
        // size. Left and top keep x or y at 0, so they need no change.
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        if (mHintLocation == RIGHT) {
            wmParams.x = screenWidth + 1;
        }
        if (mHintLocation == BOTTOM) {
            wmParams.y = screenHeight + 1;
        }
        wManager.updateViewLayout(mParentView, wmParams);
    }

    /**
     * Does nothing after teardown or when the button is not hidden; otherwise it restarts the tuck
     * timer and makes the view visible.
     */
    public void showFloat() {
        if (mParentView == null) {
            return;
        }
        if (!isHided) {
            return;
        }
        mOutTimer.start();
        mParentView.setVisibility(View.VISIBLE);
        wManager.updateViewLayout(mParentView, wmParams);
        isHided = !isHided;
    }


    /**
     * Mirror of showFloat. It cancels the timer so the button does not animate while invisible.
     */
    public void hideFloat() {
        if (mParentView == null) {
            return;
        }
        if (isHided) {
            return;
        }
        mOutTimer.cancel();
        mParentView.setVisibility(View.INVISIBLE);
        wManager.updateViewLayout(mParentView, wmParams);
        isHided = !isHided;
    }

    /**
     * Finds the badge view in the inflated layout and shows it. It returns early once
     * removeAllWindow has cleared mParentView.
     */
    public void createRedPoint() {
        if (mParentView == null) {
            return;
        }
        redPoint = mParentView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "float_red_point"));
        showRedPoint();
    }

    /**
     * A null reference means no badge is active, which is how showPop and showPopByWin turn it off
     * for later tucks.
     */
    private void showRedPoint() {
        if (redPoint == null) {
            return;
        }
        RelativeLayout.LayoutParams redPointParams =
                new RelativeLayout.LayoutParams(SDKUtils.dip2px(mActivity, 12),
                        SDKUtils.dip2px(mActivity, 12));
        // Places the 12 dp badge away from the tucked edge. For example, on LEFT it sits 20 dp in
        // from the left and 10 dp from the top; RIGHT and BOTTOM anchor to the matching parent
        // edge first.
        switch (mHintLocation) {
            case LEFT:
                redPointParams.topMargin = SDKUtils.dip2px(mActivity, 10);
                redPointParams.leftMargin = SDKUtils.dip2px(mActivity, 20);
                break;
            case RIGHT:
                redPointParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                redPointParams.topMargin = SDKUtils.dip2px(mActivity, 10);
                redPointParams.rightMargin = SDKUtils.dip2px(mActivity, 20);
                break;
            case TOP:
                redPointParams.topMargin = SDKUtils.dip2px(mActivity, 20);
                redPointParams.leftMargin = SDKUtils.dip2px(mActivity, 10);
                break;
            case BOTTOM:
                redPointParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                redPointParams.bottomMargin = SDKUtils.dip2px(mActivity, 20);
                redPointParams.leftMargin = SDKUtils.dip2px(mActivity, 10);
                break;
        }
        redPoint.setLayoutParams(redPointParams);
        redPoint.setBackgroundResource(ResourceHelper.getIdByName(mActivity, "drawable", "ssc_red_point"));
        redPoint.setVisibility(View.VISIBLE);
    }


    /**
     * 销毁侧边弹窗和侧边悬浮窗
     */
    public void removeAllWindow() {
        // The teardown is posted to the UI thread, so callers may invoke it from any thread.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //销毁侧边弹窗
                if (sideFragment != null && sideFragment.isShow()) {
                    // State loss is allowed so the fragment can still be dismissed after the
                    // activity has saved its state.
                    sideFragment.dismissAllowingStateLoss();
                }
                mOutTimer.cancel();
                if (floatWV != null) {
                    floatWV.loadUrl("about:blank");
                    floatWV.stopLoading();
                    floatWV.setWebChromeClient(null);
                    floatWV.setWebViewClient(null);
                    floatWV.removeAllViews();
                    if (floatWV.getParent() != null) {
                        ((ViewGroup) floatWV.getParent()).removeView(floatWV);
                    }
                    floatWV.setTag(null);
                    floatWV.clearHistory();
                    floatWV.clearFormData();
                    floatWV.clearCache(true);
                    floatWV.destroy();
                    floatWV = null;
                }
                //销毁侧边Floaot窗口(Activity 销毁时系统已移除的除外)
                if (mParentView.isAttachedToWindow()) {
                    wManager.removeViewImmediate(mParentView);
                }
                // Clearing the view makes showFloat, hideFloat and createRedPoint return early
                // afterwards.
                mParentView = null;
            }
        });
    }

    /********************************* ------- 显示区域 ---- ***************************************/
    private void initPop(String accountUrl, String customerUrl) {
        // One fragment instance is reused for every opening, and the account and customer URLs are
        // passed in its arguments.
        sideFragment = new SideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accountUrl", accountUrl);
        bundle.putString("customerUrl", customerUrl);
        sideFragment.setArguments(bundle);
        sideFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Brings back the button that the opening tap hid.
                showFloat();
            }
        });
    }

    /**
     * 显示侧边弹窗
     */
    private void showPop() {
        // Parameters are appended with '&', so sideUrl is expected to already carry a query
        // string. With a role, the URL becomes sideUrl plus &happy=1&roleId=…&serverId=…; without
        // one, it is sideUrl unchanged.
        RoleBean roleBean = SSCenter.getInstance().getRoleBean();
        tempUrl = sideUrl;
        if (roleBean != null) {
            tempUrl = sideUrl + "&happy=1&roleId=" + roleBean.getRoleId() + "&serverId=" + roleBean.getServerId();
        }
        SDKLogger.d(TAG, "webUrl: " + tempUrl);
        // The built URL is passed as the second argument of show.
        sideFragment.show(mActivity.getFragmentManager(), tempUrl);
        // The badge was already hidden on touch-down; dropping the reference keeps later tucks
        // from showing it again.
        if (mParentView != null && redPoint != null) {
            redPoint = null;
        }
    }

    /**
     * 显示侧边弹窗，并在地址后追加参数
     */
    public void showPopByWin(String url) {
        // The extra url is always appended last, after the role parameters when a role exists.
        RoleBean roleBean = SSCenter.getInstance().getRoleBean();
        tempUrl = sideUrl + url;
        if (roleBean != null) {
            tempUrl = sideUrl + "&happy=1&roleId=" + roleBean.getRoleId() + "&serverId=" + roleBean.getServerId() + url;
        }
        SDKLogger.d(TAG, "webUrl: " + tempUrl);
        sideFragment.show(mActivity.getFragmentManager(), tempUrl);
        if (mParentView != null && redPoint != null) {
            // This path does not start from a touch, so the badge is hidden here as well as being
            // dropped.
            redPoint.setVisibility(View.GONE);
            redPoint = null;
        }
    }

}
