/*
 * A full-width bottom sheet with three text options, shown at the bottom of the parent's window
 * with the popwindow_anim_style animation. It attaches no listeners; callers set click handling on
 * the public TextViews.
 */
package com.mc.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mc.fengzhong.R;

public class PhotoPopupWindow extends PopupWindow {

    private Context context;
    public TextView tvTakePhoto, tvChoose, tvCancel;

    @SuppressWarnings("deprecation")
    public PhotoPopupWindow(Activity context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_popupwindow, null);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        // Background set so outside taps and the back key dismiss the popup on older platform
        // versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // The three views are looked up after the content view is set, so the public fields are
        // ready once construction returns.
        findView(view);
    }

    public void showPopupWindow(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        this.dismiss();
    }

    private void findView(View view) {
        tvTakePhoto = (TextView) view.findViewById(R.id.tv_takephoto);
        tvChoose = (TextView) view.findViewById(R.id.tv_choose);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
    }
}
