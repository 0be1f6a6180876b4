/*
 * A phone binding dialog: the player types a number, requests a code, types the code and binds.
 * Both requests go through UserAction with the fixed area code. The code request only toasts its
 * outcome. A successful bind writes the phone onto the current user, saves that user through
 * DBHelper and closes the dialog, and the caller's dismiss listener then fires.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

/**
 * 绑定手机弹窗：获取验证码后绑定，成功后保存手机号并关闭
 */
public class PhoneBindDialog extends BaseDialog {
    /**
     * Sent with both requests, and used as the fallback when the bind response has no areaCode.
     */
    private static final int AREA_CODE = 86;

    public PhoneBindDialog(final Context context, DialogInterface.OnDismissListener listener) {
        super(context, true);
        // Set as the dialog's dismiss listener, so it fires on every dismissal, not only after a
        // successful bind.
        setOnDismissListener(listener);
        LinearLayout layout = column();
        addText(layout, "绑定手机");
        final EditText phone = addInput(layout, "请输入手机号", false);
        addButton(layout, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is read again at bind time, so a number changed after requesting
                // a code is sent with the old code.
                UserAction.sendCode(context, phone.getText().toString(), AREA_CODE, new HttpListener() {
                    @Override
                    public void onResponse(JSONObject body) {
                        SSToast.showToast(context, "验证码已发送", false, true);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        SSToast.showToast(context, msg, false, true);
                    }
                });
            }
        });
        final EditText code = addInput(layout, "请输入验证码", false);
        addButton(layout, "绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time; the object updated below is the user LoginController
                // currently holds.
                final UserBean user = LoginController.getInstance().getCurrUser();
                UserAction.bindPhone(context, user.getToken(), phone.getText().toString(), AREA_CODE,
                        code.getText().toString(), new HttpListener() {
                            @Override
                            public void onResponse(JSONObject body) {
                                // Stored as area code, plus sign, then number: areaCode 86 with
                                // phone 12345 gives "86+12345".
                                user.setPhone(body.optInt("areaCode", AREA_CODE) + "+" + body.optString("phone"));
                                DBHelper.getInstance().saveUser(user);
                                // Dismissing after the save means the caller's listener already
                                // sees the stored phone.
                                dismiss();
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                SSToast.showToast(context, msg, false, true);
                            }
                        });
            }
        });
        setContentView(layout);
    }
}
