/*
 * Shows a paged gallery of items of the StaticMember.PSHOW type, each with a picture count and
 * three picture fields, fetched from the activity-list endpoint. A pull-down reloads page 1 and a
 * pull-up appends the next page. onCreateView binds listView, sets listeners, and lets init
 * request the first page. HttpConn's callback fills list, notifies the GalleryAdapter, and then
 * sends what 1 or 0 to refreshHandler or loadHandler. Those handlers belong to TopRefresh and
 * BottomRefresh and undo their change to pageNum when the reply is rejected.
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
import com.mc.activity.PhotoListActivity;
import com.mc.adapter.GalleryAdapter;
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
 * 风采展示
 */
public class PartyStyleShowFragment extends Fragment {
	
	private Context context;
	
	/**
	 * Sent as typeid, so the shared activity-list endpoint returns this fragment's category.
	 */
	private static final int TYPEID = StaticMember.PSHOW;
	
	private PullToRefreshListView listView;
	
	/**
	 * TopRefresh sets this just before its request, and its handleMessage resets it to null after
	 * one message.
	 */
	private Handler refreshHandler;
	
	/**
	 * BottomRefresh sets this just before its request, and its handleMessage resets it to null
	 * after one message.
	 */
	private Handler loadHandler;
	
	private GalleryAdapter adapter;
	
	private List<ListActivity> list;
	
	/**
	 * Last page shown; pull-ups request the page after it and pull-downs request page 1.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.party_style_show_fragment, container, false);
		context = getActivity();
		// Bound before listener() and init(), since both use listView.
		listView = (PullToRefreshListView)view.findViewById(R.id.listview);
		listener();
		init();
		return view;
	}

	private void init(){
		list = new ArrayList<ListActivity>();
		adapter = new GalleryAdapter(context, list);
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);
		// Page 1 matches the starting pageNum, so this first load needs no counter change.
		HttpConn(1, true);
	}
	
	private void HttpConn(int pageindex, final boolean isClear){
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// Skips replies that arrive after the fragment is detached, where getString would
				// throw.
				if(!isAdded()){
					return;
				}
				
				// Both messages start with what 0, so every path that does not set them reports
				// failure.
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				
				// Called before any branch, so the refresh indicator stops even on a null reply.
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
					// Any missing field, including one in a single item, throws and drops the
					// whole page with both messages left at 0.
					if(status == StaticMember.SUCCESS){
						if(!json.getString("msg").equals("无数据")){
							List<ListActivity> templist = new ArrayList<ListActivity>();
							JSONArray array = json.getJSONArray("Data");
							for(int i=0; i<array.length(); i++){
								int ID = array.getJSONObject(i).getInt("ID");
								String Title = array.getJSONObject(i).getString("Title");
								int PicCount = array.getJSONObject(i).getInt("PicCount");
								String Pic1 = array.getJSONObject(i).getString("Pic1");
								String Pic2 = array.getJSONObject(i).getString("Pic2");
								String Pic3 = array.getJSONObject(i).getString("Pic3");
								
								templist.add(new ListActivity(ID, Title, PicCount, Pic1, Pic2, Pic3));
							}
							// A reload accepts an empty Data array, but a pull-up needs at least
							// one item to keep its advanced page number.
							refreshMsg.what = 1;
							if(templist.size() != 0){
								loadMsg.what = 1;
							}
							// First load and pull-down replace the contents; pull-up only appends.
							if(isClear){
								list.clear();
							}
							list.addAll(templist);
							adapter.notifyDataSetChanged();
						}else{
							// On the no-data sentinel, neither message is set to 1, so pending
							// page changes are rolled back.
							Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Sent after every outcome, so each pending pull gets exactly one verdict.
				if(loadHandler != null){
					loadHandler.sendMessage(loadMsg);
				}
				if(refreshHandler != null){
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		// NormalParamsUtil receives the keys and values paired by index; the same pair is also
		// written literally into params.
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
				Intent intent = new Intent(context, PhotoListActivity.class);
				// PhotoListActivity gets a fixed kind of "party" together with the item ID under
				// the key "ID".
				intent.putExtra("kind", "party");
				intent.putExtra("ID", list.get(position-1).getID());
				startActivity(intent);
			}
			
		});
	}
	
	
	private class BottomRefresh extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Delays the request by about a second on a background thread; an interrupt is
				// only logged.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Advances first: from pageNum 1, page 2 is requested, and the handler sets it back to
			// 1 on failure or an empty page.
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
			// Captures the page so a rejected reload can restore it: with pageNum 3, page 1 is
			// requested, and on failure pageNum returns to 3.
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
