// STAND-IN for the camera QR scanner (com.zbar.lib.CaptureActivity), which needs a camera and a
// native decoder this machine does not have. The text a QR code would hold is typed into a plain
// field instead; everything after the scan (the sign-in request and the result) is as the
// callers (MainActivity, MineActivity) expect it.
package com.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends Activity implements OnClickListener {

	private Context context;
	private TextView tvTitle, tvSubmit;
	private ImageButton ibBack;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		context = this;
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		etCode = (EditText) findViewById(R.id.et_content);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvTitle.setText(getString(R.string.scan));
		ibBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.tv_submit:
			signIn(etCode.getText().toString());
			break;
		}
	}

	// The scanned code is the activity's id. Success returns result code 1 with the activity's
	// name and the points it gives; a refusal shows the backend's msg and returns nothing.
	private void signIn(String code) {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(context, getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("status") == StaticMember.SUCCESS) {
								JSONObject obj = json.getJSONObject("Data");
								Intent data = new Intent();
								data.putExtra("ActivityName", obj.getString("ActivityName"));
								data.putExtra("Score", obj.getInt("Score"));
								setResult(1, data);
								finish();
							} else {
								Toast.makeText(context, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		List<String> key = new ArrayList<String>();
		key.add("userid");
		key.add("activityid");
		List<Object> value = new ArrayList<Object>();
		value.add(StaticMember.user.getID());
		value.add(code);
		httpRequest.get(API.baseUrl + API.version + API.signin,
				"userid=" + StaticMember.user.getID() + "&activityid=" + code
						+ NormalParamsUtil.getNormalParams(key, value), true);
	}
}
