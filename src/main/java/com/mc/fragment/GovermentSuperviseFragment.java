/*
 * Shows a paged, pull-to-refresh list of supervision consultations from the consult API, filtered
 * by a community picked in a popup and by the user's organization state. Pull-down and refresh()
 * reload page 1 and replace the list, while pull-up requests the next page and appends it. Each
 * gesture changes pageNum first and installs a one-shot Handler. HttpConn's callback then updates
 * the shared list and adapter and sends every pending handler a Message whose what field tells it
 * whether to keep or undo the page change. A static instance field lets other classes trigger a
 * reload.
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

public class GovermentSuperviseFragment extends Fragment {

    private Context context;
    private PullToRefreshListView listView;
    private RelativeLayout rlSelector;
    private TextView tvCommunity;
    private List<Consultation> list;
    private GovermentConsultAdapter adapter;
    private CommunityPopupWindow popupWindow;
    /**
     * Stays 0 until a community is picked in the popup, and is sent as communityid, so the first
     * load uses 0.
     */
    private int communityID = 0;
    /**
     * Read once when the fragment object is constructed, so StaticMember.user must already be set;
     * a null user makes construction throw a NullPointerException.
     */
    private int state = StaticMember.user.getIsOrganization();
    /**
     * 1-based index of the last page requested; TopRefresh resets it to 1 and BottomRefresh
     * advances it before each request, and their handlers undo the change when the request brings
     * no data.
     */
    private int pageNum = 1;

    /**
     * Set in onCreateView so other classes can call refresh(). It points to the most recently
     * created view of this fragment and is cleared when that view is destroyed.
     */
    public static GovermentSuperviseFragment instance;

    /**
     * One-shot handlers installed by TopRefresh and BottomRefresh; each is non-null only while its
     * request is pending and sets itself back to null after its first message, and HttpConn's
     * callback signals whichever are set at that moment.
     */
    private Handler refreshHandler;
    private Handler loadHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.public_consult_fragment, container, false);
        // Published before the view is returned, so refresh() can be called from outside as soon
        // as the view exists.
        instance = this;
        context = getActivity();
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
        // Cleared only while it still points at this fragment, so destroying an older view does
        // not wipe the reference to a newer one.
        if (instance == this) instance = null;
    }

    private void listener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both gestures go through AsyncTasks that wait about a second off the main thread
                // and then issue the request from onPostExecute on the main thread.
                new TopRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new BottomRefresh().execute();
            }
        });

        rlSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap, sized to the selector's width, and reused
                // afterwards, so the item listener is attached once.
                if (popupWindow == null) {
                    popupWindow = new CommunityPopupWindow(context, rlSelector.getWidth());
                    popupWindow.setListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Marks only the tapped row as chosen, so the popup shows a single
                            // selection after refresh().
                            for (int i = 0; i < popupWindow.list.size(); i++) {
                                if (i == position) {
                                    popupWindow.list.get(i).setChosen(true);
                                } else {
                                    popupWindow.list.get(i).setChosen(false);
                                }
                            }
                            popupWindow.refresh();
                            tvCommunity.setText(popupWindow.list.get(position).getCommunityName());
                            tvCommunity.setTextColor(getResources().getColor(R.color.title));
                            communityID = popupWindow.list.get(position).getID();
                            popupWindow.dismissPopupWindow();

                            // A new community starts from page 1 with isClear and isCommunity set,
                            // so the old community's items are replaced, or removed if the server
                            // reports no data; no handler is installed here, so pageNum stays 1
                            // whatever the result.
                            pageNum = 1;
                            HttpConn(communityID, pageNum, state, true, true);
                        }
                    });
                }
                popupWindow.showPopupWindow(rlSelector);
            }
        });
    }

    private void init() {
        list = new ArrayList<>();
        adapter = new GovermentConsultAdapter(context, list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        // Initial load with no handler pending, so its outcome never adjusts pageNum.
        HttpConn(communityID, pageNum, state, true, false);
    }

    /**
     * Issues one GET for the given page and applies the response in the callback: isClear replaces
     * the list and scrolls to the top, otherwise the page is appended; isCommunity matters only
     * when the server reports no data.
     */
    private void HttpConn(final int communityid, final int pageindex, final int state, final boolean isClear, final boolean isCommunity) {
        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                // The callback can arrive after the fragment is detached, when getString and
                // getResources would throw IllegalStateException, so the response is dropped.
                if (!isAdded()) return;
                // Both messages start with what=0 and are set to 1 below only on success, which is
                // how the handlers tell success from failure.
                Message refreshMsg = new Message();
                Message loadMsg = new Message();
                // Stops the pull indicator before parsing, so it ends whether or not the response
                // is usable.
                listView.onRefreshComplete();
                if (result == null) {
                    Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int status = json.getInt("status");
                        if (status == StaticMember.SUCCESS) {
                            // the server signals an empty result through "msg"
                            if (!json.getString("msg").equals("无数据")) {
                                // Items are gathered here and copied into the shown list only
                                // after every element parsed; a missing field in any element
                                // throws JSONException and leaves the displayed list untouched.
                                final List<Consultation> templist = new ArrayList<>();
                                JSONArray array = json.getJSONArray("Data");
                                for (int i = 0; i < array.length(); i++) {
                                    int iD = array.getJSONObject(i).getInt("ID");
                                    int userID = array.getJSONObject(i).getInt("UserID");
                                    String userPic = array.getJSONObject(i).getString("UserPic");
                                    String userTrueName = array.getJSONObject(i).getString("UserTrueName");
                                    String userName = array.getJSONObject(i).getString("UserName");
                                    String communityName = array.getJSONObject(i).getString("CommunityName");
                                    String qtitle = array.getJSONObject(i).getString("Qtitle");
                                    String ques = array.getJSONObject(i).getString("Ques");
                                    String pic1 = array.getJSONObject(i).getString("Pic1");
                                    String pic2 = array.getJSONObject(i).getString("Pic2");
                                    String pic3 = array.getJSONObject(i).getString("Pic3");
                                    String ans = array.getJSONObject(i).getString("Ans");
                                    String ansTime = array.getJSONObject(i).getString("AnsTime");
                                    String addTime = array.getJSONObject(i).getString("AddTime");
                                    templist.add(new Consultation(iD, userID, userPic, userTrueName, userName, communityName,
                                            qtitle, ques, pic1, pic2, pic3, ans, ansTime, addTime, false));
                                }
                                // refreshMsg treats any successful response as success, even an
                                // empty Data array, but loadMsg needs at least one item: an empty
                                // page 4 during pull-up leaves loadMsg.what at 0, and
                                // BottomRefresh drops pageNum back to 3.
                                refreshMsg.what = 1;
                                if (templist.size() != 0) loadMsg.what = 1;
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
                        } else {
                            // A non-success status shows the server's own msg text.
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                // Reached after success, a JSON error and a null result. On a failure the messages
                // keep what=0, so the handlers roll pageNum back.
                if (loadHandler != null) {
                    // The handlers were created on the main thread, so handleMessage runs later on
                    // its looper, after this callback returns.
                    loadHandler.sendMessage(loadMsg);
                }
                if (refreshHandler != null) {
                    refreshHandler.sendMessage(refreshMsg);
                }
            }
        });
        List<String> key = new ArrayList<>();
        key.add("communityid");
        key.add("pageindex");
        key.add("type");
        key.add("state");
        List<Object> value = new ArrayList<>();
        value.add(communityid);
        value.add(pageindex);
        value.add(StaticMember.SUPERVISE);
        value.add(state);
        // The four values are sent as plain query parameters and also, in the same order in the
        // key and value lists, passed to NormalParamsUtil.getNormalParams, whose output is
        // appended after them.
        httpRequest.get(API.baseUrl + API.version + API.consult,
                "communityid=" + communityid + "&pageindex=" + pageindex + "&type=" + StaticMember.SUPERVISE + "&state=" + state +
                NormalParamsUtil.getNormalParams(key, value), true);
    }


    /**
     * Public entry point, reached through instance, that acts like a pull-down: page 1 is reloaded
     * and the list replaced.
     */
    public void refresh() {
        new TopRefresh().execute();
    }

    private class TopRefresh extends AsyncTask<Void, Void, String> {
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
            // Remembers the current page so a failed reload can restore it: with pageNum 3 a
            // reload sets it to 1; success keeps 1, while a null, unparseable or no-data response
            // puts 3 back.
            final int pageNumber = pageNum;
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
            HttpConn(communityID, pageNum, state, true, false);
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
            // Advanced before the request so HttpConn asks for the next page; the handler reverses
            // it if nothing came back.
            pageNum++;
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what != 1) {
                        pageNum--;
                        // Shown for every unsuccessful load, including network and parse failures,
                        // where it follows the failure toast.
                        Toast.makeText(context, context.getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
                    }
                    loadHandler = null;
                    System.out.println("pageNum:" + pageNum);
                }
            };
            // isClear false appends the new page to the existing list.
            HttpConn(communityID, pageNum, state, false, false);
            super.onPostExecute(result);
        }
    }
}
