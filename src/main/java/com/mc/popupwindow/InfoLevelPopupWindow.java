/*
 * Popup listing four level rows; the caller attaches the click listeners to the public row fields
 * and decides which check mark is shown. The width comes from the caller and the height wraps the
 * content. It is focusable and touchable outside with a background set, so a touch outside or the
 * back key dismisses it.
 */
package com.mc.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mc.fengzhong.R;

/**
 * The four information levels (red, orange, blue, green) as rows ll1..ll4, each with a check mark
 * iv1..iv4 that the caller shows for the chosen row.
 */
public class InfoLevelPopupWindow extends PopupWindow {

    public LinearLayout ll1, ll2, ll3, ll4;
    public ImageView iv1, iv2, iv3, iv4;

    @SuppressWarnings("deprecation")
    public InfoLevelPopupWindow(Context context, int width) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.information_level_popupwindow, null);
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // An empty BitmapDrawable background is what lets an outside touch or the back key dismiss
        // the popup on older Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll3 = (LinearLayout) view.findViewById(R.id.ll3);
        ll4 = (LinearLayout) view.findViewById(R.id.ll4);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        iv4 = (ImageView) view.findViewById(R.id.iv4);
    }

    public void showPopupWindow(View parent) {
        // Opens directly below the anchor view, aligned to its left edge.
        this.showAsDropDown(parent);
    }

    public void dismissPopupWindow() {
        this.dismiss();
    }
}
