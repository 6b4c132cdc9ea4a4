/*
 * Shows the current user's own consultations as a paged, pull-to-refresh list loaded from the
 * myconsult API. Pull-down and refresh() reload page 1 and replace the list, while pull-up
 * advances pageNum, requests that page and appends it. Each gesture waits about a second in an
 * AsyncTask, then installs a one-shot Handler before calling HttpConn. Its callback updates the
 * shared list and adapter and sends the pending handlers a Message whose what field tells them
 * whether to keep or undo the page change.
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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.PrivateConsultAdapter;
import com.mc.bean.Consultation;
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

public class MyConsulationFragment extends Fragment {

    private Context context;
    private PullToRefreshListView listView;
    /**
     * Backing list owned by the adapter; HttpConn changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<Consultation> list;
    private PrivateConsultAdapter adapter;
    /**
     * 1-based index of the last page requested; set to 1 by TopRefresh, advanced by BottomRefresh,
     * and restored by their handlers when the request brings no data.
     */
    private int pageNum = 1;

    /**
     * Each is non-null only while its gesture's request is pending, and it nulls itself after
     * handling one message.
     */
    private Handler refreshHandler;
    private Handler loadHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_consult_fragment, container, false);
        context = getActivity();
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        listener();
        init();
        return view;
    }

    private void listener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new TopRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new BottomRefresh().execute();
            }
        });
    }

    private void init() {
        list = new ArrayList<>();
        adapter = new PrivateConsultAdapter(context, list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        // First load with no handler pending, so its result never changes pageNum.
        HttpConn(pageNum, true, false);
    }

    /**
     * Requests one page of the user's consultations; isClear replaces the list and scrolls to the
     * top, otherwise the page is appended.
     */
    private void HttpConn(final int pageindex, final boolean isClear, final boolean isCommunity) {
        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                // Drops responses that arrive after the fragment is detached, where getString
                // would throw IllegalStateException.
                if (!isAdded()) return;
                Message refreshMsg = new Message();
                Message loadMsg = new Message();
                // Ends the pull indicator before parsing, so it stops on success and failure
                // alike.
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
                                JSONArray array = json.getJSONArray("Data");
                                // Items are copied into the shown list only after every element
                                // parsed, so a JSONException on any element leaves the display
                                // unchanged and both messages at 0.
                                List<Consultation> templist = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    String qtitle = array.getJSONObject(i).getString("Qtitle");
                                    String ques = array.getJSONObject(i).getString("Ques");
                                    String pic1 = array.getJSONObject(i).getString("Pic1");
                                    String pic2 = array.getJSONObject(i).getString("Pic2");
                                    String pic3 = array.getJSONObject(i).getString("Pic3");
                                    String ans = array.getJSONObject(i).getString("Ans");
                                    String ansTime = array.getJSONObject(i).getString("AnsTime");
                                    String addTime = array.getJSONObject(i).getString("AddTime");
                                    // Only question, picture and answer fields are read; this
                                    // constructor takes no user or community data.
                                    templist.add(new Consultation(qtitle, ques, pic1, pic2, pic3, ans, ansTime, addTime, false));
                                }
                                // refreshMsg succeeds on any parsed response, while loadMsg also
                                // needs a non-empty page: if page 3 comes back empty,
                                // BottomRefresh returns pageNum to 2.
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
                            // Unlike the success path, a non-success status shows the generic
                            // failure text rather than the server's msg.
                            Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                if (loadHandler != null) {
                    loadHandler.sendMessage(loadMsg);
                }
                if (refreshHandler != null) {
                    refreshHandler.sendMessage(refreshMsg);
                }
            }
        });
        List<String> key = new ArrayList<>();
        key.add("userid");
        key.add("pageindex");
        key.add("type");
        List<Object> value = new ArrayList<>();
        // The user id is read from StaticMember.user on each request, so that user must be set
        // whenever a load runs.
        value.add(StaticMember.user.getID());
        value.add(pageindex);
        value.add(StaticMember.CONSULTATION);
        // Same values as the query string, passed in matching order through the key and value
        // lists to NormalParamsUtil.getNormalParams, whose output is appended.
        httpRequest.get(API.baseUrl + API.version + API.myconsult,
                "userid=" + StaticMember.user.getID() + "&pageindex=" + pageindex + "&type=" + StaticMember.CONSULTATION +
                NormalParamsUtil.getNormalParams(key, value), true);
    }

    /**
     * Public way to trigger the same reload as a pull-down.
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
            // Saved so a failed reload can restore the page: from pageNum 4 a reload requests page
            // 1, and a failure sets it back to 4.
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
            HttpConn(pageNum, true, false);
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
            // Moves to the next page before the request; the handler steps back and shows a hint
            // if nothing arrived.
            pageNum++;
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what != 1) {
                        pageNum--;
                        Toast.makeText(context, context.getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
                    }
                    loadHandler = null;
                    System.out.println("pageNum:" + pageNum);
                }
            };
            HttpConn(pageNum, false, false);
            super.onPostExecute(result);
        }
    }
}
