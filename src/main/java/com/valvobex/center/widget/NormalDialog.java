/*
 * A two-button confirm dialog built in code, with a tips line above a row holding a left and a
 * right button. Both buttons are wrapped so the dialog is dismissed before the caller's listener
 * runs. configPwd can later insert the current user's account and password under the tips.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.LoginController;

/**
 * 双按钮弹窗：每个按钮先关闭弹窗再回调
 */
public class NormalDialog extends BaseDialog {
    private LinearLayout mLayout;
    private TextView mPwdView;

    public NormalDialog(Context context, String tips, String leftText, View.OnClickListener leftListener,
                        String rightText, View.OnClickListener rightListener) {
        super(context, true);
        mLayout = column();
        addText(mLayout, tips);
        LinearLayout row = addRow(mLayout);
        addButton(row, leftText, dismissThen(leftListener));
        addButton(row, rightText, dismissThen(rightListener));
        setContentView(mLayout);
    }

    /**
     * A null listener is allowed; the button then only dismisses the dialog.
     */
    private View.OnClickListener dismissThen(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onClick(v);
            }
        };
    }

    /**
     * 显示当前账号和密码（一键注册的密码只在此处展示一次）
     */
    public void configPwd(boolean show) {
        // Later calls are ignored once the view exists, so the line is added at most once; passing
        // false does nothing and never removes it.
        if (!show || mPwdView != null) return;
        UserBean user = LoginController.getInstance().getCurrUser();
        mPwdView = new TextView(mContext);
        mPwdView.setText("账号：" + user.getUName() + "\n密码：" + user.getPwd());
        // Index 1 places the line right after the tips text and above the button row.
        mLayout.addView(mPwdView, 1);
    }
}
