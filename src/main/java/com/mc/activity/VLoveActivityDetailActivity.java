/*
 * Shows the detail of one activity, fetched by the "id" intent extra, and lets the user sign up
 * for it. onCreate binds the views and click listeners, then init reads the extras, sets the title
 * and calls getData, whose callback fills the screen from the parsed response. The sign-up button
 * opens a form dialog whose submit listener validates the input into the name, idcard and tel
 * fields before signUp posts them. A successful post closes the form and opens a tip dialog, and
 * closing that tip greys out and disables the sign-up button.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.ListActivity;
import com.mc.dialog.SignUpDialog;
import com.mc.dialog.WordTipDialog;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VLoveActivityDetailActivity extends Activity implements View.OnClickListener{
	private Context context;
	
	private WordTipDialog tipDialog;
	private SignUpDialog dialog;
	
	private TextView tvTitleBar;
	private ImageButton ibBack;
	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvSignUp;
	private ImageView ivPic;
	private WebView wvContent;
	
	private int id;		//列表中需要的id
	/**
	 * Detail parsed in getData's callback; it stays null until that response has been handled.
	 */
	private ListActivity activity;
	/**
	 * name, idcard and tel hold the form text as last read by the submit listener; signUp reads
	 * them when it builds its request.
	 */
	private String name = "";
	private String idcard = "";
	private String tel = "";
	/**
	 * Set from the intent's "type" extra, which defaults to 0; 0 selects the my-sign-up title and
	 * hides the sign-up button, and the other cases match StaticMember's categories.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_detail_activity);
		context = this;
		
		findView();
		listener();
		init();
	}

	private void findView() {
		tvTitleBar = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSignUp = (TextView) findViewById(R.id.tv_submit);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
		wvContent = (WebView) findViewById(R.id.wv_content);
	}
	
	private void listener() {
		ibBack.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.tv_submit:
			dialog();
			break;
		}
	}
	
	private void init() {
		Intent intent = getIntent();
		this.id = intent.getIntExtra("id", 0);
		this.type = intent.getIntExtra("type", 0);
		
		// A type matching no case leaves the title bar text untouched, but the detail is still
		// loaded.
		switch (type) {
		case StaticMember.OLD:
			this.tvTitleBar.setText(getString(R.string.old_people));
			break;
		case StaticMember.GUARD:
			this.tvTitleBar.setText(getString(R.string.little_guard));
			break;
		case StaticMember.YOUNG:
			this.tvTitleBar.setText(getString(R.string.young_people));
			break;
		case 0:
			this.tvTitleBar.setText(getString(R.string.my_sign_up));
			this.tvSignUp.setVisibility(View.GONE);
			break;
		}
		
		getData();
	}

	private void getData() {
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// A null result counts as a network failure, and the screen keeps its empty views.
				if (result == null) {
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json  = new JSONObject(result);
						int status = json.getInt("status");
						if (status == StaticMember.SUCCESS) {
							// "Data" holds a single JSON object, which Gson maps directly onto one
							// ListActivity.
							String jsonStr = json.getString("Data");
							Gson gson = new GsonBuilder().create();
							Type type = new TypeToken<ListActivity>(){}.getType();
							activity = gson.fromJson(jsonStr, type);
							
							// An empty image path hides the picture; any other path is relative
							// and gets API.IP prefixed.
							if (activity.getImgUrl().length() == 0) {
								ivPic.setVisibility(View.GONE);
							} else {
								ImageLoader.getInstance().displayImage(API.IP+activity.getImgUrl(), ivPic);
							}
							tvTitle.setText(activity.getTitle());
							tvDate.setText(activity.getPublishTime());
							// The content arrives URL-encoded, so it is decoded first and then
							// rendered as UTF-8 HTML with no base URL.
							wvContent.loadDataWithBaseURL(null, URLDecoder.decode(activity.getContent()), "text/html", "utf-8", null);
							
							// An ended activity (IsEnd 1) gets the same grey, unclickable button
							// that closing the tip dialog leaves behind.
							if (activity.getIsEnd()==1) {
								tvSignUp.setBackgroundColor(getResources().getColor(R.color.gray));
								tvSignUp.setClickable(false);
							}
							
						} else {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		
		List<String> key = new ArrayList<String>();
		key.add("id");
		key.add("picarr");
		List<Object> value = new ArrayList<Object>();
		value.add(id);
		value.add(false);
		
		// The id and picarr pair is written into the query string by hand and also passed as
		// key/value lists to NormalParamsUtil.getNormalParams, whose output is appended.
		String params = "id="+id+"&picarr=false"+NormalParamsUtil.getNormalParams(key, value);
		
		httpRequest.get(API.baseUrl + API.version + API.activityDetail, params, true);
	}
	
	private void dialog() {
		// The dialog and its listeners are built only once; later taps reuse that instance and
		// call showDialog.
		if (dialog == null) {
			dialog = new SignUpDialog(context);
			dialog.tv1.setText(getString(R.string.name));
			dialog.tv2.setText(getString(R.string.id_card));
			dialog.tv3.setText(getString(R.string.telephone));
			
			dialog.ivClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismissDialog();
				}
			});
			
			dialog.tvSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					name = dialog.et1.getText().toString();
					idcard = dialog.et2.getText().toString();
					tel = dialog.et3.getText().toString();
					
					// The checks run in order and stop at the first failure with its own toast:
					// name not empty, id card not empty and exactly 18 characters, phone not empty
					// and 8 or 11 characters. For example, a 10-digit phone shows phone_error and
					// sends nothing.
					if (name.length() != 0) {
						if (idcard.length() != 0) {
							if (idcard.length() == 18) {
								if (tel.length() != 0) {
									if (tel.length()== 8 || tel.length() == 11) {
										signUp();
									} else {
										Toast.makeText(context, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(context, getString(R.string.tel_hint), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, getString(R.string.idcard_error), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, getString(R.string.idcard_hint), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, getString(R.string.name_hint), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			dialog.showDialog();
		}
	}
	
	private void signUp() {
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				if (result == null) {
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						// On success the form closes and the waiting-for-checking tip appears; on
						// failure the server's msg is shown and the form stays open.
						if (status == StaticMember.SUCCESS) {
							dialog.dismissDialog();
							tipDialog();
						} else {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		
		List<String> key = new ArrayList<String>();
		key.add("userid");
		key.add("activityid");
		key.add("name");
		key.add("idcard");
		key.add("tel");
		List<Object> value = new ArrayList<Object>();
		// The user ID is read from StaticMember.user at send time.
		value.add(StaticMember.user.getID());
		value.add(id);
		value.add(name);
		value.add(idcard);
		value.add(tel);
		
		// The same key and value lists are passed to NormalParamsUtil.addNormalParams and then
		// posted as form fields, whereas getData appends a string to a GET query.
		NormalParamsUtil.addNormalParams(key, value);
		
		httpRequest.postForString(API.baseUrl + API.version + API.VLoveSignUp, key, value, true);
	}
	
	private void tipDialog() {
		// The tip dialog is built once, like the form; its close handler disables further sign-up
		// from this screen.
		if (tipDialog == null) {
			tipDialog = new WordTipDialog(context);
			tipDialog.tvTip.setText(getString(R.string.wait_for_checking));
			
			tipDialog.ivClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tipDialog.dismissDialog();
					tvSignUp.setBackgroundColor(getResources().getColor(R.color.gray));
					tvSignUp.setClickable(false);
				}
			});
		} else {
			tipDialog.showDialog();
		}
	}
}
