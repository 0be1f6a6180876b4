/*
 * Builds the account-and-password login dialog in code from BaseDialog helpers: a title, two
 * inputs and a stack of buttons. Login sends the typed values through UserAction.login. On success
 * the dialog closes before LoginController receives the response body; on failure the server
 * message is toasted and the dialog stays open. Guest login and one-key registration hand this
 * dialog itself to their controllers. The optional back button swaps the dialog for the account
 * list.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.ThirdLoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录弹窗，另有游客登录（开启时）和一键注册
 */
public class MainLoginDialog extends BaseDialog {

    public MainLoginDialog(final Context context, boolean showBack, boolean fillLastUser) {
        super(context, false);
        LinearLayout layout = column();
        addText(layout, "账号登录");
        final EditText account = addInput(layout, "请输入账号", false);
        final EditText password = addInput(layout, "请输入密码", true);
        // Only the account name is prefilled and the password box is always left empty; nothing is
        // filled when DBHelper has no last user.
        if (fillLastUser) {
            UserBean lastUser = DBHelper.getInstance().getLastLoginUser();
            if (lastUser != null) account.setText(lastUser.getUName());
        }
        addButton(layout, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so edits made after the dialog opened are
                // what gets sent; no check for empty input is made here.
                UserAction.login(context, account.getText().toString(), password.getText().toString(), new HttpListener() {
                    @Override
                    public void onResponse(JSONObject body) throws JSONException {
                        // Dismisses before loginSuccess, which needs the context cast to Activity,
                        // so the dialog must be built with an Activity for login to work.
                        dismiss();
                        LoginController.getInstance().loginSuccess((Activity) context, body);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        SSToast.showToast(context, msg, false, true);
                    }
                });
            }
        });
        // The guest button exists only if visitor mode is on when the dialog is built; changing
        // the setting later does not alter an open dialog.
        if (SSCenter.getInstance().isVisitorOn()) {
            addButton(layout, "游客登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginController.getInstance().guestLogin(context, MainLoginDialog.this);
                }
            });
        }
        addButton(layout, "一键注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdLoginController.loginByOneKey((Activity) context, MainLoginDialog.this);
            }
        });
        // Back closes this dialog and then opens a fresh AccountsDialog, so the two never show
        // together.
        if (showBack) {
            addButton(layout, "返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    new AccountsDialog((Activity) context).show();
                }
            });
        }
        setContentView(layout);
    }
}
