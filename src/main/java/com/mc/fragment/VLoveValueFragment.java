/*
 * Shows a paged ranking fetched from the server in a pull-to-refresh list. onCreateView attaches
 * the refresh listener, and init then builds the adapter around a list the fragment owns and sends
 * the first request. Each response is parsed with Gson into Rank objects, which replace the list
 * contents before the adapter is notified. Pulling down waits one second on a background thread
 * through TopRefresh and then repeats the same request. No page state is kept, so every fetch
 * reloads the whole ranking.
 */
package com.mc.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.RankAdapter;
import com.mc.bean.Rank;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VLoveValueFragment  extends Fragment{

    private Context context;


    private PullToRefreshListView listView;


    private RankAdapter adapter;

    private List<Rank> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_love_value_fragment,container,false);
        context = getActivity();

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        // listener only touches listView, so it may run before init; both must follow the
        // findViewById above, because both dereference listView.
        listener();
        init();

        return view;
    }

    private void init() {
        // The adapter holds this same list instance, so the clear and addAll calls in HttpConn
        // change what it displays once notifyDataSetChanged runs.
        list = new ArrayList<>();
        adapter = new RankAdapter(context,list);

        // Only pull-down is enabled, which fits a request that carries no page index.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setDividerDrawable(getResources().getDrawable(R.drawable.rank_list_devider));
        listView.setAdapter(adapter);

        HttpConn();

    }


    private void HttpConn() {
        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
               // The reply can arrive after the fragment is detached, when getString would throw,
               // so the callback returns without touching views.
               if(!isAdded()){
                   return;
               }
               // Ends the pull animation before parsing, so the header resets on a null, failed or
               // successful reply alike.
               listView.onRefreshComplete();
               if(result == null){
                   Toast.makeText(context, getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
               }else{
                   try {
                       JSONObject json = new JSONObject(result);
                       if(json.getInt("status") == StaticMember.SUCCESS){
                           JSONArray array = json.getJSONArray("Data");
                           Gson gson = new GsonBuilder().create();
                           // This is the type of one array element, not of the whole list, because
                           // each element is deserialized on its own.
                           Type t = new TypeToken<Rank>(){}.getType();
                           List<Rank> tempList = new ArrayList<>();
                           for(int i = 0;i<array.length();i++){
                               // A malformed element throws JSONException or JsonSyntaxException
                               // before the list is touched, so the shown ranking stays as it was.
                               tempList.add(gson.fromJson(array.get(i).toString(), t));
                           }
                           list.clear();
                           list.addAll(tempList);
                           adapter.notifyDataSetChanged();
                       }else {
                           // A non-success status shows the server's own msg text and leaves the
                           // current list unchanged.
                           Toast.makeText(context, json.getString("msg"),Toast.LENGTH_SHORT).show();
                       }
                   } catch (JSONException | JsonSyntaxException e) {
                       Toast.makeText(context, getString(R.string.http_failure),Toast.LENGTH_SHORT).show();
                       e.printStackTrace();
                   }

               }
            }
        });

        // No endpoint-specific parameters are sent; both lists stay empty when passed to the
        // common-parameter helper.
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        httpRequest.get(API.baseUrl + API.version + API.VLoveRank,NormalParamsUtil.getNormalParams(key,value),false);
    }

    private void listener() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a fresh AsyncTask, since one AsyncTask instance can execute
                // only once.
                new TopRefresh().execute();
            }
        });


    }
    private class TopRefresh extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            try { //模拟刷新操作，停留1s
                // Blocks only the background thread; the request itself starts afterwards from
                // onPostExecute on the main thread.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HttpConn();
        }
    }
}
