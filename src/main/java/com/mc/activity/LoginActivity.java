/*
 * Login screen that lets the user pick a resident or government account, restores saved
 * credentials from the "IdInfo" preferences, validates the input and posts it to the login
 * endpoint. onCreate binds the views, registers this activity as the single click listener and
 * then calls init, which writes into the views found earlier. The chosen account type is kept in
 * isorganization and sent with the request. On a successful response the parsed user goes into
 * StaticMember.user, the preferences are rewritten and MainActivity replaces this screen.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.User;
import com.mc.fengzhong.R;
import com.mc.myview.RoundImageView;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Account type codes local to this screen and sent to the server; init translates the
	 * StaticMember codes read from preferences into these.
	 */
	private static final int RESIDENT = 2;
	private static final int GOVERMENT = 1;
	private TextView tvResident, tvGoverment, tvRegister, tvFind;
	private RoundImageView ivHead;
	private RelativeLayout rlRemember;
	private ImageView ivRemember;
	private EditText etName, etPwd;
	private Button btnLogin;
	private Context context;
	private boolean isRemember;
	/**
	 * Static handle to the live login screen; onDestroy clears it only while it still points to
	 * this instance, so a newer screen's reference is kept.
	 */
	public static Activity instance;
	/**
	 * Starts as resident until init or a tab click changes it.
	 */
	private int isorganization = RESIDENT;
	private SharedPreferences preferences;
	private String username = "", password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		context = this;
		instance = this;
		findView();
		listener();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void findView() {
		tvResident = (TextView) findViewById(R.id.tv_resident);
		tvGoverment = (TextView) findViewById(R.id.tv_goverment);

		tvRegister = (TextView) findViewById(R.id.tv_register_fast);
		tvFind = (TextView) findViewById(R.id.tv_find_pwd);

		ivHead = (RoundImageView) findViewById(R.id.iv_head);

		etName = (EditText) findViewById(R.id.et_name);
		etPwd = (EditText) findViewById(R.id.et_pwd);

		rlRemember = (RelativeLayout) findViewById(R.id.rl_is_remember);
		ivRemember = (ImageView) findViewById(R.id.iv_is_selected);

		btnLogin = (Button) findViewById(R.id.btn_login);
	}

	private void listener() {
		tvResident.setOnClickListener(this);
		tvGoverment.setOnClickListener(this);

		tvRegister.setOnClickListener(this);
		tvFind.setOnClickListener(this);

		rlRemember.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	/**
	 * One dispatcher for every view registered in listener; the intent is created up front but
	 * only the register and find-password branches use it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The two tabs act as a toggle: the chosen tab gets the highlight drawable and white text,
		// and the other is cleared to transparent with orange text. Resident shows the register
		// link, government hides it.
		case R.id.tv_resident:
			tvResident.setBackground(getResources().getDrawable(
					R.drawable.login_chosen));
			tvResident.setTextColor(getResources().getColor(R.color.white));
			tvGoverment.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tvGoverment.setTextColor(getResources().getColor(R.color.orange));
			tvRegister.setVisibility(View.VISIBLE);
			isorganization = RESIDENT;
			break;
		case R.id.tv_goverment:
			tvResident.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tvResident.setTextColor(getResources().getColor(R.color.orange));
			tvGoverment.setBackground(getResources().getDrawable(
					R.drawable.login_chosen));
			tvGoverment.setTextColor(getResources().getColor(R.color.white));
			tvRegister.setVisibility(View.GONE);
			isorganization = GOVERMENT;
			break;
		// Flips the remember flag and its checkbox image; the flag is only written to preferences
		// after a successful login.
		case R.id.rl_is_remember:
			if (isRemember) {
				ivRemember.setImageDrawable(getResources().getDrawable(
						R.drawable.login_unselected));
				isRemember = false;
			} else {
				ivRemember.setImageDrawable(getResources().getDrawable(
						R.drawable.login_selected));
				isRemember = true;
			}
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register_fast:
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_find_pwd:
			intent.setClass(context, FindPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void init() {
		tvFind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Reads back what the last successful login saved.
		preferences = getSharedPreferences("IdInfo", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		password = preferences.getString("password", password);
		isRemember = preferences.getBoolean("isRemember", false);
		isorganization = preferences.getInt("isOrganization", StaticMember.RESIDENT);

		// The saved code is a StaticMember value and is mapped to this class's code. Only the
		// government branch restyles the tabs, in the same way as the government tab click. A
		// value matching neither branch is left as the raw stored number.
		if (isorganization == StaticMember.RESIDENT) {
			isorganization = RESIDENT;
		} else if (isorganization == StaticMember.GOVERMENT) {
			isorganization = GOVERMENT;
			tvResident.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tvResident.setTextColor(getResources().getColor(R.color.orange));
			tvGoverment.setBackground(getResources().getDrawable(
					R.drawable.login_chosen));
			tvGoverment.setTextColor(getResources().getColor(R.color.white));
			tvRegister.setVisibility(View.GONE);
		}

		// A field stays empty when nothing was saved for it.
		if (username.length() != 0) {
			etName.setText(username);
		}

		if (password.length() != 0) {
			etPwd.setText(password);
		}

		if (isRemember) {
			ivRemember.setImageDrawable(getResources().getDrawable(
					R.drawable.login_selected));
		} else {
			ivRemember.setImageDrawable(getResources().getDrawable(
					R.drawable.login_unselected));
		}
	}

	/**
	 * Checks run in order: a blank username is rejected first, then any password shorter than 8
	 * characters. For example, "abc12345" has exactly 8 characters and passes.
	 */
	private void login() {
		username = etName.getText().toString();
		password = etPwd.getText().toString();

		if (username.length() == 0) {
			Toast.makeText(context, getString(R.string.login_hint_name),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 8) {
			Toast.makeText(context, getString(R.string.login_hint_pwd),
					Toast.LENGTH_SHORT).show();
		} else {
			// Disabled so repeated taps cannot start a second request; every path through onResult
			// enables it again.
			btnLogin.setEnabled(false);
			HttpRequest httpRequest = new HttpRequest(context,
					new HttpRequestCallback<String>() {

						@Override
						public void onResult(String result) {
							btnLogin.setEnabled(true);
							// A null result is reported as a network failure.
							if (result == null) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject json = new JSONObject(result);
									int status = json.getInt("status");
									// On success the Data field is parsed by Gson into a User and
									// kept in StaticMember.user, which MainActivity reads.
									if (status == StaticMember.SUCCESS) {
										Toast.makeText(context,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();

										String jsonStr = json.getString("Data");
										Gson gson = new GsonBuilder().create();
										Type userType = new TypeToken<User>() {
										}.getType();
										StaticMember.user = gson.fromJson(
												jsonStr, userType);

										// Saves the username, the account type reported by the
										// server and the remember flag. The password is stored
										// only when remember is on; otherwise it is overwritten so
										// that a later init leaves the field blank.
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("username",
												StaticMember.user.getUserName());
										editor.putInt("isOrganization",
												StaticMember.user
														.getIsOrganization());
										editor.putBoolean("isRemember",
												isRemember);
										if (isRemember) {
											editor.putString("password",
													password);
										} else {
											editor.putString("password", "");
										}
										editor.commit();

										Intent intent = new Intent(context,
												MainActivity.class);
										startActivity(intent);
										// Finishing removes the login screen, so pressing back on
										// the main screen does not return here.
										finish();
									} else {
										Toast.makeText(context,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									// Malformed JSON or a missing key shows the same failure
									// message as a null result.
									Toast.makeText(context,
											getString(R.string.http_failure),
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						}
					});

			// Keys and values are parallel lists in which index i of one pairs with index i of the
			// other, so the order of the add calls must match. Both lists are given to
			// NormalParamsUtil.addNormalParams before the post.
			List<String> key = new ArrayList<String>();
			key.add("username");
			key.add("password");
			key.add("isorganization");
			List<Object> value = new ArrayList<Object>();
			value.add(username);
			value.add(password);
			value.add(isorganization);
			NormalParamsUtil.addNormalParams(key, value);

			httpRequest.postForString(API.baseUrl + API.version + API.login,
					key, value, true);
		}
	}
}
