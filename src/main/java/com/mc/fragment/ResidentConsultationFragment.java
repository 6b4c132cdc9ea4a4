/*
 * Shows a paged list of consultation entries for a chosen community in a pull-to-refresh list,
 * loading pages from the consult endpoint with type StaticMember.CONSULTATION. onCreateView
 * attaches the listeners and then calls init, which sends the first page request. Pulling down
 * reloads page 1 and pulling up appends the next page, each after a one-second delay in an
 * AsyncTask. Every request goes through HttpConn, whose callback parses the JSON into the shared
 * list and adapter. It then messages whichever of refreshHandler and loadHandler is installed, so
 * those handlers can keep or roll back pageNum.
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
import org.json.JSONObject;

public class ResidentConsultationFragment extends Fragment {

    private PullToRefreshListView listView;
	private RelativeLayout rlSelector;
	private TextView tvCommunity;
	private PublicConsultAdapter adapter;
	private List<Consultation> list;
	private Context context;
    /**
     * Installed by TopRefresh just before its request and reset to null once it handles the
     * reply's message; while non-null, the HttpConn callback reports the reload's outcome to it.
     */
    private Handler refreshHandler;
    /**
     * Installed by BottomRefresh for one load-more request; its handler steps pageNum back when
     * the reply failed or held no rows.
     */
    private Handler loadHandler;
    private CommunityPopupWindow popupWindow;
    
    private int communityID = 0;
    /**
     * Read once when the fragment object is constructed, so StaticMember.user must already be
     * non-null then; it is sent as the state query parameter.
     */
    private int state = StaticMember.user.getIsOrganization();
    /**
     * Index of the last page requested, starting at 1; a failed pull restores the earlier value
     * through the handlers.
     */
    private int pageNum = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.private_consult_fragment, container, false);
		this.context = getActivity();
		
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		rlSelector = (RelativeLayout) view.findViewById(R.id.rl_selector);
		tvCommunity = (TextView) view.findViewById(R.id.tv_community);
		
		// Listeners are attached before init, and init creates the list and adapter before it
		// makes the first request whose callback uses them.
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
				// The popup is built on the first tap only, sized to the selector's width at that
				// moment, and its item listener is registered once and reused on later taps.
				if (popupWindow == null) {
					popupWindow = new CommunityPopupWindow(context,
							rlSelector.getWidth());
					popupWindow.setListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Exactly one entry ends up chosen: the tapped position is marked and
							// every other entry is cleared, then refresh redraws the popup.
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
							// Picking a community clears the list (isClear) and, through
							// isCommunity, also empties it when the server reports no data. The
							// new community starts at page 1.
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
				// The one-second pause runs off the UI thread; onPostExecute then runs on the UI
				// thread, where the Handler below is created and bound to the main looper.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: after two pulls up pageNum is 3; it is set to 1 for the reload, and if the
			// reply fails (refreshMsg.what left at 0) the handler puts 3 back.
			final int pageNumber = pageNum;
			pageNum = 1;
			refreshHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// refreshMsg.what is 1 whenever the server reports success with a msg other
					// than "无数据", even with an empty Data array, so only failures, non-success
					// statuses and "无数据" replies restore the old page.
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
			// Advanced before the request so HttpConn asks for the next page; for example, 2
			// becomes 3, and an empty or failed reply brings it back to 2 with the null_hint
			// toast.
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
	
	private void HttpConn(final int communityid, final int pageindex, final int state, final boolean isClear, final boolean isCommunity) {
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// Once the fragment is detached, getString and getResources would throw, so the
				// reply is dropped; this also skips the handler messages below, leaving pageNum as
				// the pull set it.
				if (!isAdded()) return;
				Message refreshMsg = new Message();
				Message loadMsg = new Message();
				// Stops the pull indicator on every reply that gets past the detach check,
				// including failures.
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
								// A missing key makes getInt or getString throw, which the catch
								// turns into a failure toast; templist is then discarded and the
								// shown list stays unchanged.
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

								// Set only after every row has parsed, so a parse failure leaves
								// both messages at 0.
								refreshMsg.what = 1;
								// An empty page keeps loadMsg at 0, which makes BottomRefresh step
								// pageNum back.
								if (templist.size() != 0) {
									loadMsg.what = 1;
								}
								// Reloads and community picks replace the contents and scroll to
								// the top, while pulls up append.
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
								list.clear();
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(context, getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				// The messages are sent in every case that gets past the detach check; their what
				// values default to 0, which the handlers read as failure.
				if (loadHandler != null) {
					loadHandler.sendMessage(loadMsg);
				}
				if (refreshHandler != null) {
					refreshHandler.sendMessage(refreshMsg);
				}
			}
		});
		// key and value are parallel lists in the same order as the query string, passed to
		// NormalParamsUtil.getNormalParams, whose result is appended to the query.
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
		httpRequest.get(API.baseUrl + API.version + API.consult,
				"communityid=" + communityid + "&pageindex=" + pageindex + "&type=" + StaticMember.CONSULTATION + "&state=" + state + NormalParamsUtil.getNormalParams(key, value), true);
	}
	
	/**
	 * Follows the same path as a pull down: after the one-second delay page 1 is reloaded, and
	 * pageNum is kept or restored depending on the outcome.
	 */
	public void refresh() {
		new TopRefresh().execute();
	}
}
