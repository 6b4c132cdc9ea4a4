/*
 * Shows a paged gallery of activity entries for one fixed type id in a pull-to-refresh list, where
 * pulling down reloads and pulling up appends. Both pulls wait one second in an AsyncTask;
 * onPostExecute then adjusts the shared pageNum, installs a one-shot Handler and calls HttpConn.
 * HttpConn parses each response into ListActivity objects, then replaces or extends the adapter's
 * list. It ends by posting a Message whose what field tells the waiting handler whether the page
 * counted as loaded. Any other value makes the handler roll pageNum back, so a failed fetch leaves
 * pageNum where it was. Tapping a row opens the photo list for that entry's ID.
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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class VStyleShowFragment extends Fragment {

    private Context context;

    private PullToRefreshListView listView;

    /**
     * Page of the last successful load, starting at 1. Pull-down resets it and pull-up advances
     * it, and each change is undone by its handler when the fetch fails.
     */
    private int pageNum = 1;

    private GalleryAdapter adapter;

    private List<ListActivity> list;


    /**
     * Each is set only while a pull is waiting for its response and nulls itself after one
     * message. The first load in init runs with both null, so nothing is rolled back there.
     */
    private Handler loadHandler,refreshHandler;

    private static final int TYPEID = StaticMember.VSHOW;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v_style_show_fragment,container,false);
        context = getActivity();

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        listener();
        init();

        return  view;
    }

    private void init() {

        list = new ArrayList<>();
        adapter = new GalleryAdapter(context,list);

        // BOTH enables pull-down (TopRefresh) and pull-up (BottomRefresh) through the
        // OnRefreshListener2 set in listener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);

        HttpConn(1,true);

    }

    private void HttpConn(int pageindex,boolean isClear) {
        HttpRequest httpRequest = new HttpRequest(context,new HttpRequestCallback<String>(){

            @Override
            public void onResult(String result) {
                if(!isAdded()){
                    return;
                }
                // Both start with what 0, meaning failure, and are set to 1 only on a parsed
                // success below, so every other path triggers a rollback in the waiting handler.
                final Message refreshMsg = new Message();
                final Message loadMsg = new Message();
                listView.onRefreshComplete();
                if(result == null){
                    Toast.makeText(context, getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
                }else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        System.out.println(jsonObject);
                        if(jsonObject.getInt("status") == StaticMember.SUCCESS){
                            // When the server reports its no-data message, a hint toast shows and
                            // neither message is marked, so a pull-up past the last page returns
                            // pageNum to its earlier value.
                            if(!jsonObject.getString("msg").equals("无数据")){

                                List<ListActivity> templist = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("Data");
                                for(int i = 0;i<array.length();i++){
                                    int ID = array.getJSONObject(i).getInt("ID");
                                    String Title = array.getJSONObject(i).getString("Title");
                                    int PicCount = array.getJSONObject(i).getInt("PicCount");
                                    String Pic1 = array.getJSONObject(i).getString("Pic1");
                                    String Pic2 = array.getJSONObject(i).getString("Pic2");
                                    String Pic3 = array.getJSONObject(i).getString("Pic3");

                                    templist.add(new ListActivity(ID,Title,PicCount,Pic1,Pic2,Pic3));
                                }
                                // A refresh counts as successful even when Data is empty, but a
                                // load needs at least one item. For example, with pageNum 3 a
                                // pull-up requests page 4; an empty array leaves loadMsg.what at
                                // 0, so pageNum returns to 3.
                                refreshMsg.what = 1;
                                if(templist.size() != 0){
                                    loadMsg.what=1;
                                }
                                // Pull-down passes true, so page 1 replaces the list; pull-up
                                // passes false, so the next page is appended to what is shown.
                                if(isClear){
                                    list.clear();
                                }
                                 list.addAll(templist);
                                adapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(context, getString(R.string.null_hint),Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(context, getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(context, getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
                // Handlers are sent on a null result too, so a failed request restores pageNum.
                if(loadHandler!=null ){
                    loadHandler.sendMessage(loadMsg);
                }
                if(refreshHandler!=null ){
                    refreshHandler.sendMessage(refreshMsg);
                }
            }
        });

        List<String> key = new ArrayList<>();
        key.add("typeid");
        key.add("pageindex");
        List<Object> value = new ArrayList<>();
        value.add(TYPEID);
        value.add(pageindex);

        // typeid and pageindex are written into the query string directly and are also passed as
        // key and value lists to the common-parameter helper, whose output is appended after them.
        httpRequest.get(API.baseUrl + API.version + API.activityList,
                "typeid=" + TYPEID + "&pageindex=" + pageindex + NormalParamsUtil.getNormalParams(key,value),true);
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                Intent intent = new Intent(context,PhotoListActivity.class);
                intent.putExtra("kind","VLove");
                intent.putExtra("ID",list.get(position - 1).getID());
                startActivity(intent);
            }
        });

    }



    private class TopRefresh extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            try { //模拟刷新操作，停留1s
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Keeps the page reached before the reload so the handler can restore it. For example,
            // after pages 1 to 4 are loaded, a failed pull-down puts pageNum back to 4 instead of
            // leaving it at 1.
            final int pageNumber = pageNum;

            pageNum = 1;

            // Created in onPostExecute, which runs on the main thread, so handleMessage also runs
            // there, alongside the adapter updates.
            refreshHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what != 1){
                        pageNum = pageNumber;
                    }
                    refreshHandler = null;
                    System.out.println("pageNum:" + pageNum);
                }
            };
            HttpConn(pageNum,true);
            super.onPostExecute(result);
        }
    }

    private class BottomRefresh extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            try { //模拟刷新操作，停留1s
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Advanced before the request so HttpConn asks for the next page; the handler below
            // subtracts one again unless loadMsg.what came back as 1.
            pageNum ++;
            loadHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what != 1 ){
                        pageNum --;
                    }

                    loadHandler = null;
                    System.out.println("pageNum:" + pageNum);
                }
            };
            HttpConn(pageNum,false);
            super.onPostExecute(result);
        }
    }
}
