/*
 * Drop-down popup with two rows, each a RelativeLayout holding an icon and a label, anchored under
 * a view at the width the caller passes. It sets up no listeners itself. Callers reach the rows,
 * icons and labels through the public fields to handle taps and change their look.
 */
package com.mc.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;

public class ConsultTypePopupWindow extends PopupWindow {

    /**
     * Filled from the inflated layout in the constructor; findViewById gives null for any id the
     * layout lacks.
     */
    public RelativeLayout rlSupervise, rlConsultation;
    public ImageView ivSupervise, ivConsultation;
    public TextView tvSupervise, tvConsultation;

    @SuppressWarnings("deprecation")
    public ConsultTypePopupWindow(Context context, int width) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.consult_type_popupwindow, null);
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // A background is set so outside taps and the back key can dismiss the popup on older
        // platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        rlSupervise = (RelativeLayout) view.findViewById(R.id.rl_supervise);
        rlConsultation = (RelativeLayout) view.findViewById(R.id.rl_consultation);
        tvSupervise = (TextView) view.findViewById(R.id.tv_supervise);
        tvConsultation = (TextView) view.findViewById(R.id.tv_consultation);
        ivSupervise = (ImageView) view.findViewById(R.id.iv_supervise);
        ivConsultation = (ImageView) view.findViewById(R.id.iv_consultation);
    }

    public void showPopupWindow(View parent) {
        this.showAsDropDown(parent);
    }

    public void dismissPopupWindow() {
        this.dismiss();
    }
}
