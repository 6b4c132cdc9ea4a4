/*
 * Shows a single text message with a close icon in an inner AlertDialog that appears on
 * construction and ignores outside touches. Callers set tvTip, handle ivClose, and can register a
 * dismiss listener on the inner dialog.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.fengzhong.R;

/**
 * 一段文字的提示的对话框
 */
public class WordTipDialog extends AlertDialog {
	private AlertDialog dialog;
	private Window window;
	public TextView tvTip;
	public ImageView ivClose;
	
	public WordTipDialog(Context context) {
		super(context);
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.word_tip_dialog);
		ivClose = (ImageView) window.findViewById(R.id.iv_close);
		tvTip = (TextView) window.findViewById(R.id.tv_tip);
	}
	
	public void setOnDialogDismissListener(OnDismissListener listener){
		// The listener goes to the inner dialog, so it fires for dismissDialog() and for any other
		// dismissal of that dialog.
		dialog.setOnDismissListener(listener);
	}
	
	public void showDialog(){
		dialog.show();
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
