/*
 * Lets the signed-in user change their password. confirm reads the old, new and repeated passwords
 * and stops at the first failed check with a toast. Otherwise it posts the user's ID and both
 * passwords through HttpRequest to the change-password endpoint. The callback parses the JSON
 * status: success goes to tipDialog, while a null result, any other status or unparsable JSON
 * shows the generic failure toast.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.dialog.WordTipDialog;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 修改密码界面
 */
public class ChangePasswordActivity extends Activity {
	private Context context;
	
	private TextView tvTitle, tvConfirm;
	private ImageButton ibBack;
	private EditText etOld, etNew, etAgain;
	private WordTipDialog tipDialog;
	
	private String oldPwd = "", newPwd = "", newPwdAgain = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_activity);
		context = this;
		findView();
		listener();
		init();
	}
	
	private void findView(){
		tvTitle = (TextView)findViewById(R.id.title_bar_name);
		tvConfirm = (TextView)findViewById(R.id.tv_confirm);
		ibBack = (ImageButton)findViewById(R.id.title_bar_back);
		
		etOld = (EditText)findViewById(R.id.et_pwd_old);
		etNew = (EditText)findViewById(R.id.et_pwd_new);
		etAgain = (EditText)findViewById(R.id.et_pwd_again);
	}
	
	private void listener(){
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}
	
	private void init(){
		tvTitle.setText(getString(R.string.change_password));
	}
	
	private void confirm(){
		oldPwd = etOld.getText().toString();
		newPwd = etNew.getText().toString();
		newPwdAgain = etAgain.getText().toString();
		// Each field needs at least 8 characters, checked in the order old, new, repeat; for
		// example, a 7-character old password stops here even if the new ones match.
		if (oldPwd.length() < 8) {
			Toast.makeText(context, getString(R.string.changepwd_hint_old), Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() < 8) {
			Toast.makeText(context, getString(R.string.changepwd_hint_new), Toast.LENGTH_SHORT).show();
		} else if (newPwdAgain.length() < 8) {
			Toast.makeText(context, getString(R.string.changepwd_hint_again), Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(newPwdAgain)){
			Toast.makeText(context, getString(R.string.password_different_error), Toast.LENGTH_SHORT).show();
		}else {
			
			// The callback is attached before the parameters are assembled, and it handles
			// whatever result postForString below delivers.
			HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

				@Override
				public void onResult(String result) {
					if (result == null) {
						Toast.makeText(context,
								getString(R.string.http_failure), Toast.LENGTH_SHORT)
								.show();
					} else {
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							if (status == StaticMember.SUCCESS) {
								tipDialog();
							} else {
								Toast.makeText(context,
										getString(R.string.http_failure), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							Toast.makeText(context,
									getString(R.string.http_failure), Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}
				}
			});
			
			List<String> key = new ArrayList<String>();
			key.add("username");
			key.add("oldpassword");
			key.add("newpassword");
			
			List<Object> value = new ArrayList<Object>();
			value.add(StaticMember.user.getID());
			value.add(oldPwd);
			value.add(newPwd);
			// Common parameters are appended to the same key and value lists, and both lists are
			// handed to postForString together.
			NormalParamsUtil.addNormalParams(key, value);
			
			httpRequest.postForString(API.baseUrl + API.version + API.changePwd, key, value, true);
		}
	}
	
	/**
	 * Builds the dialog with the success text on the first call and only shows the cached dialog
	 * on later calls. Its close icon dismisses it, and the dismiss listener then finishes the
	 * activity, so the screen closes whenever the dialog goes away.
	 */
	private void tipDialog(){
		if (tipDialog == null) {
			tipDialog = new WordTipDialog(context);
			tipDialog.tvTip.setText(getString(R.string.change_success));
			tipDialog.ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismissDialog();
				}
			});
			tipDialog
					.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
		} else {
			tipDialog.showDialog();
		}
	}
}
