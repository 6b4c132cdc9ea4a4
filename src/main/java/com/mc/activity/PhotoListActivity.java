/*
 * Shows one item fetched from the activity-detail endpoint and parsed as a News object. The
 * launching Intent supplies a kind string, which picks the title-bar caption, and an ID, which
 * goes into the request. A successful reply fills the title, date, picture and decoded HTML body.
 * A null result, a non-success status or bad JSON shows a toast instead. onCreate inflates the
 * layout before findView, listener and init run.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.News;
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

public class PhotoListActivity extends Activity{
	private Context context;
	private TextView tvTitleBar;
	private ImageButton ibBack;
	
	private TextView tvTitle, tvDate;
	private ImageView ivPic;
	private WebView wvContent;
	
	/**
	 * Set only when a reply reports success.
	 */
	private News news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_list_activity);
		
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView(){
		tvTitleBar = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
		wvContent = (WebView) findViewById(R.id.wv_content);
	}
	
	private void listener(){
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		Intent intent = getIntent();
		String kind = intent.getStringExtra("kind");
		// ID defaults to -1 when the extra is missing.
		int id = intent.getIntExtra("ID", -1);
		
		// kind is dereferenced directly, so callers must supply it. The values party and VLove
		// select their captions, and any other value leaves the caption unchanged.
		if (kind.equals("party")) {
			tvTitleBar.setText(getString(R.string.party_building));
		}
		if (kind.equals("VLove")) {
			tvTitleBar.setText(getString(R.string.V_love));
		}
		
		HttpConn(id);
		
	}
	
	private void HttpConn(final int id) {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					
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
									String jsonStr = json.getString("Data");
									
									Gson gson = new GsonBuilder().create();
									Type type = new TypeToken<News>() {}.getType();
									news = gson.fromJson(jsonStr, type);
									
									// An empty image path hides the picture; otherwise the path is
									// appended to API.IP and loaded into the image view.
									if (news.getImgUrl().length() == 0) {
										ivPic.setVisibility(View.GONE);
									}
									else {
										ImageLoader.getInstance()
												.displayImage(API.IP
												+ news.getImgUrl(), ivPic);
									} 
									
									// The title and date are shown as received; only the content
									// is URL-decoded before being loaded into the WebView as HTML
									// with no base URL.
									tvTitle.setText(news.getTitle());
									tvDate.setText(news.getPublishTime());
									wvContent.loadDataWithBaseURL(null, URLDecoder.decode(news.getContent()), "text/html", "utf-8", null);
									
								} else {
									Toast.makeText(context,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});

		// The key and value lists mirror the id and picarr parameters and are handed to
		// NormalParamsUtil. For id 3 the query begins id=3&picarr=false, followed by that
		// utility's output.
		List<String> key = new ArrayList<String>();
		key.add("id");
		key.add("picarr");
		
		List<Object> value = new ArrayList<Object>();
		value.add(id);
		value.add(false);

		httpRequest.get(API.baseUrl + API.version + API.activityDetail, "id=" + id + "&picarr=false" + NormalParamsUtil.getNormalParams(key, value), true);
	}
}
