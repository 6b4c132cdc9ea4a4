/*
 * Shows an activity sign-up form in an inner AlertDialog that appears on construction and ignores
 * outside touches. The layout holds three numbered sets of views plus close and submit views.
 * findView() finds them all and exposes them publicly so the caller can configure each set for the
 * activity in question. After that, showDialog() and dismissDialog() only show or hide the inner
 * dialog.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;

/**
 * 活动报名的对话框
 */
public class SignUpDialog extends AlertDialog {
	private AlertDialog dialog;
	private Window window;	
	public ImageView ivClose;
	public EditText et1,et2,et3;
	public TextView tvSubmit,tv1,tv2,tv3;
	public View line1,line2,line3;
	public LinearLayout ll1,ll2,ll3;
	
	public SignUpDialog(Context context) {
		super(context);
		
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		// AlertDialog sets this flag while it is first shown if its content has no text input.
		// Clearing it here, after show(), lets the three EditTexts raise the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.signup_dialog);
		findView();
	}
	
	private void findView() {
		ivClose = (ImageView) window.findViewById(R.id.iv_close);
		et1 = (EditText) window.findViewById(R.id.et_dialog_1);
		et2 = (EditText) window.findViewById(R.id.et_dialog_2);
		et3 = (EditText) window.findViewById(R.id.et_dialog_3);
		tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
		
		tv1 = (TextView) window.findViewById(R.id.tv_dialog_1);
		tv2 = (TextView) window.findViewById(R.id.tv_dialog_2);
		tv3 = (TextView) window.findViewById(R.id.tv_dialog_3);
		
		line1 = window.findViewById(R.id.v_dialog_1);
		line2 = window.findViewById(R.id.v_dialog_2);
		line3 = window.findViewById(R.id.v_dialog_3);
		
		ll1 = (LinearLayout) window.findViewById(R.id.ll_1);
		ll2 = (LinearLayout) window.findViewById(R.id.ll_2);
		ll3 = (LinearLayout) window.findViewById(R.id.ll_3);
	}
	
	public void showDialog(){
		dialog.show();
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
