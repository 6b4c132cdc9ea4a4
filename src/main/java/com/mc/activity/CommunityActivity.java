/*
 * Shows a paged list of community news items with pull-down refresh and pull-up loading. HttpConn
 * fetches one page, parses each Data entry into a News object, and either replaces or extends the
 * shared list before notifying the adapter. Each pull gesture runs a one-second AsyncTask, then
 * adjusts pageNum and installs a one-shot Handler that HttpConn's callback sends a message to.
 * That handler rolls pageNum back when the page brought nothing, so pageNum tracks the last page
 * that actually loaded. Tapping an item opens NewsDetailActivity with that item's ID.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.NewsAdapter;
import com.mc.bean.News;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends Activity {
	private Context context;
	
	private TextView tvTitle;
	private ImageButton ibBack;
	private PullToRefreshListView listView;
	
	/**
	 * Backing list shared with the adapter; HttpConn changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<News> list;
	private NewsAdapter adapter;
	
	/**
	 * Each handler is set just before its request and clears itself after one message, so a
	 * callback with no pending pull finds them null and sends nothing.
	 */
	private Handler loadHandler, refreshHandler;
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);
		context = this;
		
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		
		listener();
		init();
	}

	private void listener(){
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new TopRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new BottomRefresh().execute();
			}
		});	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list's refresh header
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("titleBar", getString(R.string.main_community));
				intent.putExtra("ID", list.get(position - 1).getID());
				startActivity(intent);
			}
		});	
	}
	
	private void init(){
		tvTitle.setText(getString(R.string.main_community));
		
		list = new ArrayList<News>();
		adapter = new NewsAdapter(context, list);
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		
		// The first page is loaded with isClear set, which matches the initial pageNum of 1.
		HttpConn(1, true);
	}
	
	private void HttpConn(int pageindex , final boolean isClear){
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
			
			@Override
			public void onResult(String result) {
				// Both messages default to what 0, and each becomes 1 only on success, which tells
				// the handlers to keep the new page number.
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				// Completed before parsing, so the pull indicator stops on every outcome,
				// including failures.
				listView.onRefreshComplete();
				if (result == null) {
					Toast.makeText(context,
							getString(R.string.http_failure), Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						if (status == StaticMember.SUCCESS) {
							// A successful status whose msg is this fixed text counts as an empty
							// result: it shows null_hint, clears the list only on a refresh, and
							// leaves both messages at 0.
							if (!json.getString("msg").equals("无数据")) {
								List<News> templist = new ArrayList<News>();
								JSONArray array = json.getJSONArray("Data");
								for (int i = 0; i < array.length(); i++) {
									int iD = array.getJSONObject(i).getInt(
											"ID");
									String title = array.getJSONObject(i)
											.getString("Title");
									String imgUrl = array.getJSONObject(i)
											.getString("ImgUrl");
									String description = array.getJSONObject(i)
											.getString("Description");
									String publishTime = array.getJSONObject(i)
											.getString("PublishTime");
									int isNew = array.getJSONObject(i).getInt(
											"IsNew");
									int isHot = array.getJSONObject(i).getInt(
											"IsHot");
									News news = new News(iD, title, imgUrl,
											description, publishTime, isNew,
											isHot);
									templist.add(news);
								}
								refreshMsg.what = 1;
								// loadMsg needs a non-empty page, while refreshMsg only needs
								// parsed data; for example, an empty Data array keeps a top
								// refresh at page 1 but undoes a page step-up.
								if(templist.size() != 0)
									loadMsg.what = 1;
								// A refresh replaces the whole list, while loading more appends to
								// it.
								if (isClear) {
									list.clear();
								}
								list.addAll(templist);
								adapter.notifyDataSetChanged();
							} else {
								if (isClear) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
								Toast.makeText(context,
										getString(R.string.null_hint), Toast.LENGTH_SHORT)
										.show();
							}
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
				// Messages go only to handlers that a pending pull installed; with none installed,
				// as on the first load, pageNum is left as it is.
				if(loadHandler != null)
					loadHandler.sendMessage(loadMsg);
				if(refreshHandler != null)
					refreshHandler.sendMessage(refreshMsg);
			}
		});
		
		List<String> key = new ArrayList<String>();
		key.add("typeid");
		key.add("pageindex");
		
		List<Object> value = new ArrayList<Object>();
		value.add(StaticMember.COMMUNITY);
		value.add(pageindex);
		
		// typeid and pageindex are written into the query string and also passed as key/value
		// lists to NormalParamsUtil.getNormalParams, whose result is appended.
		httpRequest.get(API.baseUrl + API.version + API.newslist, "typeid=" + StaticMember.COMMUNITY + "&pageindex="
				+ pageindex + NormalParamsUtil.getNormalParams(key, value), true);
	}
	
	
	private class TopRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// restore the previous page number if the refresh yields nothing
			final int pageNumber = pageNum;
			// Example: on page 3 a pull-down requests page 1, and if the response leaves
			// refreshMsg at 0, the handler puts pageNum back to 3.
			pageNum = 1;
			refreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what != 1) {
						pageNum = pageNumber;
					}
					refreshHandler = null;
					System.out.println("pageNum:" + pageNum);
				}
			};
			HttpConn(pageNum, true);
			super.onPostExecute(result);
		}
	}

	private class BottomRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// step back a page if loading more yields nothing
			pageNum += 1;
			// Example: on page 2 a pull-up requests page 3 without clearing the list; an empty
			// page leaves loadMsg at 0, so the handler steps back to 2 and the next pull-up asks
			// for 3 again.
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what != 1) {
						pageNum -= 1;
					}
					loadHandler = null;
					System.out.println("pageNum:" + pageNum);
				}
			};
			HttpConn(pageNum, false);
			super.onPostExecute(result);
		}
	}
}
