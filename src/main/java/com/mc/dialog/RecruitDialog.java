/*
 * Shows a recruitment application form in an inner AlertDialog that appears on construction and is
 * then controlled by showDialog() and dismissDialog(). Callers use the public fields to read the
 * entered text and to handle the close, photo and submit views.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.fengzhong.R;

/**
 * 申请招募的对话框
 */
public class RecruitDialog extends AlertDialog {
	private AlertDialog dialog;
	private Window window;
	public ImageView ivClose,ivPhoto;
	public EditText etName,etCommunity,etId,etTel;
	public TextView tvSubmit;
	
	public RecruitDialog(Context context) {
		super(context);
		
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		// AlertDialog sets this flag when its content has no text input, which keeps the soft
		// keyboard away; clearing it after show() lets the EditTexts open the keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.recruit_dialog);
		findView();
	}
	
	private void findView() {
		ivClose = (ImageView) window.findViewById(R.id.iv_close);
		etName = (EditText) window.findViewById(R.id.et_name);
		etCommunity = (EditText) window.findViewById(R.id.et_community);
		etId = (EditText) window.findViewById(R.id.et_id);
		etTel = (EditText) window.findViewById(R.id.et_tel);
		ivPhoto = (ImageView) window.findViewById(R.id.iv_photo);
		tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
	}
	
	public void showDialog(){
		dialog.show();
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
