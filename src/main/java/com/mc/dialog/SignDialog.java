/*
 * Displays a points-award popup built from sign_dialog and shown on construction. Callers fill
 * tvName and tvScore, handle ivClose, and attach show and dismiss listeners, which are forwarded
 * to the inner AlertDialog rather than to this outer one.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.fengzhong.R;

/**
 * 赠送积分活动的 对话框
 */
public class SignDialog extends AlertDialog{

	private AlertDialog dialog;
	private Window window;
	public TextView tvName,tvScore;
	public ImageView ivClose;
	
	public SignDialog(Context context) {
		super(context);
		
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.sign_dialog);
		ivClose = (ImageView) window.findViewById(R.id.iv_close);
		tvName = (TextView) window.findViewById(R.id.tv_activityname);
		tvScore = (TextView) window.findViewById(R.id.tv_score);
	}
	public void showDialog(){
		dialog.show();
	}
	public void dismissDialog(){
		dialog.dismiss();
	}
	public void setOnDialogShowListener(OnShowListener onShowListener){
		// Set after the constructor's own show(), so the first display never reaches this
		// listener; only a later show of a hidden dialog does.
		dialog.setOnShowListener(onShowListener);
	}
	public void setOnDialogDismissListener(OnDismissListener onDismissListener){
		dialog.setOnDismissListener(onDismissListener);
	}
}
