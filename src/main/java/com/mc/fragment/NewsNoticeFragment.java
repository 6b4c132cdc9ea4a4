/*
 * Lists news items of type StaticMember.NOTICE from the newslist endpoint in a pull-to-refresh
 * list, and opens NewsDetailActivity for a tapped item. init wires the pull and click listeners,
 * binds the adapter to the shared list and requests page 1. Pull down runs TopRefresh and pull up
 * runs BottomRefresh; after a one-second background wait, each calls HttpConn with pageNum reset
 * or advanced. HttpConn turns the JSON reply into News rows, clears or extends the list, and sends
 * a success flag to whichever one-shot handler is waiting. That handler then either keeps the new
 * pageNum or restores the old one.
 */
package com.mc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.NewsDetailActivity;
import com.mc.adapter.NewsAdapter;
import com.mc.bean.News;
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
 *  公告列表页面
 */
public class NewsNoticeFragment extends Fragment{
    // Context
    private Context context;
    // ListView
    private PullToRefreshListView listView;
    // Adapter
    private NewsAdapter adapter;
    // Bean
    private List<News> list;
    // Handler
    private Handler refreshHandler;
    /**
     * Non-null only while a page-up load is pending. It is sent a message on every result, so a
     * network failure also lowers pageNum again.
     */
    private Handler loadHandler;
    // Others
    private int pageNum = 1;
    /**
     * context is taken before init, because the adapter, the click intents and the first request
     * all use it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_notice_fragment,container,false);
        context = getActivity();
        init(v);
        return v;
    }

    /**
     * 初始化
     */
    private void init(View v){
        listView = (PullToRefreshListView)v.findViewById(R.id.listview);
        // Pull down reloads page 1 and pull up asks for the next page; each goes through an
        // AsyncTask that first waits about a second.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("titleBar",getString(R.string.community_notice));
                // position is one ahead of the list index here, so position 1 opens list element
                // 0. The item's ID is passed under the extra key "ID".
                intent.putExtra("ID",list.get(position-1).getID());
                startActivity(intent);
            }
        });

        list = new ArrayList<>();
        adapter = new NewsAdapter(context,list);
        // Mode BOTH enables pulling from both ends, and the adapter reads the same list object
        // that HttpConn fills.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);

        // No handler is waiting on this first request, so pageNum stays 1 whatever comes back.
        HttpConn(1,true);
    }

    /**
     * HTTP连接
     * @param pageindex 分页请求页数
     * @param isClear 判断是否清空
     */
    private void HttpConn(int pageindex, final boolean isClear){
        // Sends one GET for a notice page and handles the reply in the callback. Both messages
        // start with what 0 and are raised only on a success that carries data. isClear true
        // replaces the list with the page, and false appends it below the rows already shown.
        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>(){
            @Override
            public void onResult(String result) {
                // getString needs an attached fragment, so a detached one stops here. No handler
                // is told, so a pageNum changed before the request keeps that value.
                if(!isAdded()){
                    return;
                }
                Message refreshMsg = new Message();
                Message loadMsg = new Message();
                // Hides the pull indicator on every reply, failures included.
                listView.onRefreshComplete();
                if(result == null){
                    Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject json = new JSONObject(result);
                        int status = json.getInt("status");
                        if(status==StaticMember.SUCCESS){
                            // A "无数据" reply empties the list on a full reload, shows the empty hint
                            // and leaves both messages at what 0, so a pending page-up puts pageNum
                            // back.
                            if(!json.getString("msg").equals("无数据")){
                                List<News> templist = new ArrayList<>();
                                JSONArray array = json.getJSONArray("Data");
                                for(int i =0;i<array.length();i++){
                                    // Each field is read with getInt or getString, which throw
                                    // when a key is missing or has the wrong type. The whole reply
                                    // then falls to the catch below with no rows added.
                                    int ID = array.getJSONObject(i).getInt("ID");
                                    String title = array.getJSONObject(i).getString("Title");
                                    String imgUrl = array.getJSONObject(i).getString("ImgUrl");
                                    String description = array.getJSONObject(i).getString("Description");
                                    String publishTime = array.getJSONObject(i).getString("PublishTime");
                                    int isNew = array.getJSONObject(i).getInt("IsNew");
                                    int isHot = array.getJSONObject(i).getInt("IsHot");
                                    templist.add(new News(ID,title, imgUrl,description,publishTime,isNew,isHot));
                                }
                                // Success with an empty Data array still marks a reload as good,
                                // so pageNum stays 1. It does not mark a page-up as good, so an
                                // empty next page is undone; for example, a request for page 3
                                // that returns zero rows puts pageNum back to 2.
                                refreshMsg.what = 1;
                                if(templist.size()!=0){
                                    loadMsg.what = 1;
                                }
                                if(isClear){
                                    list.clear();
                                }
                                // Appended after the optional clear, so a reload shows only the
                                // new page while a page-up adds rows below the old ones.
                                list.addAll(templist);
                                adapter.notifyDataSetChanged();
                            }else{
                                if(isClear){
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // Shown for any no-data reply, whether it came from a reload or a
                                // page-up.
                                Toast.makeText(context, getString(R.string.null_hint), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // A status other than StaticMember.SUCCESS is reported as a network
                            // failure and leaves the list unchanged.
                            Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                // The handlers are told on every result, so a null result also restores the page
                // counter.
                if(loadHandler!=null){
                    loadHandler.sendMessage(loadMsg);
                }
                if(refreshHandler!=null){
                    refreshHandler.sendMessage(refreshMsg);
                }
            }
        });
        // typeid and pageindex go into the query string and also, as name and value lists built in
        // matching order, to NormalParamsUtil.getNormalParams, whose returned text is appended
        // after them.
        List<String> key = new ArrayList<>();
        key.add("typeid");
        key.add("pageindex");

        List<Object> value = new ArrayList<>();
        value.add(StaticMember.NOTICE);
        value.add(pageindex);
        httpRequest.get(API.baseUrl + API.version + API.newslist, "typeid="+StaticMember.NOTICE+"&pageindex="+pageindex+ NormalParamsUtil.getNormalParams(key, value),true);
    }

    /**
     * Sleeps about one second in the background, then reloads page 1 from onPostExecute on the UI
     * thread.
     */
    private class TopRefresh extends AsyncTask<Void, Void, String>{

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
        protected void onPostExecute(final String result) {
            // Saves the current page so a failed reload can restore it. For example, with pages up
            // to 4 loaded, 4 is saved and page 1 is requested; a reply with what 0 sets pageNum
            // back to 4, and a success leaves it at 1.
            final int pageNumber = pageNum;
            pageNum=1;
            // Assigned before HttpConn so this request's reply finds it. Created on the UI thread,
            // it handles its message there and sets itself back to null after one message.
            refreshHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what!=1){
                        pageNum = pageNumber;
                    }
                    refreshHandler = null;
                    System.out.println("pageNum:"+pageNum);
                }
            };

            HttpConn(pageNum,true);
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the same one-second background wait, then requests the page after pageNum and appends
     * it to the list.
     */
    private class BottomRefresh extends AsyncTask<Void, Void, String>{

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
            // Raised before the request so HttpConn asks for the next page; for example, 2 becomes
            // 3. If the handler then gets what 0, it lowers pageNum back to 2. Here the empty-page
            // hint comes from HttpConn's null_hint toast, not from this handler.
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
            HttpConn(pageNum,false);

            super.onPostExecute(result);
        }
    }
}
