/*
 * Builds a confirmation popup from the call_dialog layout, shows it once on construction, and
 * later shows or dismisses it through the inner AlertDialog. findView() looks up the public views
 * so callers can set texts and click handlers. Unlike most sibling dialogs, a touch outside
 * cancels it.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;

public class ConfirmDialog extends AlertDialog{
	public Window window;
	public AlertDialog dialog;
	public TextView tvTel,tvCancel,tvConfirm;
	public LinearLayout llCancel,llConfirm;
	
	public ConfirmDialog(Context context) {
		super(context);
		create(context);
	}
	
	protected void create(Context contenxt){
		dialog = new AlertDialog.Builder(contenxt).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.call_dialog);
		findView();
	}
	public void dialogShow(){
		dialog.show();
	}
	
	/**
	 * Protected so a subclass can look up more views; it runs inside create(), after the layout is
	 * set.
	 */
	protected void findView(){
		tvTel = (TextView) window.findViewById(R.id.tv_calldialog_tel);
		tvCancel = (TextView) window.findViewById(R.id.tv_calldialog_cancel);
		tvConfirm = (TextView) window.findViewById(R.id.tv_calldialog_confirm);
		llCancel = (LinearLayout) window.findViewById(R.id.ll_calldialog_cancel);
		llConfirm = (LinearLayout) window.findViewById(R.id.ll_calldialog_confirm);
	}
	public void dismissDialog(){
		dialog.dismiss();
	}

}
