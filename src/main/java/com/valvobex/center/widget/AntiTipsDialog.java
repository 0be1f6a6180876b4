/*
 * A dialog with a message and one button, built on BaseDialog's layout helpers.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 提示弹窗：提示文字和一个按钮，点击后关闭再回调；返回键不能关闭
 */
public class AntiTipsDialog extends BaseDialog {

    public AntiTipsDialog(Context context, String tips, String buttonText, final View.OnClickListener listener) {
        super(context, false);
        LinearLayout layout = column();
        addText(layout, tips);
        addButton(layout, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before calling the listener, so a dialog the listener opens is not hidden
                // by this one. A null listener only closes it.
                dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        setContentView(layout);
    }
}
