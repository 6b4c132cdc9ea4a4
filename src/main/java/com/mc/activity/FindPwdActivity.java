/*
 * Runs a two-step password reset: the user enters an account name and requests a verification code
 * with a GET, then submits that code with a new password typed twice by POST. getCode and confirm
 * share the name field, the haveGotCode flag and the second counter, so confirm sends nothing
 * until a code request has succeeded and rejects the form once the countdown has run out. A
 * background thread drives the resend countdown by posting messages to a Handler, which updates
 * the get-code button on the UI thread. The spinner dialog is shown before each request and
 * dismissed in every success and failure callback.
 */
package com.mc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageButton ibBack;
	private EditText etName;
	private EditText etCode;
	private TextView tvGetCode;
	private TextView tvConfirm;

	private ProgressDialog mpDialog;
	/**
	 * Countdown state: -1 before any code request, 1 to 60 while the resend timer runs, and 0 once
	 * it has finished, which confirm treats as an expired code.
	 */
	private int second = -1;
	private Handler handler;
	private AsyncHttpClient client;
	private Context context;

	private EditText etPwd;
	private EditText etPwdAgain;
	private String password;
	private String pwdAgain;

	/**
	 * Set only when a code request returns the success status, and never reset to false; confirm
	 * refuses to submit until it is set.
	 */
	private boolean haveGotCode = false;
	private String name = "";
	private String code = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_activity);

		client = new AsyncHttpClient();
		this.context = this;

		// findView must run first, because listener and init use the views it looks up.
		findView();
		listener();
		init();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		etName = (EditText) findViewById(R.id.et_name);
		etCode = (EditText) findViewById(R.id.et_code);
		tvGetCode = (TextView) findViewById(R.id.tv_getcode);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_pwd_again);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.tv_getcode:
			getCode();
			break;
		case R.id.tv_confirm:
			confirm();
			break;
		default:
			break;
		}
	}

	private void init() {
		tvTitle.setText(getString(R.string.find_pwd));
		mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在加载...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.setCanceledOnTouchOutside(false);
		// The Handler is built here on the main thread, so handleMessage runs on the UI thread
		// even though the countdown thread sends the messages. what 1 carries the remaining
		// seconds as obj, and what 2 ends the countdown and makes the button clickable again.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					tvGetCode.setText(getResources().getString(R.string.surplus)
							+ msg.obj
							+ getResources().getString(R.string.second));
				}
				if (msg.what == 2) {
					tvGetCode.setText(getResources().getString(
							R.string.get_again));
					tvGetCode.setClickable(true);
				}
			}
		};
	}

	private void getCode() {
		name = etName.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(context, getString(R.string.login_hint_name),
					Toast.LENGTH_SHORT).show();
		} else {
			mpDialog.show();
			List<String> key = new ArrayList<String>();
			key.add("username");
			List<Object> value = new ArrayList<Object>();
			value.add(name);
			// The name is URL-encoded into the query, and whatever NormalParamsUtil builds from
			// the key and value lists is appended after it.
			String url = API.IP + "/tools/1_0/Member/Getverif_V1.ashx?username="
					+ Uri.encode(name) + NormalParamsUtil.getNormalParams(key, value);
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					mpDialog.dismiss();
					// A success callback with no body is reported as a network failure rather than
					// parsed.
					if (response == null) {
						Toast.makeText(context,
								getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						String jsonStr = new String(response);
						System.out.println(jsonStr);
						JSONObject json = new JSONObject(jsonStr);
						int status = json.getInt("status");
						if (status == StaticMember.SUCCESS) {
							// 请求验证码成功
							haveGotCode = true;
							// While a countdown is running the button is unclickable, so a
							// repeated success returns here without starting a second timer
							// thread.
							if (!tvGetCode.isClickable()) {
								return;
							}
							tvGetCode.setClickable(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Starting at 60, each pass decrements first and then sends,
									// so the button shows 59 down to 1 in one-second steps. After
									// the pass that sends 1 the loop exits, message 2 restores the
									// button, and second becomes 0.
									second = 60;
									while (second > 1) {
										second--;
										Message msg = new Message();
										msg.what = 1;
										msg.obj = second;
										handler.sendMessage(msg);
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
									second = 0;
								}
							}).start();
						} else {
							// Any non-success status shows the server's msg text and starts no
							// countdown.
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context,
								getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable error) {
					mpDialog.dismiss();
					Toast.makeText(context, getString(R.string.http_failure),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void confirm() {
		name = etName.getText().toString();
		code = etCode.getText().toString();
		password = etPwd.getText().toString();
		pwdAgain = etPwdAgain.getText().toString();

		// Checks run in this order and stop at the first failure: name, a successful code request,
		// a non-empty code, both passwords at least 8 characters, the two matching, and the
		// countdown not yet at 0. For example, two matching 7-character passwords are still
		// rejected at the length check.
		if (name.length() == 0) {
			Toast.makeText(context, getString(R.string.login_hint_name),
					Toast.LENGTH_SHORT).show();
		} else if (!haveGotCode) {
			Toast.makeText(context, getString(R.string.get_code_hint),
					Toast.LENGTH_SHORT).show();
		} else if (code.length() == 0) {
			Toast.makeText(context, getString(R.string.hint_code),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 8) {
			Toast.makeText(context, getString(R.string.login_hint_pwd),
					Toast.LENGTH_SHORT).show();
		} else if (pwdAgain.length() < 8) {
			Toast.makeText(context, getString(R.string.hint_pwd_again),
					Toast.LENGTH_SHORT).show();
		} else if (!password.equals(pwdAgain)) {
			Toast.makeText(context,
					getString(R.string.password_different_error),
					Toast.LENGTH_SHORT).show();
		} else if (second == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.code_time_out),
					Toast.LENGTH_SHORT).show();
		} else {
			mpDialog.show();
			List<String> key = new ArrayList<String>();
			key.add("username");
			key.add("newpassword");
			key.add("verification");
			List<Object> value = new ArrayList<Object>();
			value.add(name);
			value.add(password);
			value.add(code);
			// The lists are handed to NormalParamsUtil before being copied pair by pair into
			// params, so whatever that call leaves in them is sent with the form.
			NormalParamsUtil.addNormalParams(key, value);
			RequestParams params = new RequestParams();
			// Keys and values are paired by index, so both lists must stay the same length and in
			// the same order.
			for (int i = 0; i < key.size(); i++) {
				params.put(key.get(i), value.get(i));
			}
			String url = API.baseUrl + API.version + API.findPwd;
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					mpDialog.dismiss();
					if (response == null) {
						Toast.makeText(context,
								getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						String jsonStr = new String(response);

						JSONObject json = new JSONObject(jsonStr);
						int status = json.getInt("status");
						// On success the server's msg is shown and the activity closes; otherwise
						// the msg is shown and the form stays open for another try.
						if (status == StaticMember.SUCCESS) {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context,
								getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable error) {
					mpDialog.dismiss();
					Toast.makeText(context, getString(R.string.http_failure),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
