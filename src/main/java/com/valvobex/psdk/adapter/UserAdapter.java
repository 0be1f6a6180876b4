/*
 * Partial IUser for plugins. login only stores the callback for later use, privacy consent is
 * persisted to preferences, and the float icon is shown or hidden through Floating.
 */
package com.valvobex.psdk.adapter;

import com.valvobex.center.controller.Floating;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.utils.SDKUtils;

/**
 * Base of the user plugins: keeps the login callback and does the calls every plugin shares.
 */
public abstract class UserAdapter implements IUser {

    protected IUser.LoginCallBack loginCallBack;

    @Override
    public void login(IUser.LoginCallBack callBack) {
        // A subclass that overrides login must call super, or loginCallBack stays null.
        loginCallBack = callBack;
    }

    @Override
    public void agreedPrivacy(boolean isAgreed) {
        // Stored under isAgreedPrivacy using the SDK's context, so SSPSDK.init must already have
        // run.
        SDKUtils.saveSP(SSPSDK.getInstance().getContext(), "isAgreedPrivacy", isAgreed);
    }

    @Override
    public void showFloatIcon(boolean isShow) {
        if (isShow) {
            Floating.getInstance().showFloat();
        } else {
            Floating.getInstance().hideFloat();
        }
    }
}
