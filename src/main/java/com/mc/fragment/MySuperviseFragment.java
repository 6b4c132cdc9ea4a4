/*
 * Shows consultations of type StaticMember.SUPERVISE for the user in StaticMember.user in a
 * pull-to-refresh list that loads server pages on demand. onCreateView wires the pull listeners,
 * and init binds the adapter and requests page 1. A pull down or refresh() runs TopRefresh and a
 * pull up runs BottomRefresh; each waits about a second off the UI thread before calling HttpConn.
 * HttpConn parses the JSON reply into Consultation rows, replaces or extends the shared list
 * behind the adapter, then reports success to whichever of refreshHandler and loadHandler is set.
 * Those one-shot handlers keep pageNum in step with the last page that actually loaded.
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

/**
 *  我的监管
 */
public class MySuperviseFragment extends Fragment{

    private PullToRefreshListView listView;
    // Handler
    private Handler refreshHandler;
    /**
     * Set only by BottomRefresh while its page request is pending, and cleared by its own
     * handleMessage after one message; HttpConn's callback skips it while it is null.
     */
    private Handler loadHandler;
    // Context
    private Context context;
    // Adapter
    private PrivateConsultAdapter adapter;

    /**
     * HttpConn changes this list in place and then calls notifyDataSetChanged on the adapter built
     * over it.
     */
    private List<Consultation> list;
    /**
     * Page index of the last request. It starts at 1 for the first load; BottomRefresh raises it
     * before a request and TopRefresh resets it to 1, and the handlers put the old value back when
     * the reply fails or brings no rows.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_consult_fragment, container,
                false);

        // Must be set before init, which builds the adapter and the first request with it.
        context = getActivity();

        listView = (PullToRefreshListView)view.findViewById(R.id.listview);
        listener();
        // Runs after listView is found, since init sets its mode and adapter.
        init();
		return view;
	}

    /**
     * Pull down reloads from page 1 and pull up asks for the next page; both go through an
     * AsyncTask, so the request starts about a second after the gesture.
     */
    private void listener(){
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

    private void init(){
        list = new ArrayList<>();
        adapter = new PrivateConsultAdapter(context,list);

        // Mode BOTH enables pulling from both the top and the bottom.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        // No handler is set for this first request, so pageNum stays 1 whatever the reply.
        HttpConn(pageNum,true,false);
    }

    /**
     * Sends one GET for a page and handles the reply in the callback. isClear true replaces the
     * list with the page and scrolls to the top; false appends it. Both messages start with what 0
     * and are raised only on a success that carries data, then go to any waiting handler after the
     * list is updated.
     */
    private void HttpConn(int pageindex, final boolean isClear, final boolean isCommunity){

        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>(){
            @Override
            public void onResult(String result) {
                // Stops when the fragment is detached, because getString needs an attached
                // fragment. Neither handler is told then, so a changed pageNum keeps its new
                // value.
                if(!isAdded()) return;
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
                        if(status ==StaticMember.SUCCESS){
                            // A missing field in Data makes getString or getJSONArray throw into
                            // the catch below, so a partly bad reply adds no rows at all.
                            if(!json.getString("msg").equals("无数据")){
                                JSONArray array = json.getJSONArray("Data");
                                List<Consultation> templist = new ArrayList<>();
                                for(int i =0;i<array.length();i++){
                                    String qtitle = array.getJSONObject(i).getString("Qtitle");
                                    String ques = array.getJSONObject(i).getString("Ques");
                                    String pic1 = array.getJSONObject(i).getString("Pic1");
                                    String pic2 = array.getJSONObject(i).getString("Pic2");
                                    String pic3 = array.getJSONObject(i).getString("Pic3");
                                    String ans = array.getJSONObject(i).getString("Ans");
                                    String ansTime = array.getJSONObject(i).getString("AnsTime");
                                    String addTime = array.getJSONObject(i).getString("AddTime");
                                    templist.add(new Consultation(qtitle,ques,pic1,pic2,pic3,
                                            ans,ansTime,addTime,false));
                                }

                                // refreshMsg reports success even for an empty Data array, so a
                                // reload with zero rows keeps pageNum at 1. loadMsg needs at least
                                // one row, so an empty next page is undone.
                                refreshMsg.what = 1;
                                if(templist.size() != 0){
                                    loadMsg.what = 1;
                                }
                                if(isClear){
                                    list.clear();
                                    list.addAll(templist);
                                    adapter.notifyDataSetChanged();
                                    // A full reload jumps back to the first row.
                                    listView.getRefreshableView().setSelection(0);
                                }else{
                                    list.addAll(templist);
                                    adapter.notifyDataSetChanged();
                                }

                            }else{
                                // Every call in this class passes false, so a no-data reply leaves
                                // the list as it was.
                                if(isCommunity){
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                // After a null result, a bad status or a parse error both messages still have what
                // 0, so each pending handler restores its page count.
                if(loadHandler!=null){
                    loadHandler.sendMessage(loadMsg);
                }
                if(refreshHandler!=null){
                    refreshHandler.sendMessage(refreshMsg);
                }
            }
        });
        // The same three parameters go into the query string and, as name and value lists built in
        // matching order, to NormalParamsUtil.getNormalParams, whose returned text is appended
        // after them.
        List<String> key = new ArrayList<>();
        key.add("userid");
        key.add("pageindex");
        key.add("type");

        List<Object> value = new ArrayList<>();
        value.add(StaticMember.user.getID());
        value.add(pageindex);
        value.add(StaticMember.SUPERVISE);
        httpRequest.get(API.baseUrl + API.version + API.myconsult, "userid="+StaticMember.user.getID()+
                "&pageindex="+pageindex+"&type="+StaticMember.SUPERVISE+ NormalParamsUtil.getNormalParams(key, value),true);
    }

    /**
     * Lets other code start the same reload as a pull down, with the same one-second delay and
     * pageNum reset.
     */
    public void refresh(){
        new TopRefresh().execute();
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
            // Keeps the old page so a failed reload can restore it. For example, after pages 1 to
            // 3 have loaded, 3 is saved and page 1 is requested; a null reply sets pageNum back to
            // 3, while a success leaves it at 1.
            final int pageNumber = pageNum;
            pageNum=1;
            // Assigned before HttpConn so this request's reply finds it. It is created on the UI
            // thread, so its message is handled there, and it clears itself after that one
            // message.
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

            HttpConn(pageNum,true,false);
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the same one-second background wait as TopRefresh, then requests the page after pageNum
     * and appends it.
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
            // Advanced before the request so HttpConn asks for the next page. For example, 2
            // becomes 3 and page 3 is requested; if the reply fails or has no rows, the handler
            // lowers it back to 2 and shows the null_hint toast.
            pageNum++;
            loadHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what != 1){
                        pageNum--;
                        Toast.makeText(context, context.getString(R.string.null_hint), Toast.LENGTH_SHORT).show();

                    }
                    loadHandler = null;
                    System.out.println("pageNum:"+pageNum);
                }
            };
            HttpConn(pageNum,false,false);

            super.onPostExecute(result);
        }
    }
}
