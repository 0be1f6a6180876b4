/*
 * Drives account login for the SDK and the checks that follow a successful login. login,
 * guestLogin and their token or visitor requests all end in loginSuccess. It stores the user,
 * reports the token to the listener and creates the floating window. It then runs a chain:
 * phone-binding prompt, real-name verification, then anti-addiction limits. AACHandler enforces
 * the limits by ticking once a minute, adding a minute of play to the persisted user and showing
 * blocking dialogs when a limit or curfew is reached. currUser, the handler and the dialog list
 * are state shared by the single instance.
 */
package com.valvobex.center.controller;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.widget.AccountsDialog;
import com.valvobex.center.widget.AntiTipsDialog;
import com.valvobex.center.widget.BaseDialog;
import com.valvobex.center.widget.MainLoginDialog;
import com.valvobex.center.widget.NormalDialog;
import com.valvobex.center.widget.PhoneBindDialog;
import com.valvobex.center.widget.ProtocolDialog;
import com.valvobex.center.widget.RealNameDialog;
import com.valvobex.center.widget.SSToast;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    /**
     * Play-time limits in minutes, since each timer tick waits 60000 ms and adds one to the user's
     * logined time. The same three values double as Handler message codes, so a message's what
     * tells AACHandler which limit applies, and cancelTimer removes exactly these codes.
     */
    private static final int GUEST_TOTAL_TIME = 60;
    private static final int NON_HOLIDAY_TOTAL_TIME = 90;
    private static final int HOLIDAY_TOTAL_TIME = 180;
    /**
     * Single instance; destroy sets it to null, so the next getInstance builds a fresh controller.
     */
    private static LoginController mLogin;
    private UserBean currUser;
    private AACHandler mHandler;
    /**
     * Created lazily by getDialogs; removeAllDialog dismisses and drops every entry.
     */
    private List<BaseDialog> dialogs;
    /**
     * Previous login time in milliseconds, captured in loginSuccess before the stored seconds
     * value is overwritten; doAntiAddiction uses it to detect the first login of the day.
     */
    private long lastLoginedTime;

    public static synchronized LoginController getInstance() {
        if (mLogin == null) {
            mLogin = new LoginController();
        }
        return mLogin;
    }

    /**
     * When no user is held in memory, for example after destroy, the last user saved in the
     * database is loaded.
     */
    public UserBean getCurrUser() {
        if (currUser == null) {
            currUser = DBHelper.getInstance().getLastLoginUser();
        }
        return currUser;
    }

    public List<BaseDialog> getDialogs() {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        return dialogs;
    }

    /**
     * 一键登录-自动登录
     */
    public void login(final Activity activity) {
        // Dialogs from an earlier attempt are closed before any new flow opens its own.
        removeAllDialog();
        // Always reloaded from the database here, replacing any user held in memory.
        currUser = DBHelper.getInstance().getLastLoginUser();
        if (currUser == null) {
            if (SSCenter.getInstance().isVisitorOn() && SSCenter.getInstance().isVisitorAutoLogin()) {// 是否开启游客登录且是否自动登录游客账号
                guestLogin(activity, null);
            } else {
                ThirdLoginController.loginByOneKey(activity, null);
            }
        } else {
            // Auto login defaults to on when the preference was never written. An explicit logout
            // also routes to the account picker instead of a silent token login.
            boolean isAutoLogin = SDKUtils.getSP(activity, "isAutoLogin", true);// 获取自动登录状态
            if (isAutoLogin && SSCenter.getInstance().getStatus() != SSCenter.Status.Logouted) {
                UserAction.token(activity, currUser.getToken(), new HttpListener() {

                    @Override
                    public void onResponse(JSONObject body) throws JSONException {
                        loginSuccess(activity, body);
                    }

                    @Override
                    public void onFailed(int resultCode, String resultMsg) {
                        // Result code 2117 shows the server message with a different toast flag
                        // than other failures. Either way the main login dialog opens so the user
                        // can retry.
                        if (resultCode == 2117) {
                            SSToast.showToast(activity, resultMsg, true, true);
                        } else {
                            SSToast.showToast(activity, resultMsg, false, true);
                        }
                        new MainLoginDialog(activity, false, true).show();
                    }
                });
            } else {// 关闭自动登录或手动退出时弹切换账号弹窗
                new AccountsDialog(activity).show();
            }
        }
    }

    /**
     * 一键游戏游客登录
     */
    public void guestLogin(final Context context, final BaseDialog dialog) {
        // When the protocol prompt is enabled, the visitor request runs only after the user
        // agrees; declining leaves everything as is and no login happens.
        if (SSCenter.getInstance().isVisitorShowP()) {// 用户协议弹窗
            new ProtocolDialog(context, SSCenter.getInstance().getProtocolUrl(), new ProtocolDialog.ReadCallBack() {

                @Override
                public void denial() {
                    // 无操作
                }

                @Override
                public void agree() {
                    UserAction.visitorLogin(context, new HttpListener() {

                        @Override
                        public void onResponse(JSONObject body) throws JSONException {
                            // A caller-supplied dialog is dismissed only on success. The context
                            // must be an Activity because loginSuccess takes one.
                            if (dialog != null) dialog.dismiss();
                            loginSuccess((Activity) context, body);
                        }

                        @Override
                        public void onFailed(int resultCode, String resultMsg) {
                            SSToast.showToast(context, resultMsg, false, true);
                            // With a caller dialog the user stays on it after the toast; without
                            // one, the main login dialog opens as a fallback.
                            if (dialog == null) {
                                new MainLoginDialog(context, false, false).show();
                            }
                        }
                    });
                }
            }).show();
        } else {
            // Same request and handlers as the agree branch, without the protocol prompt.
            UserAction.visitorLogin(context, new HttpListener() {

                @Override
                public void onResponse(JSONObject body) throws JSONException {
                    if (dialog != null) dialog.dismiss();
                    loginSuccess((Activity) context, body);
                }

                @Override
                public void onFailed(int resultCode, String resultMsg) {
                    SSToast.showToast(context, resultMsg, false, true);
                    if (dialog == null) {
                        new MainLoginDialog(context, false, false).show();
                    }
                }
            });
        }
    }

    /**
     * 用户登录成功后数据更新
     *
     * @param body : 用户信息参数
     */
    public void loginSuccess(Activity context, JSONObject body) throws JSONException {
        // Looks up a stored user by the returned id. Null means the account is not yet saved on
        // the device, and a fresh bean is built below.
        currUser = DBHelper.getInstance().getUserById(body.getLong("userId"));

        // 更新floatInfo数据
        JSONObject floatInfoJson = body.optJSONObject("floatInfo");

        String popup = "";
        if (floatInfoJson != null) {
            popup = floatInfoJson.optString("popup");
        }
        String dialogStatus = ""; // 0:不显示new dialog url  1:显示new dialog url
        String dialogUrl = "";
        // popup is expected as status|url and split on the pipe. Example: "1|u" gives status "1"
        // and url "u", which is cached for one display. Status "0" leaves it uncached for a known
        // user.
        if (!popup.equals("")) {
            dialogStatus = popup.split("\\|")[0];
            dialogUrl = popup.split("\\|")[1];
        }
        if (dialogStatus.equals("1")) {
            SSCenter.getInstance().setFirstDialogUrl(dialogUrl);  // 缓存一次window start dialog url
        }

        // 数据库中没有当前用户时新建
        if (currUser == null) {
            // A user not yet in the database always caches the url whatever the status, and an
            // empty popup caches an empty string.
            currUser = new UserBean();
            SSCenter.getInstance().setFirstDialogUrl(dialogUrl);  // 缓存一次window start dialog url
        }
        // 更新当前用户数据
        lastLoginedTime = currUser.getLastLoginTime() * 1000L;
        // The previous login time is captured just before these setters overwrite it. Stored
        // values are seconds, hence the factor 1000 for lastLoginedTime.
        currUser.setUId(body.getLong("userId"));
        currUser.setToken(body.getString("token"));
        currUser.setUName(body.getString("userName"));
        currUser.setLastLoginTime(System.currentTimeMillis() / 1000);
        currUser.setAge(body.getInt("age"));

        // 绑定手机号信息
        String phoneNum = body.getString("phone");
        // getString throws when phone is missing. A non-empty number is prefixed with its area
        // code, which defaults to 86. Example: areaCode 44 and phone "123" store "44+123"; an
        // empty phone is stored as is.
        if (!TextUtils.isEmpty(phoneNum)) {
            int areaCode = body.optInt("areaCode", 86);
            phoneNum = areaCode + "+" + phoneNum;
        }
        currUser.setPhone(phoneNum);

        // A non-empty password sets user type 1 and becomes the configPwd flag of the
        // phone-binding dialog; an empty one leaves both fields untouched.
        String pwd = body.optString("password");
        if (!pwd.equals("")) {
            currUser.setPwd(pwd);
            currUser.setUserType(1);
        }
        // The user is saved and the status set to Logined before the game listener receives code
        // 1000 with the token.
        DBHelper.getInstance().saveUser(currUser);

        SSToast.showAutoLoginToast(context, currUser.getUName(), currUser.getPhoneNum());
        SSCenter.getInstance().setStatus(SSCenter.Status.Logined);

        if (SSCenter.getInstance().getListener() != null) {
            SSCenter.getInstance().getListener().onLogin(1000, currUser.getToken());
        }
        // Without floatInfo no new floating window is created. An empty sidebar value selects the
        // edge-docked kind.
        if (floatInfoJson != null) {
            Floating.getInstance().createFloat(context, floatInfoJson.optString("account"),
                    floatInfoJson.optString("customer"), floatInfoJson.optString("sidebar"));
        }
        // The follow-up chain starts here. band and antiAddiction are read leniently, so missing
        // keys give 0 and null.
        bindPhone(context, body.optInt("band"), body.optJSONObject("antiAddiction"), !pwd.equals(""));
    }

    private void bindPhone(final Activity context, int band, final JSONObject antiAddiction, final boolean showPwd) {
        // Every exit of the prompt continues to doVerifyUID: skip, dismissal of the binding
        // dialog, or cancel. Verification therefore runs whether or not a phone gets bound.
        if (band == 1) {// 未绑定手机号
            NormalDialog dialog = new NormalDialog(context,
                    ResourceHelper.getStringById(context, "ssc_bind_tip"),
                    ResourceHelper.getStringById(context, "ssc_bind_not"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doVerifyUID(context, antiAddiction);
                        }
                    },
                    ResourceHelper.getStringById(context, "ssc_bind_now"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PhoneBindDialog(context, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    doVerifyUID(context, antiAddiction);
                                }
                            }).show();
                        }
                    });
            dialog.configPwd(showPwd);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    doVerifyUID(context, antiAddiction);
                }
            });
            dialog.show();
        } else {
            doVerifyUID(context, antiAddiction);
        }
    }

    private void doVerifyUID(final Activity activity, final JSONObject antiAddiction) {
        // Nothing further runs without an antiAddiction object, or when its isOpenedVerify is 0 or
        // absent.
        if (antiAddiction == null || antiAddiction.optInt("isOpenedVerify") == 0) return;
        // Age 0 sends the user to real-name entry first. In mode 2 the dialog gets no listener, so
        // doAntiAddiction is not reached from it. Other modes continue to the limits from its
        // click.
        if (currUser.getAge() == 0) {
            if (antiAddiction.optInt("antiAddicationMode") == 2) {//强制实名认证
                new RealNameDialog(activity, null).show();
            } else {
                new RealNameDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAntiAddiction(activity, antiAddiction);
                    }
                }).show();
            }
        } else {
            doAntiAddiction(activity, antiAddiction);
        }
    }

    public void doAntiAddiction(final Activity activity, final JSONObject antiAddiction) {
        final int antiAddictionMode = antiAddiction.optInt("antiAddicationMode");
        int isHoliday = antiAddiction.optInt("isHoliday") == 1 ? 1 : 0;
        int age = currUser.getAge();
        // Mode 0, or an age of 18 or more, means no limits and no timer.
        if (antiAddictionMode == 0 || age >= 18) return;

        // 游客防沉迷时间判断 60分钟游戏时间到，提示实名
        if (age == 0) {
            // Guests have a fixed 60 minute budget. Once it is spent, the left button logs out in
            // modes 1 and 2; in mode 3 it resets the count and restarts the guest timer. The right
            // button goes back to real-name verification.
            if (currUser.getLoginedTime() >= GUEST_TOTAL_TIME) {
                new NormalDialog(activity,
                        ResourceHelper.getStringById(activity, "ssc_time_over_tip1"),
                        ResourceHelper.getStringById(activity, "ssc_left_no"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (antiAddictionMode == 1 || antiAddictionMode == 2) {// 游客强制退出游戏，没有计时
                                    SSCenter.getInstance().logout();
                                }
                                if (antiAddictionMode == 3) {// 登出不下线，清空游戏时间计时
                                    currUser.setLoginedTime(0);
                                    DBHelper.getInstance().updateLoginedTime(currUser);
                                    startTimer(activity, GUEST_TOTAL_TIME, antiAddiction);
                                }
                            }
                        },
                        ResourceHelper.getStringById(activity, "ssc_right_ok"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                doVerifyUID(activity, antiAddiction);
                            }
                        }).show();
                return;
            } else {
                // Example: 45 minutes played shows 15 remaining, then the guest timer starts its
                // one-minute ticks.
                SSToast.showToast(activity, String.format(ResourceHelper.getStringById(activity, "ssc_time_remaining"),
                        GUEST_TOTAL_TIME - currUser.getLoginedTime()), true, true);
                startTimer(activity, GUEST_TOTAL_TIME, antiAddiction);
            }
            return;
        }

        // 判定防沉迷限制时间，游戏时间
        BaseDialog dialog = null;
        // The daily count is reset on the first login of a new day, judged from the previous login
        // time captured in loginSuccess.
        if (SDKUtils.isFirstLoginedInToday(lastLoginedTime)) {// 如果是第一次登录，游戏时间次数清空
            currUser.setLoginedTime(0);
            DBHelper.getInstance().updateLoginedTime(currUser);
        }

        // 90 minutes normally, 180 when isHoliday is 1.
        int totalTime = NON_HOLIDAY_TOTAL_TIME;
        if (isHoliday != 0) {
            totalTime = HOLIDAY_TOTAL_TIME;
        }

        // Curfew takes precedence over every other case. In mode 3 its button resets the count but
        // starts no timer.
        if (SDKUtils.isNightTime()) {// 宵禁时间
            dialog = new AntiTipsDialog(activity,
                    ResourceHelper.getStringById(activity, "ssc_play_fail_tips3"),
                    ResourceHelper.getStringById(activity, "ssc_over"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (antiAddictionMode == 1 || antiAddictionMode == 2) {// 强制退出游戏
                                SSCenter.getInstance().logout();
                            }
                            if (antiAddictionMode == 3) {// 登出不下线，清空游戏时间计时
                                currUser.setLoginedTime(0);
                                DBHelper.getInstance().updateLoginedTime(currUser);
                            }
                        }
                    });
        } else {
            final int maxTime = totalTime;
            // Both tips checks run in order, so the higher threshold overrides: on a normal day 95
            // minutes gives tips1 and 190 gives tips2. In mode 3 the button resets the count and
            // restarts the timer with the same limit.
            if (currUser.getLoginedTime() >= totalTime) {
                String tips = "";
                if (currUser.getLoginedTime() >= NON_HOLIDAY_TOTAL_TIME) {
                    tips = ResourceHelper.getStringById(activity, "ssc_play_fail_tips1");
                }
                if (currUser.getLoginedTime() >= HOLIDAY_TOTAL_TIME) {
                    tips = ResourceHelper.getStringById(activity, "ssc_play_fail_tips2");
                }
                dialog = new AntiTipsDialog(activity,
                        tips,
                        ResourceHelper.getStringById(activity, "ssc_over"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (antiAddictionMode == 1 || antiAddictionMode == 2) {// 强制退出游戏
                                    SSCenter.getInstance().logout();
                                }
                                if (antiAddictionMode == 3) {// 登出不下线，清空游戏时间计时
                                    currUser.setLoginedTime(0);
                                    DBHelper.getInstance().updateLoginedTime(currUser);
                                    startTimer(activity, maxTime, antiAddiction);
                                }
                            }
                        });
            } else {
                // Mode 2 shows the remaining time as hours and minutes and starts the timer only
                // when its button is pressed. Example: limit 90 with 25 played leaves 65, shown as
                // 1小时5分钟.
                if (antiAddictionMode == 2) {// 强制实名认证（特殊处理）
                    String remaining = (totalTime - currUser.getLoginedTime()) / 60 + "小时" +
                            (totalTime - currUser.getLoginedTime()) % 60 + "分钟";
                    String tipsStr = String.format(ResourceHelper.getStringById(activity, "ssc_real_name_tips2"), remaining);

                    dialog = new AntiTipsDialog(activity,
                            tipsStr,
                            ResourceHelper.getStringById(activity, "ssc_over"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startTimer(activity, maxTime, antiAddiction);
                                }
                            });
                } else {
                    // Other modes start counting straight away, without a notice.
                    startTimer(activity, totalTime, antiAddiction);
                }
            }
        }
        // Limit dialogs cannot be cancelled with back, so the user must press their button.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The handler is built once and stays bound to the first activity passed. Later calls only
     * clear pending limit messages before posting. what is the limit in minutes, and the message
     * carries antiAddiction, delivered after 60000 ms.
     */
    private void startTimer(Activity activity, int what, JSONObject antiAddiction) {
        if (mHandler == null) {
            mHandler = new AACHandler(activity);
        } else {
            cancelTimer();
        }
        Message msg = mHandler.obtainMessage(what, antiAddiction);
        mHandler.sendMessageDelayed(msg, 60000);
    }

    /**
     * Removes pending ticks for all three limit codes, the only codes this class posts.
     */
    private void cancelTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(NON_HOLIDAY_TOTAL_TIME);
            mHandler.removeMessages(HOLIDAY_TOTAL_TIME);
            mHandler.removeMessages(GUEST_TOTAL_TIME);
        }
    }

    /**
     * 移除所有弹窗
     */
    private void removeAllDialog() {
        Iterator<BaseDialog> iterator = getDialogs().iterator();
        while (iterator.hasNext()) {
            BaseDialog dialog = iterator.next();
            // Showing dialogs are dismissed unless their owning activity is finishing or
            // destroyed. Each entry is then dropped through the iterator, so the list is empty
            // afterwards.
            if (dialog != null && dialog.isShowing()) {
                Context context = dialog.getContext();
                // Assumes each dialog's context is a ContextWrapper, so the activity behind it can
                // be reached.
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dialog.dismissNotRemove();
                    }
                } else {
                    dialog.dismissNotRemove();
                }
            }
            iterator.remove();
        }
    }

    /**
     * Cancels timers and dialogs before dropping state. Clearing mLogin makes the next getInstance
     * build a new controller that reloads the user from the database.
     */
    public void destroy() {
        cancelTimer();
        removeAllDialog();
        dialogs = null;
        mHandler = null;
        currUser = null;
        mLogin = null;
    }

    /**
     * Per-minute anti-addiction ticker. As an inner class it reads and updates the outer currUser
     * on every tick, which is why destroy cancels pending ticks before clearing that user.
     */
    private class AACHandler extends Handler {

        /**
         * Weak, so a pending tick does not keep the activity alive. Dialogs are built with
         * whatever it returns.
         */
        private WeakReference<Activity> mActivity;
        private BaseDialog dialog;// 防沉迷弹窗
        /**
         * Held in a field that the button listeners read when clicked, so they repost with the
         * current limit code.
         */
        private int what;

        private AACHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity context = mActivity.get();
            what = msg.what;
            // Each tick adds one minute of play and persists it before any check, so the
            // comparisons below include this minute.
            currUser.setLoginedTime(currUser.getLoginedTime() + 1);
            DBHelper.getInstance().updateLoginedTime(currUser);
            final JSONObject antiAddiction = (JSONObject) msg.obj;
            final int antiAddictionMode = antiAddiction.optInt("antiAddicationMode");
            // Clears any duplicate pending tick for the same limit before a new one may be posted.
            removeMessages(what);
            // Only one limit dialog is kept; each tick closes the previous one before deciding.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

            // Guest branch: past 60 minutes a blocking dialog takes the place of the next tick.
            // Its buttons log out in modes 1 and 2, or in mode 3 reset the count and resume
            // ticking; the right button does this only after a real-name dialog.
            if (what == GUEST_TOTAL_TIME) {
                if (currUser.getLoginedTime() >= GUEST_TOTAL_TIME) {
                    dialog = new NormalDialog(context,
                            ResourceHelper.getStringById(context, "ssc_time_over_tip2"),
                            ResourceHelper.getStringById(context, "ssc_left_no"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                        SSCenter.getInstance().logout();
                                    }
                                    if (antiAddictionMode == 3) {// 登出不下线
                                        currUser.setLoginedTime(0);
                                        DBHelper.getInstance().updateLoginedTime(currUser);
                                        sendMessageDelayed(obtainMessage(what, antiAddiction), 60000);
                                    }
                                }
                            },
                            ResourceHelper.getStringById(context, "ssc_right_ok"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    new RealNameDialog(context, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (antiAddictionMode == 1 || antiAddictionMode == 2) {// 强制退出游戏
                                                SSCenter.getInstance().logout();
                                            }
                                            if (antiAddictionMode == 3) {// 登出不下线
                                                currUser.setLoginedTime(0);
                                                DBHelper.getInstance().updateLoginedTime(currUser);
                                                sendMessageDelayed(obtainMessage(what, antiAddiction), 60000);
                                            }
                                        }
                                    }).show();
                                }
                            });
                } else {
                    // Under the limit, the next tick is simply scheduled.
                    sendMessageDelayed(obtainMessage(what, antiAddiction), 60000);
                }
            } else {
                // Curfew posts no further tick. In mode 3 the button resets the count and cancels
                // any pending ones.
                if (SDKUtils.isNightTime()) {// 宵禁
                    dialog = new AntiTipsDialog(context,
                            ResourceHelper.getStringById(context, "ssc_play_fail_tips3"),
                            ResourceHelper.getStringById(context, "ssc_over"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                        SSCenter.getInstance().logout();
                                    }
                                    if (antiAddictionMode == 3) {// 登出不下线
                                        currUser.setLoginedTime(0);
                                        DBHelper.getInstance().updateLoginedTime(currUser);
                                        cancelTimer();
                                    }
                                }
                            });
                } else {
                    // what is this session's limit, 90 or 180, so it both bounds the count and
                    // picks the tips text.
                    if (currUser.getLoginedTime() >= what) {
                        String tips = "";
                        if (NON_HOLIDAY_TOTAL_TIME == what) {
                            tips = ResourceHelper.getStringById(context, "ssc_play_fail_tips1");
                        }
                        if (HOLIDAY_TOTAL_TIME == what) {
                            tips = ResourceHelper.getStringById(context, "ssc_play_fail_tips2");
                        }
                        dialog = new AntiTipsDialog(context,
                                tips,
                                ResourceHelper.getStringById(context, "ssc_over"),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (antiAddictionMode == 1 || antiAddictionMode == 2) {// 强制退出游戏
                                            SSCenter.getInstance().logout();
                                        }
                                        if (antiAddictionMode == 3) {// 登出不下线
                                            currUser.setLoginedTime(0);
                                            DBHelper.getInstance().updateLoginedTime(currUser);
                                            sendMessageDelayed(obtainMessage(what, antiAddiction), 60000);
                                        }
                                    }
                                });
                    } else {
                        // Mode 2 gets a one-off notice when exactly 10 minutes remain, for example
                        // limit 90 at 80 played. Ticking continues either way.
                        if (antiAddictionMode == 2 && (what - currUser.getLoginedTime()) == 10) {
                            dialog = new AntiTipsDialog(context,
                                    ResourceHelper.getStringById(context, "ssc_time_remaining2"),
                                    ResourceHelper.getStringById(context, "ssc_over"),
                                    null);
                        }
                        sendMessageDelayed(obtainMessage(what, antiAddiction), 60000);
                    }
                }
            }
            // Not cancelable, like the dialogs in doAntiAddiction.
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
