/*
 * Shows a paged, pull-to-refresh list of activities of one category and opens the detail screen
 * for a tapped row. init reads the "type" extra, sets the title and loads page 1. A pull down or a
 * pull up starts an AsyncTask that waits one second off the UI thread, then adjusts pageNum,
 * installs a one-shot Handler and calls HttpConn. HttpConn's callback parses the rows, replaces or
 * extends list, and messages any pending handler, which keeps pageNum or rolls it back. pageNum,
 * list and the two handler fields are state shared by the tasks and the callback.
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
import com.mc.adapter.MainListAdapter;
import com.mc.bean.ListActivity;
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

public class VLoveActivityListActivity extends Activity {
	private Context context;
	
	private TextView tvTitle;
	private ImageButton ibBack;
	private PullToRefreshListView listView;
	
	/**
	 * The same list instance is handed to the adapter, so HttpConn mutates it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<ListActivity> list;
	private MainListAdapter adapter;
	/**
	 * Page most recently requested, starting at 1; the tasks change it before their request, and
	 * their handlers restore it when the request does not count as a success.
	 */
	private int pageNum = 1;
	
	private int type = 0;		//根据界面标题赋值给请求中的typeid
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_activity);
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		listView  = (PullToRefreshListView) findViewById(R.id.listview);
	}
	
	private void listener(){
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Intent intent  = new Intent(context, VLoveActivityDetailActivity.class);
				// The pull-to-refresh list view counts its header row in position, so position-1
				// is the index into list.
				intent.putExtra("id", list.get(position-1).getID());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}
	
	private void init() {
		list = new ArrayList<ListActivity>();
		adapter = new MainListAdapter(context, list);
		
		// BOTH enables pull down (reload from page 1) and pull up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		
		Intent intent = getIntent();
		this.type = intent.getIntExtra("type", 0);
		
		switch (type) {
		case StaticMember.OLD:
			type = StaticMember.OLD;
			tvTitle.setText(getString(R.string.old_people));
			break;
		case StaticMember.GUARD:
			type = StaticMember.GUARD;
			tvTitle.setText(getString(R.string.little_guard));
			break;
		case StaticMember.YOUNG:
			type = StaticMember.YOUNG;
			tvTitle.setText(getString(R.string.young_people));
			break;
		}
		
		HttpConn(1, type, true);
	}

	/**
	 * isClear true replaces the list with the response's rows; false appends them after the
	 * existing ones.
	 */
	private void HttpConn(int pageindex, int typeid, final boolean isClear) {
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// Both messages start with what 0, which the handlers read as failure unless it is
				// set to 1 below.
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				
				// The refresh indicator is stopped first, so it ends on every outcome, including
				// null results and parse errors.
				listView.onRefreshComplete();
				
				if (result == null) {
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						System.out.println(json);
						
						int status = json.getInt("status");
						if (status == StaticMember.SUCCESS) {
							List<ListActivity> templist = new ArrayList<ListActivity>();
							
							JSONArray array = json.getJSONArray("Data");
							for (int i = 0; i < array.length(); i++) {
								int iD = array.getJSONObject(i).getInt("ID");
								String title = array.getJSONObject(i).getString("Title");
								int sortId = array.getJSONObject(i).getInt("SortId");
								String description = array.getJSONObject(i).getString("Description");
								String publishTime = array.getJSONObject(i).getString("PublishTime");
								int isTop = array.getJSONObject(i).getInt("IsTop");
								int isNew = array.getJSONObject(i).getInt("IsNew");
								int isHot = array.getJSONObject(i).getInt("IsHot");
								int isEnd = array.getJSONObject(i).getInt("IsEnd");
								
								templist.add(new ListActivity(iD, title, sortId, description, publishTime, isTop, isNew, isHot, isEnd));
							}
							
							// A reload counts as successful even when it returns no rows, but a
							// page load counts only if it returns at least one row. For example,
							// if pageNum is 2 and a pull up requests page 3, an empty page 3 sets
							// pageNum back to 2.
							refreshMsg.what = 1;
							
							if (templist.size()!=0) {
								loadMsg.what = 1;
							}
							
							if (isClear) {
								list.clear();
							}
							list.addAll(templist);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				
				// 请求失败时也通知，以便恢复页码
				if (loadHandler != null) {
					// A handler is set only from the moment its task sends a request until it
					// handles a message, so the initial load from init notifies neither handler.
					loadHandler.sendMessage(loadMsg);
				}
				if (refreshHandler != null) {
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		
		List<String> key = new ArrayList<String>();
		key.add("typeid");
		key.add("pageindex");
		List<Object> value = new ArrayList<Object>();
		value.add(typeid);
		value.add(pageindex);
		
		String params = "typeid="+typeid+"&pageindex="+pageindex+NormalParamsUtil.getNormalParams(key, value);
		
		httpRequest.get(API.baseUrl + API.version + API.activityList, params, true);
	}

	/**
	 * One-shot handlers created on the UI thread by the tasks; each one clears its own field after
	 * handling one message.
	 */
	private Handler refreshHandler;
	private Handler loadHandler;
	
	private class TopRefresh extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Waits one second in the background before the request starts in onPostExecute on
				// the UI thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Captures the page before the reset to 1 so a failed reload can restore it; for
			// example, pageNum 3 becomes 1 and goes back to 3 if the reload fails.
			final int pageNumber = pageNum;
			
			pageNum = 1;
			refreshHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					if (msg.what!=1) {
						pageNum = pageNumber;
					}
					
					refreshHandler = null;
					System.out.println("pageNum:"+pageNum);
				}
			};
			
			HttpConn(pageNum, type, true);
			
			super.onPostExecute(result);
		}
	}
	
	private class BottomRefresh extends AsyncTask<Void, Void, String>{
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
			// Advances to the next page before requesting it; the handler decrements pageNum again
			// if the response holds no rows or fails.
			pageNum++;
			
			loadHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what!=1) {
						pageNum--;
					}
					
					loadHandler = null;
					System.out.println("pageNum:"+pageNum);
				}
			};
			
			HttpConn(pageNum, type, false);
			
			super.onPostExecute(result);
		}
	}

}
