/*
 * A real-name verification dialog that sends the name and ID number to UserAction.realName with
 * the current user's token. On success the returned age is stored on the user and saved via
 * DBHelper. The dialog then closes and the listener runs with the submit button as its view. A
 * later-verify button exists only when a listener is given.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证弹窗：提交成功后保存年龄并回调；没有回调时不能跳过或取消
 */
public class RealNameDialog extends BaseDialog {

    public RealNameDialog(final Context context, final View.OnClickListener listener) {
        // The BaseDialog flag follows whether a listener exists, so without a listener there is
        // neither a skip button nor that flag.
        super(context, listener != null);
        LinearLayout layout = column();
        addText(layout, "实名认证");
        final EditText name = addInput(layout, "请输入真实姓名", false);
        final EditText idCard = addInput(layout, "请输入身份证号", false);
        addButton(layout, "提交", new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final UserBean user = LoginController.getInstance().getCurrUser();
                UserAction.realName(context, user.getToken(), name.getText().toString(),
                        idCard.getText().toString(), new HttpListener() {
                            @Override
                            public void onResponse(JSONObject body) throws JSONException {
                                // getInt throws when age is absent or not a number, so nothing
                                // after it runs: no save, no dismiss and no callback.
                                user.setAge(body.getInt("age"));
                                DBHelper.getInstance().saveUser(user);
                                dismiss();
                                // The listener gets the submit button here and the later button on
                                // skip, and the view it receives is the only way it can tell the
                                // two cases apart.
                                if (listener != null) listener.onClick(v);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                SSToast.showToast(context, msg, false, true);
                            }
                        });
            }
        });
        if (listener != null) {
            addButton(layout, "稍后认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
        }
        setContentView(layout);
    }
}
