/*
 * Lists a resident's government consultations page by page, with pull-down refresh, pull-up paging
 * and a community filter. Every load goes through HttpConn. Its callback parses the JSON into
 * Consultation items, replaces or extends the list shared with the adapter, and posts a Message to
 * whichever of refreshHandler and loadHandler is installed. TopRefresh and BottomRefresh change
 * pageNum before the request and install those handlers, which roll pageNum back when the reply
 * brought no data. Picking a community reloads page 1 for it, and refresh() lets other screens
 * start a pull-down reload.
 */
package com.mc.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.GovermentConsultAdapter;
import com.mc.bean.Consultation;
import com.mc.fengzhong.R;
import com.mc.popupwindow.CommunityPopupWindow;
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
 * 住户的政务咨询
 */
public class GovermentConsultationFragment extends Fragment {
	private Context context;
	private RelativeLayout rlSelector;
	private TextView tvCommunity;
	private CommunityPopupWindow popupWindow;
	private PullToRefreshListView listView;
	private GovermentConsultAdapter adapter;
	private List<Consultation> list;
	/**
	 * Each handler is set only while its refresh or load is pending and clears its own field on
	 * its first message; HttpConn sends to any that is non-null.
	 */
	private Handler refreshHandler,loadHandler;
	/**
	 * state is read from StaticMember.user when the fragment is instantiated, so that user must
	 * already be set; communityID stays 0 until a community is picked.
	 */
	private int communityID = 0,state = StaticMember.user.getIsOrganization(),pageNum = 1;
	public static GovermentConsultationFragment instance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.private_consult_fragment, container, false);
		// Static handle so other screens can call refresh(); it points to the most recently
		// created view and is cleared when that view is destroyed.
		instance = this;
		context = getActivity();
		
		// The views are found before listener() and init() run, because init() starts a request
		// whose callback uses listView and the adapter.
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		rlSelector = (RelativeLayout) view.findViewById(R.id.rl_selector);
		tvCommunity = (TextView) view.findViewById(R.id.tv_community);

		listener();
		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(instance == this) instance = null;
	}
	
	// 设置监听器
	private void listener() {
		// 下拉刷新和上拉加载监听
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new TopRefresh().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new BottomRefresh().execute();
			}
		});
		// 设置小区选择框
		rlSelector.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Created on the first tap, sized to the selector's width at that moment, and
				// reused after that.
				if(popupWindow == null){
					popupWindow = new CommunityPopupWindow(context, rlSelector.getWidth());
					popupWindow.setListener(new OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Marks only the tapped row as chosen; for example, tapping position 2
							// of 4 leaves rows 0, 1 and 3 unchosen. The popup is then redrawn.
							for(int i = 0; i < popupWindow.list.size(); i++){
								if(i == position){
									popupWindow.list.get(i).setChosen(true);
								}else{
									popupWindow.list.get(i).setChosen(false);
								}
							}
							popupWindow.refresh();
							tvCommunity.setText(popupWindow.list.get(position).getCommunityName());	// 设置小区框文字
							tvCommunity.setTextColor(getResources().getColor(R.color.title));		// 设置小区框字体颜色
							communityID = popupWindow.list.get(position).getID();
							popupWindow.dismissPopupWindow();
							// A community change reloads page 1 with isClear and isCommunity set,
							// so an empty result also empties the list.
							pageNum = 1;
							HttpConn(communityID,pageNum,state,true,true);
						}
					});
				}
				popupWindow.showPopupWindow(rlSelector);
			}
		});
	}
	private void init(){
		list = new ArrayList<Consultation>();
		adapter = new GovermentConsultAdapter(context, list);
		// BOTH enables pull-down and pull-up, which start TopRefresh and BottomRefresh
		// respectively.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);
		HttpConn(communityID,pageNum,state,true,false);
	}
	/**
	 * isClear decides whether arriving rows replace or extend the list, and isCommunity decides
	 * whether a no-data reply empties it. A pull-down passes (true, false), a pull-up (false,
	 * false) and a community change (true, true).
	 */
	private void HttpConn(int communityid,int pageindex,int state,final boolean isClear,final boolean isCommunity) {
		HttpRequest httpRequest = new HttpRequest(context,new HttpRequestCallback<String>(){
			@Override
			public void onResult(String result) {
				// Returns before touching views, resources or getString(), which need the fragment
				// to be attached.
				if(!isAdded()) return;
				Message refreshMsg = new Message();	// 下拉刷新消息
				Message loadMsg = new Message();	// 上拉加载消息
				// Stops the pull indicator for every outcome, failures included.
				listView.onRefreshComplete();
				if (result == null) {
					Toast.makeText(context,getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == StaticMember.SUCCESS) {
							// A success reply whose msg is the no-data text skips parsing, so both
							// messages keep what 0.
							if(!jsonObject.getString("msg").equals("无数据")){
								List<Consultation> templist = new ArrayList<Consultation>();
								JSONArray array = jsonObject.getJSONArray("Data");
								for (int i = 0; i < array.length(); i++) {
									int ID = array.getJSONObject(i).getInt("ID");
									int UserID = array.getJSONObject(i).getInt("UserID");
									String userpic = array.getJSONObject(i).getString("UserPic");
									String usertruename = array.getJSONObject(i).getString("UserTrueName");
									String userName = array.getJSONObject(i).getString("UserName");
									String communityname = array.getJSONObject(i).getString("CommunityName");
									String qtitle = array.getJSONObject(i).getString("Qtitle");
									String ques = array.getJSONObject(i).getString("Ques");
									String pic1 = array.getJSONObject(i).getString("Pic1");
									String pic2 = array.getJSONObject(i).getString("Pic2");
									String pic3 = array.getJSONObject(i).getString("Pic3");
									String ans = array.getJSONObject(i).getString("Ans");
									String anstime = array.getJSONObject(i).getString("AnsTime");
									String addtime = array.getJSONObject(i).getString("AddTime");
									templist.add(new Consultation(ID, UserID, userpic, usertruename, userName, communityname, qtitle, ques, pic1, pic2, pic3, ans, anstime, addtime, false));
								}
								// refreshMsg.what is 1 for any page with data, even an empty array.
								// loadMsg.what is 1 only when rows arrived, which tells the load
								// handler whether to keep the page increment.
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
								if(isCommunity){
									list.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							// A non-success status shows the server's own msg instead of the
							// generic failure text.
							Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context,getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				// Handlers are notified after every result, a null one too, so a failed load rolls
				// pageNum back and the handler is cleared.
				if(loadHandler != null){
					loadHandler.sendMessage(loadMsg);
				}
				if(refreshHandler != null){
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		List<String> key = new ArrayList<String>();
		key.add("communityid");
		key.add("pageindex");
		key.add("type");
		key.add("state");
		List<Object> value = new ArrayList<Object>();
		value.add(communityid);
		value.add(pageindex);
		value.add(StaticMember.CONSULTATION);
		value.add(state);
		// The four fields are written into params by hand. The same names and values also go to
		// NormalParamsUtil, whose output is appended after them.
		String params = "communityid="+communityid+"&pageindex="+pageindex+"&type="+StaticMember.CONSULTATION+"&state="+state+NormalParamsUtil.getNormalParams(key, value);
		String url = API.baseUrl + API.version + API.consult;
		httpRequest.get(url, params, true);
	}
	// 下拉刷新
	private class TopRefresh extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// The one-second sleep runs in the background and only delays the request;
				// onPostExecute then runs on the main thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// Keeps the page reached so far, for example 4 after three pull-ups. Page 1 is
			// fetched, and if that reply is the no-data text or fails, pageNum returns to 4 so the
			// next pull-up asks for page 5.
			final int pageNumber = pageNum;
			pageNum = 1;
			// Created in onPostExecute, so it is bound to the main thread's looper and
			// handleMessage runs there.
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
			HttpConn(communityID,pageNum,state,true,false);
			super.onPostExecute(result);
		}
	}
	// 上拉加载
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
			// Incremented before the request so HttpConn asks for the next page; for example, 3
			// becomes 4. If page 4 brings no rows, fails or is the no-data reply, the handler sets
			// it back to 3 and shows the null_hint toast.
			pageNum++;
			loadHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what != 1){
						pageNum--;
						Toast.makeText(context,context.getString(R.string.null_hint),Toast.LENGTH_SHORT).show();
					}
					loadHandler = null;
					System.out.println("pageNum:"+pageNum);
				}
			};
			// isClear is false, so the new page is appended after the rows already shown.
			HttpConn(communityID,pageNum,state,false,false);
			super.onPostExecute(result);
		}
	}
	/**
	 * Follows the same path as a pull-down, including the one-second delay; other screens reach it
	 * through the static instance.
	 */
	public void refresh(){
		new TopRefresh().execute();
	}
}
