/*
 * Every user-centre dialog is built on this class. The constructor puts up a ProgressBar until the
 * subclass calls setContentView with a layout made from column, addRow, addText, addInput and
 * addButton. show and dismiss add the dialog to LoginController's dialog list and remove it again,
 * so the controller can find every open dialog.
 */
package com.valvobex.center.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvobex.center.controller.LoginController;
import com.valvobex.utils.SDKUtils;

/**
 * Base of the user centre's dialogs: no title, a loading ProgressBar until a subclass sets its
 * content, and a place in LoginController's list while it shows.
 */
public class BaseDialog extends Dialog {
    /**
     * Kept so that the helpers can build views with the same Context the dialog was made with.
     */
    protected Context mContext;

    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        mContext = context;
        // Must be called before the first setContentView, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        // Placeholder content. Each subclass replaces it by calling setContentView again.
        setContentView(new ProgressBar(context));
    }

    /**
     * 纵向内容区
     */
    protected LinearLayout column() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp, turned into pixels for this screen's density.
        int padding = SDKUtils.dip2px(mContext, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    /**
     * 横向按钮行
     */
    protected LinearLayout addRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is added to the parent now, so buttons put in later appear in it.
        parent.addView(row);
        return row;
    }

    protected TextView addText(LinearLayout parent, String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(15);
        parent.addView(tv);
        return tv;
    }

    protected EditText addInput(LinearLayout parent, String hint, boolean password) {
        EditText et = new EditText(mContext);
        et.setHint(hint);
        et.setSingleLine(true);
        if (password) {
            // Masks the text. Without the password flag the field takes plain single-line text.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        parent.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return et;
    }

    protected Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(listener);
        // In a horizontal row each button gets width 0 and weight 1, so they share the row
        // equally: two buttons get half each. In a column each button fills the width, with weight
        // 0.
        boolean inRow = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(button, new LinearLayout.LayoutParams(inRow ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, inRow ? 1 : 0));
        return button;
    }

    @Override
    public void show() {
        super.show();
        // Added only after super.show(), so the list holds dialogs that have reached show.
        LoginController.getInstance().getDialogs().add(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes this one entry. A dialog that was never shown is simply not found.
        LoginController.getInstance().getDialogs().remove(this);
    }

    /**
     * Dismisses without leaving LoginController's list, for the controller's own loop over it.
     */
    public void dismissNotRemove() {
        super.dismiss();
    }
}
