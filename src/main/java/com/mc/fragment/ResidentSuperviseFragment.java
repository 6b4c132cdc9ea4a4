/*
 * Lists supervision entries, requested from the consult endpoint with type StaticMember.SUPERVISE,
 * for a selected community in a pull-to-refresh list that pages from index 1. init loads the first
 * page once the listeners are attached. A pull down reloads page 1, a pull up appends the
 * following page, and picking a community from the popup restarts at page 1 for that community.
 * HttpConn performs each request and, in its callback, updates the shared list and adapter before
 * messaging refreshHandler or loadHandler, whose handlers decide whether pageNum stays or reverts.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.PublicConsultAdapter;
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

public class ResidentSuperviseFragment extends Fragment {

	private PullToRefreshListView listView;
	private RelativeLayout rlSelector;
	private TextView tvCommunity;
	private PublicConsultAdapter adapter;
	private List<Consultation> list;
	private Context context;
    /**
     * Non-null only between a reload's request and the handling of its reply message.
     */
    private Handler refreshHandler;
    /**
     * Set by BottomRefresh for the span of one load-more request; its handler rolls pageNum back
     * when the page came back empty or failed.
     */
    private Handler loadHandler;
    private CommunityPopupWindow popupWindow;
    
    /**
     * Stays 0 until a community is picked, and the first request from init sends that value.
     */
    private int communityID = 0;
    /**
     * The initializer dereferences StaticMember.user, so that user must exist before this fragment
     * is instantiated.
     */
    private int state = StaticMember.user.getIsOrganization();
    private int pageNum = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_consult_fragment, container, false);
		this.context = getActivity();
		
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		rlSelector = (RelativeLayout) view.findViewById(R.id.rl_selector);
		tvCommunity = (TextView) view.findViewById(R.id.tv_community);
		
		listener();
	    init();
	    
		return view;
	}
	
	private void listener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new BottomRefresh().execute();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new TopRefresh().execute();
			}
		});
		
		rlSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Created lazily on the first tap with the selector's current width; later taps
				// only show it again.
				if (popupWindow == null) {
					popupWindow = new CommunityPopupWindow(context,
							rlSelector.getWidth());
					popupWindow.setListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Marks the tapped row chosen and clears the flag on all others before
							// redrawing the popup.
							for (int i = 0; i < popupWindow.list.size(); i++) {
								if (i == position) {
									popupWindow.list.get(i).setChosen(true);
								} else {
									popupWindow.list.get(i).setChosen(false);
								}
							}
							popupWindow.refresh();

							tvCommunity.setText(popupWindow.list.get(position)
									.getCommunityName());
							tvCommunity.setTextColor(getResources().getColor(
									R.color.title));
							communityID = popupWindow.list.get(position)
									.getID();
							popupWindow.dismissPopupWindow();
							// Selecting a community replaces the list from page 1; with
							// isCommunity set, a "无数据" reply clears the list.
							pageNum = 1;
							HttpConn(communityID, pageNum, 
									state, true, true);
						}
					});
				}

				popupWindow.showPopupWindow(rlSelector);
			}
		});
	}
	
	private class TopRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The delay runs on a worker thread; onPostExecute is back on the UI thread, so
				// the Handler created there delivers to the main looper.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// This local keeps the previous index, so a failed reload restores it instead of
			// leaving 1.
			final int pageNumber = pageNum;
			pageNum = 1;
			refreshHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A what of 1 comes only from a success status with a msg other than "无数据",
					// regardless of how many rows arrived.
					if (msg.what != 1) 
						pageNum = pageNumber;
					
					refreshHandler = null;
					System.out.println("pageNum:" + pageNum);
				}
			};
			HttpConn(communityID, pageNum, 
					state, true, false);

			super.onPostExecute(result);
		}
	}

	private class BottomRefresh extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: with pageNum 4 the request asks for page 5; if the callback's loadMsg.what
			// is still 0, the handler drops it back to 4 and shows null_hint.
			pageNum++;
			loadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what != 1) {
						pageNum--;
						Toast.makeText(context, context.getString(R.string.null_hint),
								Toast.LENGTH_SHORT).show();
					}

					loadHandler = null;
					System.out.println("pageNum:" + pageNum);
				}
			};
			HttpConn(communityID, pageNum, state, false, false);
			
			super.onPostExecute(result);
		}
	}
	
	private void init() {
		list = new ArrayList<Consultation>();
		adapter = new PublicConsultAdapter(context, list);
	    listView.setMode(PullToRefreshBase.Mode.BOTH);
	    listView.setAdapter(adapter);
	    
	    HttpConn(communityID, pageNum, state, true, false);
	}
	
	private void HttpConn(final int communityid, final int pageindex, final int state, 
			final boolean isClear, final boolean isCommunity) {
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// A detached fragment can no longer resolve strings or resources, so the callback
				// ends here and neither handler is messaged.
				if (!isAdded()) return;
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				// Ends the pull animation whatever the outcome.
				listView.onRefreshComplete();
				//网络故障 
				if (result == null) {
					Toast.makeText(context, getString(R.string.http_failure),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// 数据获取成功！
						if (json.getInt("status") == StaticMember.SUCCESS) {
							// 有数据
							if (!json.getString("msg").equals("无数据")) {
								// A missing key makes getInt or getString throw JSONException,
								// which the catch below reports; nothing from this reply reaches
								// the list.
								JSONArray array = json.getJSONArray("Data");
								List<Consultation> templist = new ArrayList<Consultation>();
								for (int i = 0; i < array.length(); i++) {
									int iD = array.getJSONObject(i).getInt("ID");
									int userID = array.getJSONObject(i).getInt("UserID");					
									String userPic = array.getJSONObject(i).getString("UserPic");
									String userTrueName = array.getJSONObject(i).getString("UserTrueName");
									String userName = array.getJSONObject(i).getString("UserName");
									String communityName = array.getJSONObject(i).getString("CommunityName");
									String Qtitle = array.getJSONObject(i).getString("Qtitle");
									String Ques = array.getJSONObject(i).getString("Ques");
									String Pic1 = array.getJSONObject(i).getString("Pic1");
									String Pic2 = array.getJSONObject(i).getString("Pic2");
									String Pic3 = array.getJSONObject(i).getString("Pic3");
									String Ans = array.getJSONObject(i).getString("Ans");
									String AnsTime = array.getJSONObject(i).getString("AnsTime");
									String AddTime = array.getJSONObject(i).getString("AddTime");

									templist.add(new Consultation(iD, userID, userPic, userTrueName,
											userName, communityName, Qtitle, Ques, Pic1, Pic2, Pic3,
											Ans, AnsTime, AddTime, false));
								}

								// Assigned only after the loop completes, so a parse error leaves
								// both messages at 0.
								refreshMsg.what = 1;
								// loadMsg needs at least one row, so an empty page counts as the
								// end for load-more.
								if (templist.size() != 0) {
									loadMsg.what = 1;
								}
								// isClear replaces the list and scrolls back to the first row;
								// otherwise rows are appended after the current ones.
								if (isClear) {
									list.clear();
									list.addAll(templist);

									adapter.notifyDataSetChanged();

									listView.getRefreshableView().setSelection(0);
								} else {
									list.addAll(templist);
									adapter.notifyDataSetChanged();
								}
							} else if (isCommunity) {
								// Only a community switch clears the list on "无数据"; reloads and
								// load-more leave the current rows in place.
								list.clear();
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Only JSONException is caught here, so any other runtime exception
						// escapes onResult and the handler messages below are not sent.
						Toast.makeText(context, getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				// Both messages go to whichever handlers are installed, and each handler nulls its
				// own field after running.
				if (loadHandler != null) {
					loadHandler.sendMessage(loadMsg);
				}
				if (refreshHandler != null) {
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		// key and value mirror the query parameters pair by pair, in the same order, for
		// NormalParamsUtil.getNormalParams, whose result is appended to the query string.
		List<String> key = new ArrayList<String>();
		key.add("communityid");
		key.add("pageindex");
		key.add("type");
		key.add("state");
		List<Object> value = new ArrayList<Object>();
		value.add(communityid);
		value.add(pageindex);
		value.add(StaticMember.SUPERVISE);
		value.add(state);
		httpRequest.get(API.baseUrl + API.version + API.consult,
				"communityid=" + communityid + "&pageindex=" + pageindex + "&type=" + StaticMember.SUPERVISE + "&state=" + state + 
				NormalParamsUtil.getNormalParams(key, value), true);
	}
	
	/**
	 * Public entry to the pull-down path: waits one second, reloads page 1 and lets refreshHandler
	 * restore pageNum if that fails.
	 */
	public void refresh() {
		new TopRefresh().execute();
	}
}
