/*
 * Lists each account stored on the device as a button, newest login first, and signs in again with
 * the stored token. A last button switches to the full login dialog.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号弹窗：选择已登录过的账号，或使用其他账号
 */
public class AccountsDialog extends BaseDialog {

    public AccountsDialog(final Activity activity) {
        // Not cancelable, so the back key cannot close it; only a successful login or the last
        // button does.
        super(activity, false);
        LinearLayout layout = column();
        addText(layout, "选择账号");
        // With no stored accounts, only the button for another account appears.
        for (final UserBean user : DBHelper.getInstance().getUsers()) {
            addButton(layout, user.getUName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On failure the toast shows and the dialog stays open, so the player can pick
                    // again.
                    UserAction.token(activity, user.getToken(), new HttpListener() {
                        @Override
                        public void onResponse(JSONObject body) throws JSONException {
                            dismiss();
                            LoginController.getInstance().loginSuccess(activity, body);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SSToast.showToast(activity, msg, false, true);
                        }
                    });
                }
            });
        }
        addButton(layout, "其他账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first so the login dialog is not stacked on top of this list.
                dismiss();
                new MainLoginDialog(activity, true, false).show();
            }
        });
        setContentView(layout);
    }
}
