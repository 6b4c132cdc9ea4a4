/*
 * Shows a paged list of interviews from the server: pulling down reloads page one, and pulling up
 * appends the next page. Each pull starts an AsyncTask that waits one second, changes pageNum and
 * installs a Handler that runs once, then calls HttpConn. HttpConn's callback sends messages to
 * any pending Handler, and that Handler puts pageNum back if the load failed. The add button is
 * hidden unless the user is a government organization. Coming back from InterviewAddActivity with
 * result code 1 starts the same reload as a pull-down.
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.InterviewAdapter;
import com.mc.bean.Interview;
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

public class InterviewListActivity extends Activity implements OnClickListener {

	private TextView tvTitleBar;
	private ImageButton ibBack;
	private ImageView ivInterview;
	private PullToRefreshListView listView;

	private InterviewAdapter adapter;

	/**
	 * The same list object is held by the adapter; HttpConn changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Interview> list;

	private Context context;

	/**
	 * The last page requested. TopRefresh resets it to 1 and BottomRefresh adds one; each handler
	 * undoes its change if the load failed.
	 */
	private int pageNum = 1;

	/**
	 * Each handler is non-null only while its request is pending and sets itself back to null in
	 * handleMessage; HttpConn messages whichever handlers are set.
	 */
	private Handler refreshHandler;
	private Handler loadHandler;// 判断是否存下一頁

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview_list_activity);

		context = this;

		findView();
		listener();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// InterviewAddActivity sets result code 1 after a successful submit.
		if(resultCode==1){
			new TopRefresh().execute();
		}
	}

	private void findView() {
		tvTitleBar = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		ivInterview = (ImageView) findViewById(R.id.iv_go_interview);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		ivInterview.setOnClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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
	}

	private void init() {
		tvTitleBar.setText(getString(R.string.main_interview));
		if(StaticMember.user.getIsOrganization()!=StaticMember.GOVERMENT){
			ivInterview.setVisibility(View.GONE);
		}
		
		list = new ArrayList<Interview>();
		adapter = new InterviewAdapter(context, list);

		// Mode.BOTH turns on both pull directions handled in listener.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);

		// The first load asks for page 1 and clears the list; no handler is set yet, so a failure
		// leaves pageNum unchanged.
		HttpConn(pageNum, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.iv_go_interview:
			Intent intent=new Intent(context,InterviewAddActivity.class);
			// Request code 0 is never checked; onActivityResult looks only at the result code.
			startActivityForResult(intent, 0);
			break;
		}
	}

	private void HttpConn(final int pageindex, final boolean isClear) {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {

					@Override
					public void onResult(String result) {
						// Both messages start with what 0, which the handlers treat as failure;
						// only the branches below set what to 1.
						Message refreshMsg=new Message();
						Message loadMsg=new Message();
						// Stops the pull indicator whatever the outcome.
						listView.onRefreshComplete();
						if (result == null) {
							Toast.makeText(context,
									getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == StaticMember.SUCCESS) {
									// A success status with the no-data message means an empty
									// page. That path leaves both messages at 0, so a pending
									// handler rolls pageNum back.
									if(!json.getString("msg").equals("无数据")){
										List<Interview> templist=new ArrayList<Interview>();
										JSONArray array=json.getJSONArray("Data");
										for(int i=0;i<array.length();i++){
											int iD=array.getJSONObject(i).getInt("ID");
											int userID=array.getJSONObject(i).getInt("UserID");
											String userPic=array.getJSONObject(i).getString("UserPic");
											String userTrueName=array.getJSONObject(i).getString("UserTrueName");
											String userName=array.getJSONObject(i).getString("UserName");
											String vsInfomation=array.getJSONObject(i).getString("VsInfomation");
											String vsFamily=array.getJSONObject(i).getString("VsFamily");
											String dealCondition=array.getJSONObject(i).getString("DealCondition");
											int isAnonym=array.getJSONObject(i).getInt("IsAnonym");
											String vsDate=array.getJSONObject(i).getString("VsDate");
											
											templist.add(new Interview(iD,userID,userPic,userTrueName,userName,vsInfomation,vsFamily,dealCondition,isAnonym,vsDate));
										}
										// refreshMsg counts any parsed page as success, but
										// loadMsg needs at least one item. Pulling up past the
										// last page with an empty Data array sends 0 to the load
										// handler, which lowers pageNum again.
										refreshMsg.what = 1;
										if (templist.size() != 0) {
											loadMsg.what = 1;
										}
										// isClear is true for page-one reloads, which replace the
										// list; pulls up append.
										if (isClear) {
											list.clear();
										}

										list.addAll(templist);
										adapter.notifyDataSetChanged();
									}else{
										if (isClear) {
											list.clear();
											adapter.notifyDataSetChanged();
										}
										Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
									}
									
								}else{
									Toast.makeText(context,
											getString(R.string.http_failure),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
						// The messages are sent on every path, failures included, so a pending
						// handler always runs, clears itself and can undo its change to pageNum.
						if (loadHandler != null) {
							loadHandler.sendMessage(loadMsg);
						}
						if (refreshHandler != null) {
							refreshHandler.sendMessage(refreshMsg);
						}

					}

				});
		String url = API.baseUrl + API.version + API.interviewlist;
		List<String> key = new ArrayList<String>();
		key.add("pageindex");
		List<Object> value = new ArrayList<Object>();
		value.add(pageindex);

		// The query string starts with pageindex, followed by whatever NormalParamsUtil builds
		// from the same key and value lists.
		String params = "pageindex=" + pageindex
				+ NormalParamsUtil.getNormalParams(key, value);
		httpRequest.get(url, params, true);
	}

	private class TopRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Waits one second on the background thread; onPostExecute then runs on the UI
				// thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// restore the previous page number if the refresh fails
			final int pageNumber = pageNum;
			// For example, after three pages have loaded, pageNum becomes 1 and goes back to 3
			// only if the handler gets a message whose what is not 1.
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
			// The page number goes up before the request, for example from 2 to 3; the handler
			// lowers it back to 2 if the request failed or the page was empty.
			pageNum++;
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what != 1) {
						pageNum--;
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
