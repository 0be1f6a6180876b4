/*
 * Adapts the IUser calls to SSCenter and sends SSCenter's callbacks on to the SDK listener. The
 * constructor may save privacy consent, may clear the stored activities and then initializes
 * SSCenter with a listener. That listener maps result 1000 to 1000 and any other result to 1001.
 * login stores its callback through the superclass before SSCenter's login starts, and a
 * successful login result is handed to that callback for verification. Logging out always stops
 * the user heartbeat.
 */
package com.valvobex.psdk.plugin;

import com.valvobex.center.SDKListener;
import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.RoleBean;
import com.valvobex.center.controller.Floating;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.adapter.UserAdapter;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.util.Arrays;

public class SSCUser extends UserAdapter {

    /**
     * Exact, case-sensitive names checked by isSupportMethod.
     */
    private static final String[] supportedMethods = new String[]{"login", "switch", "logout", "query", "exit"};

    public SSCUser(int flag) {
        // parseBoolean is true only for "true" in any letter case. A missing key gives null and
        // therefore false. Consent is saved before SSCenter is initialized.
        boolean ignorePrivacy = Boolean.parseBoolean(PluginFactory.getInstance().getDevInfo().get("IgnorePrivacy"));
        if(ignorePrivacy) {
            SDKLogger.d("SSCUser", "ignorePrivacy");
            SDKUtils.saveSP(SSPSDK.getInstance().getContext(), "isAgreedPrivacy", true);
        }

        // With flag 1, the stored activity list is cleared before initialization.
        if (flag == 1 && SSPSDK.getInstance().getActivities() != null && SSPSDK.getInstance().getActivities().size() > 0) {
            SSPSDK.getInstance().getActivities().clear();
        }
        SSCenter.getInstance().init(SSPSDK.getInstance().getContext(), new SDKListener() {

            @Override
            public void onInit(int errCode, String data) {
                // Only flag 0 reports initialization. Result 1000 stays 1000 and any other result
                // becomes 1001.
                if (flag == 0) {
                    if (errCode == 1000) {
                        SSPSDK.getInstance().getListener().onInit(1000);
                    } else {
                        SSPSDK.getInstance().getListener().onInit(1001);
                    }
                }
            }

            @Override
            public void onLogin(int errCode, String data) {
                if (errCode == 1000) {
                    // Uses the callback that super.login stored in the login method below.
                    loginCallBack.doLoginVerify(data);
                } else {
                    SSPSDK.getInstance().getListener().onLogin(1001, data);
                }
            }

            @Override
            public void onLogout(int errCode, String data) {
                // Stopped whatever errCode is, before the listener hears the result.
                SSPUser.getInstance().stopHeartbeat();
                if (errCode == 1000) {
                    SSPSDK.getInstance().getListener().onLogout(1000);
                } else {
                    SSPSDK.getInstance().getListener().onLogout(1001);
                }
            }

            @Override
            public void onRealName(int code) {
                // Completing real-name verification reports the user's age as the anti-addiction
                // result. Phone binding below is what reports onRealName.
                SSPSDK.getInstance().getListener().onAntiAddiction(SSCenter.getInstance().getUserAge());
            }

            @Override
            public void onBandPhone(int code) {
                SSPSDK.getInstance().getListener().onRealName(code);
            }

            @Override
            public void onExit() {
                SSPSDK.getInstance().getListener().onExit(1000);
            }
        });
    }

    @Override
    public void login(IUser.LoginCallBack callBack) {
        super.login(callBack);
        SSCenter.getInstance().login();
    }

    @Override
    public void realNameRegister() {
        SSCenter.getInstance().bindPhone();
    }

    @Override
    public void switchLogin() {
        // Switching and logging out both call SSCenter's logout.
        SSCenter.getInstance().logout();
    }

    @Override
    public void logout() {
        SSCenter.getInstance().logout();
    }

    @Override
    public void queryAntiAddiction() {
        SSPSDK.getInstance().getListener().onAntiAddiction(SSCenter.getInstance().getUserAge());
    }

    @Override
    public void submitLoadingResult(int errCode, String msg) {
        SSCenter.getInstance().gameInitReport(errCode, msg);
    }

    @Override
    public void submitExtraData(RoleInfo role){
        // Only these six fields reach SSCenter. Any other data in RoleInfo is not passed on.
        RoleBean roleBean = new RoleBean();
        roleBean.setDataType(role.getDataType());
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        roleBean.setServerId(role.getServerId());
        roleBean.setServerName(role.getServerName());
        roleBean.setRoleLevel(role.getRoleLevel());
        SSCenter.getInstance().setRoleBean(roleBean);
    }

    @Override
    public void showAccountCenter(String ext) {
        // ext is passed as the URL to open in the floating window.
        Floating.getInstance().openFloatByUrl(ext);
    }

    @Override
    public void exit() {
        SSCenter.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String method) {
        // For example, "switch" gives true, while "switchLogin" and "pay" give false.
        return Arrays.asList(supportedMethods).contains(method);
    }

}
