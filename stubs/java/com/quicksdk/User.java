package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the channel SDK's account service. No sign-in page exists: login reports the
 * account a run staged with signIn, or a cancel when none is staged; switchAccount reports an
 * account switch made on the channel's side.
 */
public class User {

    private static final User instance = new User();

    private UserInfo stagedAccount;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return instance;
    }

    /** Stand-in call: the account the next login reports, or null for none. */
    public void signIn(String uid, String token) {
        stagedAccount = uid == null ? null : new UserInfo(uid, token);
    }

    /** Stand-in call: the player switched to another account on the channel's side. */
    public void switchAccount(String uid, String token) {
        stagedAccount = new UserInfo(uid, token);
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(stagedAccount);
    }

    public void login(Activity activity) {
        if (stagedAccount != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(stagedAccount);
        } else {
            QuickSDK.getInstance().loginNotifier.onCancel();
        }
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        gameRoleInfo = roleInfo;
        createRole = isCreate;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
