/*
 * Binds a phone number to the signed-in account in two steps. getCode checks that the typed number
 * has 11 characters and asks the server for a verification code. On success it starts a background
 * countdown that posts ticks to handler, which relabels tvGetCode and keeps it from sending repeat
 * requests. confirm re-checks the number, then requires that a code was requested, that one was
 * typed and that the countdown has not run out. It then posts the user name, number and code, and
 * a success response shows the server's msg and closes the screen. The fields second and
 * haveGotCode carry the state between the two steps.
 */
package com.mc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class BindMobileActivity extends Activity implements View.OnClickListener{
	private Context context;
	
	private TextView  tvTitle, tvGetCode, tvConfirm;
	private ImageButton ibBack;
	private EditText etMobile, etCode;
	private ProgressDialog mpDialog;
	
	/**
	 * Countdown state: -1 before any code is requested, 59 down to 1 while the countdown runs, and
	 * 0 once it ends; confirm rejects the code only at 0.
	 */
	private int second = -1;
    /**
     * Set on a successful code request and never cleared, so after a countdown ends it is the
     * second == 0 check in confirm that blocks the old code.
     */
    private boolean haveGotCode = false;
	private String mobile = "", code = "";
	/**
	 * One client instance is reused for both the code request and the bind request.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile_activity);
		context = this;
		findView();
		listener();
		init();
	}
	
	private void findView(){
		tvTitle = (TextView)findViewById(R.id.title_bar_name);
		ibBack = (ImageButton)findViewById(R.id.title_bar_back);
		
		tvGetCode = (TextView)findViewById(R.id.tv_getcode);
		tvConfirm = (TextView)findViewById(R.id.tv_confirm);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etCode = (EditText) findViewById(R.id.et_code);
	}
	
	private void listener(){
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
	
	private void init(){
		tvTitle.setText(getString(R.string.bind_mobile));
		
		mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在加载...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.setCanceledOnTouchOutside(false);
		
		// what 1: countdown tick, what 2: countdown finished
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					tvGetCode.setText(getResources().getString(
							R.string.surplus)+ msg.obj + getResources().getString(R.string.second));
				}
				if (msg.what == 2) {
					tvGetCode.setText(getResources().getString(
							R.string.get_again));
					// Re-enabling the button is what lets a later getCode start a new countdown,
					// since a success while it is disabled returns early.
					tvGetCode.setClickable(true);
				}
			}
		};
	}
	
	private void getCode(){
		mobile = etMobile.getText().toString();
		// An empty field and a wrong length get different hints; only exactly 11 characters go on
		// to the request.
		if (mobile.length() == 0) {
			Toast.makeText(context, getString(R.string.phone_number_hint), Toast.LENGTH_SHORT).show();
		} else if (mobile.length() != 11) {
			Toast.makeText(context, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
		} else {
			mpDialog.show();
			List<String> key = new ArrayList<String>();
			key.add("username");
			
			List<Object> value = new ArrayList<Object>();
			value.add(mobile);
			
			// The number is written into the query string itself and also passed in the key/value
			// lists to NormalParamsUtil.getNormalParams, whose result is appended after it.
			client.get(API.baseUrl + API.version + API.getVerif + "?"
					+ "username=" + mobile + NormalParamsUtil.getNormalParams(key, value), new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							mpDialog.dismiss();
							if (response != null) {
								try {
									String jsonStr = new String(response);
									System.out.println(jsonStr);
									JSONObject json = new JSONObject(jsonStr);
									int status = json.getInt("status");
									if (status == StaticMember.SUCCESS) {
										// Marked before the clickable check, so a repeat success
										// still counts as having a code.
										haveGotCode = true;
										// An unclickable button means a countdown is already
										// running; returning here keeps a second countdown thread
										// from starting.
										if (!tvGetCode.isClickable()) {
											return;
										}
										tvGetCode.setClickable(false);
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Starts at 60 and decrements before each tick, so
												// the label shows 59, 58 ... 1 about a second apart;
												// the loop stops once second reaches 1 or the
												// activity is finishing.
												second = 60;
												while (second > 1 && !isFinishing()) {
													second = second - 1;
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
												// After the loop, message 2 re-enables the button,
												// and second is set to 0 so that confirm reports the
												// code as timed out.
												Message msg = new Message();
												msg.what = 2;
												handler.sendMessage(msg);
												second = 0;
											}
										}).start();
									} else {
										Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT)
											.show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody, Throwable error) {
							mpDialog.dismiss();
							Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	private void confirm(){
		mobile = etMobile.getText().toString();
		code = etCode.getText().toString();
		// Checks run in this order and the first one that fails shows its hint: number present, 11
		// characters, a code was requested, a code was typed, countdown not expired.
		if (mobile.length() == 0) {
			Toast.makeText(context, getString(R.string.login_hint_name), Toast.LENGTH_SHORT).show();
		} else if (mobile.length() != 11) {
			Toast.makeText(context, getString(R.string.phone_error), Toast.LENGTH_SHORT)
					.show();
		} else if (!haveGotCode) {
			Toast.makeText(context, getString(R.string.get_code_hint), Toast.LENGTH_SHORT)
					.show();
		} else if (code.length() == 0) {
			Toast.makeText(context, getString(R.string.hint_code), Toast.LENGTH_SHORT).show();
		} else if (second == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.code_time_out), Toast.LENGTH_SHORT).show();
		} else {
			mpDialog.show();
			List<String> key = new ArrayList<String>();
			key.add("username");
			key.add("type");
			key.add("phonenumber");
			key.add("verification");
			
			List<Object> value = new ArrayList<Object>();
			value.add(StaticMember.user.getUserName());
			value.add(1);
			value.add(mobile);
			value.add(code);
			// Extra common pairs are added to the same lists here, and the loop below copies them
			// by index, so key and value must keep the same length and order.
			NormalParamsUtil.addNormalParams(key, value);
			RequestParams params = new RequestParams();
			for (int i = 0; i < key.size(); i++) {
				params.put(key.get(i), value.get(i));
			}
			
			client.post(API.baseUrl + API.version + API.bind, params, 
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							mpDialog.dismiss();
							if (response != null) {
								try {
									String jsonStr = new String(response);
									System.out.println(jsonStr);
									JSONObject json = new JSONObject(jsonStr);
									int status = json.getInt("status");
									// Both outcomes show the server's msg text, but only success
									// closes the screen; a response without msg throws
									// JSONException and gets the generic failure toast.
									if (status == StaticMember.SUCCESS) {
										Toast.makeText(context, json.getString("msg"),
												Toast.LENGTH_SHORT).show();
										finish();
									}else{
										Toast.makeText(context, json.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT)
											.show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody, Throwable error) {
							mpDialog.dismiss();
							Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
