/*
 * Keeps one shared floating-window controller that holds either an edge-docked FloatView or a
 * side-button FloatSideView. createFloat tears down any existing view before building exactly one
 * of the two kinds. Show, hide, configuration and destroy calls go to whichever view is set.
 * hasRedPoint asks the server, using the current user's token and role, whether rewards are
 * pending.
 */
package com.valvobex.center.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.valvobex.center.SSCenter;
import com.valvobex.center.widget.FloatSideView;
import com.valvobex.center.widget.FloatView;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

/**
 * 悬浮窗类
 */
public class Floating {

    protected FloatView mFloatView;// 四边贴边悬浮窗
    protected FloatSideView mFloatSideView;// 左右侧按钮类型
    private static Floating sFloat;

    public static synchronized Floating getInstance() {
        if (sFloat == null) {
            sFloat = new Floating();
        }
        return sFloat;
    }

    /**
     * 创建悬浮窗
     *
     * @param type:      悬浮窗类型 空：四边贴边  非空：侧边按钮
     */
    public void createFloat(Activity activity, String account, String customer, String type) {
        // Tearing down first leaves only the newly built view set, so later show and hide calls
        // drive just that one.
        destroyFloat();
        customer = customer + "&sdkVersion=4.2.0";
        // A null or empty type builds the edge-docked view; any other value builds the side-button
        // view and is passed on to it.
        if (TextUtils.isEmpty(type)) {
            mFloatView = new FloatView(activity, account, customer);
        } else {
            mFloatSideView = new FloatSideView(activity, account, customer, type);
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloat() {
        if (mFloatView != null) {
            mFloatView.showFloat();
        }
        if (mFloatSideView != null) {
            mFloatSideView.showFloat();
        }
    }

    /**
     * 侧边悬浮窗红点
     */
    public void hasRedPoint(Activity activity) {
        // Only the side-button view shows a red point, so no request is sent when it is absent.
        if (mFloatSideView == null) return;
        // The answer marks only the view that asked, and only while it is still the current one.
        final FloatSideView sideView = mFloatSideView;
        UserAction.queryFloat(activity, LoginController.getInstance().getCurrUser().getToken(),
                SSCenter.getInstance().getRoleBean().getServerId(), SSCenter.getInstance().getRoleBean().getRoleId(),
                new HttpListener() {
                    @Override
                    public void onResponse(JSONObject body) {
                        // optInt yields 0 when the key is missing or not numeric, so only an
                        // explicit 1 marks the view.
                        if (body.optInt("hasRewards") == 1 && sideView == mFloatSideView) {
                            sideView.createRedPoint();
                        }
                    }
                });
    }

    /**
     * Does nothing unless the side-button view exists; the edge-docked view is not asked.
     */
    public void openFloatByUrl(String url) {
        if (mFloatSideView != null) {
            mFloatSideView.showPopByWin(url);
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.hideFloat();
        }
        if (mFloatSideView != null) {
            mFloatSideView.hideFloat();
        }
    }

    public void onConfigurationChanged() {
        if (mFloatView != null) {
            mFloatView.onConfigurationChanged();
        }
        if (mFloatSideView != null) {
            mFloatSideView.onConfigurationChanged();
        }
    }

    /**
     * 销毁悬浮窗
     */
    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.removeAllWindow();
        }
        if (mFloatSideView != null) {
            mFloatSideView.removeAllWindow();
        }
        // Both references are cleared, so show, hide and red-point calls do nothing until
        // createFloat runs again.
        mFloatView = null;
        mFloatSideView = null;
    }
}
