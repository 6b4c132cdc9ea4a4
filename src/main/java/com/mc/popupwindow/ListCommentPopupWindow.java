/*
 * A full-width comment bar pinned to the bottom of the screen, with a text field and a send button
 * exposed for callers to read and wire up. Showing it also asks for the soft keyboard. Dismissing
 * it sets the hosting activity's window to keep the keyboard hidden.
 */
package com.mc.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mc.fengzhong.R;

public class ListCommentPopupWindow extends PopupWindow {

    public EditText etComment;
    public Button btnSend;
    /**
     * Must be an Activity: the dismiss listener casts it to reach the window, and any other
     * Context throws ClassCastException there.
     */
    private Context context;

    @SuppressWarnings("deprecation")
    public ListCommentPopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_comment_popupwindow, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // ADJUST_RESIZE makes the keyboard resize the popup's window rather than cover the bar.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.update();

        etComment = (EditText) view.findViewById(R.id.et_comment);
        btnSend = (Button) view.findViewById(R.id.btn_send);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etComment, 0);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                ((Activity) ListCommentPopupWindow.this.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    public void showPopupWindow(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The keyboard is requested again here, after the popup is on screen and the field can
        // take focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etComment, 0);
    }
}
