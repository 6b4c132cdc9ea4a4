/*
 * Shows a paged list of items of the StaticMember.PRECRUIT type, fetched from the activity-list
 * endpoint, with pull-down to reload from page 1 and pull-up to append the next page. onCreateView
 * wires the view and listeners, then init makes the first request. Every request goes through
 * HttpConn. Its callback parses the JSON reply into ListActivity items, replaces or appends them
 * in list, and refreshes the adapter. It then reports success or failure by Message to whichever
 * of refreshHandler or loadHandler a pending pull has set. The two AsyncTasks change pageNum
 * before requesting, and those handlers undo the change when the reply is not accepted.
 */
package com.mc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.PartyDetailActivity;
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

/**
 * 招聘
 */
public class PartyRecruitmentFragment extends Fragment {
	
	/**
	 * Set from getActivity() in onCreateView and used for toasts, the adapter, the request and the
	 * detail intent.
	 */
	private Context context;
	
	private PullToRefreshListView listView;
	
	/**
	 * Sent as the typeid query value, so the shared activity-list endpoint returns this fragment's
	 * category.
	 */
	private static final int TYPEID = StaticMember.PRECRUIT;
	
	/**
	 * TopRefresh sets this just before its request, and its own handleMessage resets it to null
	 * after one message.
	 */
	private Handler refreshHandler;
	
	/**
	 * BottomRefresh sets this just before its request, and its handleMessage resets it to null
	 * after one message.
	 */
	private Handler loadHandler;
	
	private MainListAdapter adapter;
	
	private List<ListActivity> list;
	
	/**
	 * Index of the last page shown. A pull-up requests pageNum + 1, and a pull-down requests page
	 * 1.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.party_recruitment_fragment, container, false);
		context = getActivity();
		// Must run before listener() and init(), since both dereference listView and init() starts
		// the first request.
		findView(view);
		listener();
		init();
		return view;
	}
	
	private void findView(View v){
		listView = (PullToRefreshListView)v.findViewById(R.id.listview);
	}
	
	private void listener(){
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>(){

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
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position 0 is the pull-to-refresh header
				Intent intent = new Intent(context, PartyDetailActivity.class);
				intent.putExtra("id", list.get(position-1).getID());
				startActivity(intent);
			}
			
		});
	}

	private void init(){
		list = new ArrayList<ListActivity>();
		adapter = new MainListAdapter(context, list);
		// Enables both pull directions, so the two callbacks in listener() can fire.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);
		// The initial load requests page 1, which matches the starting pageNum, so no counter
		// change is needed.
		HttpConn(1, true);
	}
	
	/**
	 * Requests one page. isClear true replaces the list contents (first load, pull-down), and
	 * false appends them (pull-up).
	 */
	private void HttpConn(int pageindex, final boolean isClear){
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// getString needs an attached fragment, so replies that arrive after the fragment
				// is removed are dropped here.
				if(!isAdded()){
					return;
				}
				
				// Both messages start with what 0, meaning failure; only a parsed data reply sets
				// them to 1.
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				
				// Ends the pull indicator before any branch, so it stops on failure as well.
				listView.onRefreshComplete();
				if(result == null){
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					if(loadHandler != null){
						loadHandler.sendMessage(loadMsg);
					}
					if(refreshHandler != null){
						refreshHandler.sendMessage(refreshMsg);
					}
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					System.out.println(json);
					int status = json.getInt("status");
					if(status == StaticMember.SUCCESS){
						// A missing status, msg, Data or item field throws JSONException. That
						// discards the whole page: list is left untouched and both messages stay
						// 0.
						if(!json.getString("msg").equals("无数据")){
							List<ListActivity> templist = new ArrayList<ListActivity>();
							JSONArray array = json.getJSONArray("Data");
							for(int i=0; i<array.length(); i++){
								int ID = array.getJSONObject(i).getInt("ID");
								String Title = array.getJSONObject(i).getString("Title");
								int SortId = array.getJSONObject(i).getInt("SortId");
								String Description = array.getJSONObject(i).getString("Description");
								String PublishTime = array.getJSONObject(i).getString("PublishTime");
								int IsTop = array.getJSONObject(i).getInt("IsTop");
								int IsNew = array.getJSONObject(i).getInt("IsNew");
								int IsHot = array.getJSONObject(i).getInt("IsHot");
								int IsEnd = array.getJSONObject(i).getInt("IsEnd");
								
								templist.add(new ListActivity(ID, Title, SortId, Description,
										PublishTime, IsTop, IsNew, IsHot, IsEnd));
							}
							// Any data reply counts as success for a reload, even an empty Data
							// array. A pull-up needs at least one item, so an empty page 3 sends
							// loadMsg with 0 and pageNum steps back to 2.
							refreshMsg.what = 1;
							if(templist.size() != 0){
								loadMsg.what = 1;
							}
							if(isClear){
								list.clear();
							}
							list.addAll(templist);
							adapter.notifyDataSetChanged();
						}else{
							// On the no-data sentinel both messages stay 0, so a pull-down
							// restores the old pageNum and a pull-up steps back.
							Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Sent after every parse outcome, so a pending pull always gets a verdict.
				if(loadHandler != null){
					loadHandler.sendMessage(loadMsg);
				}
				if(refreshHandler != null){
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		// key and value are paired by index for NormalParamsUtil; the same two values are also
		// written literally into params ahead of normalParams.
		List<String> key = new ArrayList<String>();
		key.add("typeid");
		key.add("pageindex");
		List<Object> value = new ArrayList<Object>();
		value.add(TYPEID);
		value.add(pageindex);
		String normalParams = NormalParamsUtil.getNormalParams(key, value);
		String params = "typeid="+TYPEID+"&pageindex="+pageindex+normalParams;
		httpRequest.get(API.baseUrl + API.version + API.activityList, params, true);
	}
	
	
	private class BottomRefresh extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Delays the request by about a second off the UI thread. An interrupt is only
				// logged, and the load still proceeds.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Advances before the reply arrives: from pageNum 2, page 3 is requested, and the
			// handler sets it back to 2 if the reply fails or has no items.
			pageNum++;
			loadHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what != 1){
						pageNum--;
					}
					loadHandler = null;
					System.out.println("pageNum:"+pageNum);
				}
				
			};
			HttpConn(pageNum, false);
			super.onPostExecute(result);
		}
		
	}
	
	private class TopRefresh extends AsyncTask<Void, Void, String>{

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
			// Saves the page so a failed reload can restore it. With pageNum 4, page 1 is
			// requested and pageNum becomes 1; on failure the handler puts back 4, and on success
			// it stays 1.
			final int pageNumber = pageNum;
			pageNum = 1;
			refreshHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what != 1){
						pageNum = pageNumber;
					}
					refreshHandler = null;
					System.out.println("pageNum:"+pageNum);
				}
				
			};
			HttpConn(pageNum, true);
			super.onPostExecute(result);
		}
		
	}
}
