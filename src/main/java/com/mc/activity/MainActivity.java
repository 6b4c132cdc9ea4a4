/*
 * Home screen that shows an image carousel and two banner images fetched from the banner endpoint,
 * sends taps on its tiles to feature screens and shows a sign-in dialog after a QR scan. init
 * starts the request. The request callback sorts the items into scroll (Key 1) or banners (Key 2)
 * and posts message 1 to handler, which sorts both lists and applies them to the views. The
 * consult tile picks the resident or government screen from StaticMember.user, which LoginActivity
 * sets. Back must be pressed twice within two seconds to close the screen.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.Banner;
import com.mc.dialog.SignDialog;
import com.mc.fengzhong.R;
import com.mc.myview.Kanner;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Type id sent both as the explicit typeid query value and through the common parameter lists.
	 */
	private static final int TYPEID = 1;
	private Kanner kanner;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageView ivHome, ivSign, ivMine, ivConsult, ivCommunity, ivNews,
			ivInterview, ivParty, ivVLove;
	private Context context;
	/**
	 * Static handle to the live home screen, set in onCreate.
	 */
	public static Activity instance;
	/**
	 * scroll feeds the carousel and banners feeds the two lower images; only the HttpConn callback
	 * fills them.
	 */
	private List<Banner> scroll, banners;
	private Handler handler;
	private SignDialog signDialog;
	/**
	 * Time of the last back press that showed the exit hint. Starting at zero means the first
	 * press always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		context = this;
		instance = this;
		findView();
		listener();
		init();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);

		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivSign = (ImageView) findViewById(R.id.iv_sign);
		ivMine = (ImageView) findViewById(R.id.iv_mine);

		kanner = (Kanner) findViewById(R.id.kanner);

		ivConsult = (ImageView) findViewById(R.id.iv_consult);
		ivCommunity = (ImageView) findViewById(R.id.iv_community);
		ivNews = (ImageView) findViewById(R.id.iv_news);
		ivInterview = (ImageView) findViewById(R.id.iv_interview);
		ivParty = (ImageView) findViewById(R.id.iv_party);
		ivVLove = (ImageView) findViewById(R.id.iv_vlove);
	}

	private void listener() {
		ivHome.setOnClickListener(this);
		ivSign.setOnClickListener(this);
		ivMine.setOnClickListener(this);

		ivConsult.setOnClickListener(this);
		ivCommunity.setOnClickListener(this);
		ivNews.setOnClickListener(this);
		ivInterview.setOnClickListener(this);
		ivParty.setOnClickListener(this);
		ivVLove.setOnClickListener(this);
	}

	private void init() {
		ibBack.setVisibility(View.GONE);
		tvTitle.setText(getString(R.string.wisdom_community));
		scroll = new ArrayList<Banner>();
		banners = new ArrayList<Banner>();
		HttpConn();

		// Only message 1 is handled; it applies both lists once the response has been parsed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					setTopImage(scroll);
					setBanner(banners);
				}
			}
		};
	}

	/**
	 * In-place bubble sort by ascending sortId: pass i moves the largest remaining item to index
	 * size-i. For example, sortIds 3,1,2 become 1,3,2 and then 1,2,3 in the first pass. Equal
	 * sortIds are not swapped, so ties keep the response order. The sorted URLs go to the carousel
	 * in that order.
	 */
	private void setTopImage(List<Banner> list) {
		for (int i = 1; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i; j++) {
				if (list.get(j).getSortId() > list.get(j + 1).getSortId()) {
					Banner temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
		String[] images = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			images[i] = list.get(i).getImageUrl();
		}
		kanner.setImagesUrl(images);
	}

	/**
	 * Same ascending sortId sort. The two lowest items go to the party and vlove tiles and any
	 * further items are ignored. A missing item leaves that tile's image unchanged.
	 */
	private void setBanner(List<Banner> list) {
		for (int i = 1; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i; j++) {
				if (list.get(j).getSortId() > list.get(j + 1).getSortId()) {
					Banner temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}

		if (list.size() > 0) {
			ImageLoader.getInstance().displayImage(list.get(0).getImageUrl(),
					ivParty);
		}
		if (list.size() > 1) {
			ImageLoader.getInstance().displayImage(list.get(1).getImageUrl(),
					ivVLove);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_consult:
			// Requires StaticMember.user to have been set by login. Any type other than
			// StaticMember.RESIDENT opens the government consult screen.
			if (StaticMember.user.getIsOrganization() == StaticMember.RESIDENT) {
				intent.setClass(context, ResidentConsultActivity.class);
			} else {
				intent.setClass(context, GovermentConsultActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.iv_community:
			intent.setClass(context, CommunityActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_news:
			intent.setClass(context, NewsActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_interview:
			intent.setClass(context, InterviewListActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_party:
			intent.setClass(context, PartyBuildingActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_vlove:
			intent.setClass(context, VLoveActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_sign:
			// 扫描二维码
			intent.setClass(context, CaptureActivity.class);
			// Request code 1 matches the check in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_mine:
			intent.setClass(context, MineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 扫描回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 1 is handled. The scanner returns the activity name and
		// a score, and the score defaults to 0 when it is absent.
		if (requestCode == 1 && resultCode == 1) {
			String name = data.getStringExtra("ActivityName");
			int score = data.getIntExtra("Score", 0);
			dialog(name, score);
		}
	}

	/**
	 * Fetches the banner items with a GET. The query string starts with typeid and then appends
	 * whatever getNormalParams builds from the key and value lists.
	 */
	private void HttpConn() {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(context,
									getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == StaticMember.SUCCESS) {
									JSONArray array = json.getJSONArray("Data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										int id = obj.getInt("ID");
										String title = obj.getString("Title");
										// Image paths are made absolute by prefixing API.IP.
										String imgUrl = API.IP
												+ obj.getString("ImgUrl");
										String href = obj.getString("Href");
										int sortId = obj.getInt("SortId");
										int key = obj.getInt("Key");
										// Key 1 items go to the carousel and Key 2 items to the
										// lower images; items with any other key are dropped.
										if (key == 1) {
											scroll.add(new Banner(id, title,
													imgUrl, href, sortId, key));
										}
										if (key == 2) {
											banners.add(new Banner(id, title,
													imgUrl, href, sortId, key));
										}
									}
									// Hands the filled lists to handler, which applies them to the
									// views.
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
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

		List<String> key = new ArrayList<String>();
		key.add("typeid");
		List<Object> value = new ArrayList<Object>();
		value.add(TYPEID);

		httpRequest.get(API.baseUrl + API.version + API.banner, "typeid="
				+ TYPEID + NormalParamsUtil.getNormalParams(key, value), true);
	}

	/**
	 * The dialog is built once and reused. The first call creates it, marks the sign tab as
	 * selected and attaches the show, dismiss and close listeners. Later calls only update the
	 * name and score and call showDialog.
	 */
	private void dialog(String name, int score) {
		if (signDialog == null) {
			signDialog = new SignDialog(context);
			ivHome.setImageDrawable(getResources().getDrawable(
					R.drawable.home_normal));
			ivSign.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_selected));
			signDialog.tvName.setText(name);
			// The score text is sign_hint1, then the score, then sign_hint2.
			signDialog.tvScore.setText(getString(R.string.sign_hint1) + score
					+ getString(R.string.sign_hint2));

			signDialog.setOnDialogShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface arg0) {
					ivHome.setImageDrawable(getResources().getDrawable(
							R.drawable.home_normal));
					ivSign.setImageDrawable(getResources().getDrawable(
							R.drawable.sign_selected));
				}
			});

			// On dismiss the home tab is selected again and the sign tab returns to normal.
			signDialog.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					ivHome.setImageDrawable(getResources().getDrawable(
							R.drawable.home_selected));
					ivSign.setImageDrawable(getResources().getDrawable(
							R.drawable.sign_normal));
				}
			});

			signDialog.ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					signDialog.dismissDialog();
				}
			});
		} else {
			signDialog.tvName.setText(name);
			signDialog.tvScore.setText(getString(R.string.sign_hint1) + score
					+ getString(R.string.sign_hint2));
			signDialog.showDialog();
		}
	}

	/**
	 * A press more than 2000 ms after the last hinted press shows the hint and starts a new
	 * window; a second press within that window finishes the screen. For example, presses at 5000
	 * and 6500 ms close it, while presses at 5000 and 7500 ms only show the hint again.
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(context, getString(R.string.exit_hint),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
