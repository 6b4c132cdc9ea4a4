/*
 * Wraps a DatePicker and cancel and confirm buttons in an inner AlertDialog that appears as soon
 * as it is constructed. Callers read dPicker, attach click handlers to the buttons, and use
 * dialogShow() and dialogDismiss() on the inner dialog.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.mc.fengzhong.R;

public class DatePickerDialog extends AlertDialog {
	
	private AlertDialog dialog;
	private Window window;
	public DatePicker dPicker;
	public Button btnCancel,btnConfirm;
	
	public DatePickerDialog(Context context) {
		super(context);
		
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.date_dialog);
		dPicker = (DatePicker) window.findViewById(R.id.datepicker);
		btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
	}
	
	public void dialogShow(){
		dialog.show();
	}
	
	public void dialogDismiss(){
		dialog.dismiss();
	}
}
