/*
 * Shows a recruitment list filled with eight identical placeholder rows built locally, with no
 * server request. Pull-down and pull-up each run a task that waits about a second and then only
 * ends the pull, so the rows never change. Tapping any row opens RecruitDetailActivity without
 * passing which row was tapped. The back button finishes the activity.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.MainListAdapter;
import com.mc.bean.ListActivity;
import com.mc.fengzhong.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * 我的招聘activity
 */
public class MyRecruitActivity extends Activity {
    /**
     * The sample rows are ListActivity items, so that MainListAdapter shows them.
     */
    private List<ListActivity> list;
    private Context context;
    
    private TextView tvTitle;
    private ImageButton ibBack;
    private PullToRefreshListView listView;
    /**
     * Built over list after the list is filled, so all eight rows show on first layout.
     */
    private MainListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recruit_activity);
        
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
                // Both pull directions lead to the same outcome: a one-second wait followed by
                // onRefreshComplete.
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
                // No extras are added, so the detail screen gets the same intent whatever position
                // is tapped.
                Intent intent = new Intent(context, RecruitDetailActivity.class);
                startActivity(intent);
            }
        });
    }
    
    private void init() {
        tvTitle.setText(getString(R.string.my_recruit));
        
        list = new ArrayList<ListActivity>();
        // BOTH enables the pull-down and pull-up gestures handled by the listener set in
        // listener().
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        for (int i=0; i<8; i++) {
            // Arguments follow the ListActivity order ID, title, sortId, description, publishTime,
            // isTop, isNew, isHot, isEnd. Every row therefore has ID 0 and only isNew set to 1.
            list.add(new ListActivity(0, "这里是招聘标题", 0, "这里是招聘内容这里是招聘内容这里是招聘内容这里是招聘内容这里是......", "2015-12-30 15:30:19", 0, 1, 0, 0));
        }
        adapter = new MainListAdapter(context, list);
        listView.setAdapter(adapter);
    }
    
    /** 
     * 底部刷新
     */
    private class BottomRefresh extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Sleeps about one second off the UI thread; the empty result is not used.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Nothing reloads here; the pull only ends.
            listView.onRefreshComplete();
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
            // Ends the pull-down animation and leaves the list and adapter untouched.
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
        
    }
}
