package com.valvobex.psdk.plugin;

import com.valvobex.psdk.bean.RoleInfo;

public interface IUser extends IPlugin {
    
    /**
     * Plugin type number. PluginFactory maps it to the class name in the first attribute of a
     * plugin tag whose second attribute is this number.
     */
    int PLUGIN_TYPE = 0x01;

    interface LoginCallBack{
        void doLoginVerify(String data);
    }

    void agreedPrivacy(boolean isAgreed);

    void login(LoginCallBack callBack);

    void realNameRegister();

    void switchLogin();

    void logout();

    void queryAntiAddiction();

    void submitLoadingResult(int errCode, String msg);

    void submitExtraData(RoleInfo info);

    void showAccountCenter(String ext);

    void showFloatIcon(boolean isShow);

    void exit();
}
