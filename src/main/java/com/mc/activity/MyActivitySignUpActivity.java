/*
 * Shows the signed-in user's activity sign-ups as a paged pull-to-refresh list fetched from the
 * server. Creation wires the views and loads page 1. Pulling down reloads from page 1, and pulling
 * up appends the next page, each after a one-second background wait. HttpConn parses each JSON
 * reply into the shared list and reports the outcome through two one-shot Handlers. A pull
 * installs its Handler just before its request, so a failed or empty load can roll pageNum back. A
 * tapped row opens its detail screen by ID.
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

/**
 * 我的报名活动activity
 */
public class MyActivitySignUpActivity extends Activity {
    /**
     * Same List instance the adapter was built over, so clearing or adding here followed by
     * notifyDataSetChanged changes what the rows show.
     */
    private List<ListActivity> list;
    private Context context;

    private TextView tvTitle;
    private ImageButton ibBack;
    private PullToRefreshListView listView;
    private MainListAdapter adapter;

    /**
     * Last page requested, starting at 1. Pulls move it before the request, and the handlers below
     * undo the move when the reply does not confirm it.
     */
    private int pageNum = 1;
    /**
     * Each is non-null only between a pull's onPostExecute and the handling of its message, which
     * sets it back to null. The first load in init runs with both null, so no message is sent for
     * it.
     */
    private Handler loadHandler, refreshHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_signup_activity);

        context = this;

        findView();
        listener();
        init();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.title_bar_name);
        ibBack = (ImageButton) findViewById(R.id.title_bar_back);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void listener() {
        // 返回
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 刷新加载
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

        // 点击进入详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position会重1开始计算，所以要自减1
                Intent intent = new Intent(context, VLoveActivityDetailActivity.class);
                // Reads the current list contents, so the ID matches the row as last shown after
                // any refresh or append.
                intent.putExtra("id", list.get(position - 1).getID());
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    private void init() {
        tvTitle.setText(getString(R.string.my_sign_up));

        list = new ArrayList<>();
        adapter = new MainListAdapter(context, list);
        // BOTH enables pull-down and pull-up, routing them to onPullDownToRefresh and
        // onPullUpToRefresh above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);

        // isClear is true so the first page replaces whatever the list holds; pageNum already
        // equals 1 here.
        HttpConn(1, true);
    }

    /**
     * pageindex is sent to the server as given. isClear chooses between replacing the list (top
     * refresh and first load) and appending to it (bottom refresh).
     */
    private void HttpConn(int pageindex, final boolean isClear) {
        HttpRequest httpRequest = new HttpRequest(this,
                new HttpRequestCallback<String>() {

                    @Override
                    public void onResult(String result) {
                        // Both messages start with what 0, which the handlers read as failure;
                        // only a parsed Data array sets them to 1 below.
                        Message refreshMsg = new Message();
                        Message loadMsg = new Message();

                        // Ends the pull animation on every reply, including failures, so the list
                        // does not stay in the refreshing state.
                        listView.onRefreshComplete();
                        if (result == null) {
                            Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                System.out.println(json);
                                int status = json.getInt("status");
                                if (status == StaticMember.SUCCESS) {
                                    // A success status whose msg is the no-data text leaves both
                                    // messages at 0, so a pull-up in that case rolls pageNum back.
                                    if (!json.getString("msg").equals("无数据")) {
                                        List<ListActivity> templist = new ArrayList<ListActivity>();
                                        JSONArray array = json.getJSONArray("Data");
                                        for (int i = 0; i < array.length(); i++) {
                                            // Any missing key or non-numeric value for an int
                                            // field throws JSONException, which drops the whole
                                            // page, not just that row, and leaves both messages at
                                            // 0.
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
                                        // refreshMsg counts as success once the array parses, even
                                        // if it is empty, but loadMsg needs at least one row.
                                        // Example: pageNum 2, a pull-up makes it 3, the server
                                        // returns an empty Data array, loadMsg.what stays 0 and
                                        // the handler puts pageNum back to 2.
                                        refreshMsg.what = 1;
                                        if (templist.size() != 0) {
                                            loadMsg.what = 1;
                                        }

                                        // Clearing happens after parsing, not before the request,
                                        // so the old rows stay visible when the reply fails.
                                        if (isClear) {
                                            list.clear();
                                        }
                                        list.addAll(templist);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        // Messages are sent after the list update, so by the time a handler
                        // adjusts pageNum the rows already reflect the reply.
                        if (null != loadHandler) {
                            loadHandler.sendMessage(loadMsg);
                        }
                        if (null != refreshHandler) {
                            refreshHandler.sendMessage(refreshMsg);
                        }
                    }
                });

        List<String> key = new ArrayList<String>();
        key.add("userid");
        key.add("pageindex");

        List<Object> value = new ArrayList<Object>();
        value.add(StaticMember.user.getID());
        value.add(pageindex);

        // StaticMember.user must be set before this runs, since its ID is read here. The query
        // carries userid and pageindex, followed by whatever getNormalParams builds from the same
        // two key/value pairs.
        httpRequest.get(API.baseUrl + API.version + API.myActivity, "userid=" + StaticMember.user.getID() + "&pageindex=" + pageindex + NormalParamsUtil.getNormalParams(key, value), true);
    }

    /**
     * 底部刷新
     */
    private class BottomRefresh extends AsyncTask<Void, Void, String> {

        /**
         * Only waits about a second off the UI thread; the returned empty string is ignored.
         */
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
            // Advances before the request so HttpConn asks for the next page; for example, after
            // the first load pageNum 1 becomes 2.
            pageNum++;
            // Created in onPostExecute, which runs on the UI thread, so the Handler binds to the
            // main looper.
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // what 1 means at least one new row arrived. Anything else (HTTP failure, bad
                    // status, no-data message, parse error, empty array) undoes the increment.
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

    /**
     * 顶部刷新
     */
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
            // Keeps the page reached before this pull so a failed reload can restore it.
            final int pageNumber = pageNum;
            pageNum = 1;

            refreshHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Example: pageNum is 3 and a pull-down sets it to 1. If the reply fails it
                    // goes back to 3; on success it stays 1 and the list holds only page 1.
                    if (msg.what != 1) {
                        pageNum = pageNumber;
                    }
                    refreshHandler = null;
                    System.out.println("pageNum:" + pageNum);
                }
            };

            // isClear true makes a successful reply replace all loaded pages with page 1.
            HttpConn(pageNum, true);


            super.onPostExecute(result);
        }

    }
}
