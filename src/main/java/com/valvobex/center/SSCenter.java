/*
 * A process-wide singleton that the user centre's flows go through. init keeps the Context and
 * listener, shows the privacy dialog until it has been agreed once, then posts the init request,
 * whose reply sets the visitor flags. Login work goes to LoginController. Logout, phone binding,
 * real name and exit report back through the same SDKListener, with 1000 or 1001. setRoleBean also
 * shows a start-of-game page at most once and refreshes the floating button's red point.
 */
package com.valvobex.center;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.valvobex.center.bean.RoleBean;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.center.widget.FirstWebDialog;
import com.valvobex.center.widget.NormalDialog;
import com.valvobex.center.widget.PhoneBindDialog;
import com.valvobex.center.widget.ProtocolDialog;
import com.valvobex.center.widget.RealNameDialog;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

/**
 * 用户中心：隐私协议、初始化、登录登出、绑定手机、实名认证与退出
 */
public class SSCenter {

    /**
     * Starts as Unlogined. logout sets Logouted, and other code moves it through setStatus.
     */
    public enum Status {
        Unlogined, Logined, Logouted
    }

    private static SSCenter instance;
    /**
     * Set by init. login and setRoleBean cast it to Activity, so init must receive an Activity.
     */
    private Context mContext;
    private SDKListener mListener;
    private Status status = Status.Unlogined;
    /**
     * The three visitor flags stay false until the init request succeeds.
     */
    private boolean visitorOn;
    private boolean visitorAutoLogin;
    private boolean visitorShowP;
    private RoleBean roleBean;
    /**
     * Cleared as soon as its dialog is shown, so the page never shows twice.
     */
    private String firstDialogUrl;

    public static synchronized SSCenter getInstance() {
        if (instance == null) {
            instance = new SSCenter();
        }
        return instance;
    }

    /**
     * The privacy page comes first until the player has agreed to it once.
     */
    public void init(Context context, SDKListener listener) {
        mContext = context;
        mListener = listener;
        // The stored flag defaults to false, so a first run or cleared storage always shows the
        // dialog.
        if (SDKUtils.getSP(context, "isAgreedPrivacy", false)) {
            requestInit();
            return;
        }
        new ProtocolDialog(context, getProtocolUrl(), new ProtocolDialog.ReadCallBack() {
            @Override
            public void denial() {
                // On refusal no request is sent and the flag stays unset, so the next init asks
                // again.
                mListener.onInit(1001, "privacy denied");
            }

            @Override
            public void agree() {
                // The flag is saved before the request, so a failed request still skips the dialog
                // next time.
                SDKUtils.saveSP(mContext, "isAgreedPrivacy", true);
                requestInit();
            }
        }).show();
    }

    private void requestInit() {
        UserAction.init(mContext, new HttpListener() {
            @Override
            public void onResponse(JSONObject body) {
                // optInt gives 0 for a missing or non-numeric key, so only an explicit 1 turns a
                // flag on. For example, {"visitorOn":1} sets visitorOn to true and leaves the
                // others false.
                visitorOn = body.optInt("visitorOn") == 1;
                visitorAutoLogin = body.optInt("visitorAutoLogin") == 1;
                visitorShowP = body.optInt("visitorShowP") == 1;
                mListener.onInit(1000, body.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onInit(1001, msg);
            }
        });
    }

    public String getProtocolUrl() {
        // Read from PluginFactory's developer settings, and null when that map has no PROTOCOL_URL
        // entry.
        return PluginFactory.getInstance().getDevInfo().get("PROTOCOL_URL");
    }

    public SDKListener getListener() {
        return mListener;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isVisitorOn() {
        return visitorOn;
    }

    public boolean isVisitorAutoLogin() {
        return visitorAutoLogin;
    }

    public boolean isVisitorShowP() {
        return visitorShowP;
    }

    public void login() {
        LoginController.getInstance().login((Activity) mContext);
    }

    public void logout() {
        // The floating button and the controller are torn down first, so the game hears onLogout
        // only when no login UI is left.
        Floating.getInstance().destroyFloat();
        LoginController.getInstance().destroy();
        status = Status.Logouted;
        mListener.onLogout(1000, "");
    }

    /**
     * 绑定手机：关闭弹窗时按是否已有手机号回调
     */
    public void bindPhone() {
        new PhoneBindDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserBean user = LoginController.getInstance().getCurrUser();
                // Counts as bound only when a user exists and has a non-empty phone number,
                // whether or not the dialog bound one just now.
                boolean bound = user != null && !TextUtils.isEmpty(user.getPhoneNum());
                mListener.onBandPhone(bound ? 1000 : 1001);
            }
        }).show();
    }

    public void realName() {
        new RealNameDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only result sent is 1000, on the dialog's click, so dismissing the dialog
                // any other way reports nothing.
                mListener.onRealName(1000);
            }
        }).show();
    }

    /**
     * The current user's age; 0 without a user or a real name.
     */
    public int getUserAge() {
        UserBean user = LoginController.getInstance().getCurrUser();
        return user == null ? 0 : user.getAge();
    }

    public void gameInitReport(int errCode, String msg) {
        // The load result is posted with no listener attached, so the game never hears back.
        UserAction.report(mContext, errCode, msg);
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    /**
     * The cached start-of-game page shows once, with the first role submitted after login.
     */
    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
        // The page needs an init-time URL, and it shows with the first role set after that URL
        // arrived.
        if (!TextUtils.isEmpty(firstDialogUrl)) {
            new FirstWebDialog(mContext, firstDialogUrl).show();
            firstDialogUrl = null;
        }
        // Runs on every role update and casts the stored context to Activity.
        Floating.getInstance().hasRedPoint((Activity) mContext);
    }

    public void setFirstDialogUrl(String url) {
        firstDialogUrl = url;
    }

    public void exit() {
        // The cancel button has no listener, so only the exit button reaches onExit.
        new NormalDialog(mContext, "确定要退出游戏吗？", "取消", null, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExit();
            }
        }).show();
    }
}
