/*
 * Shows a pull-to-refresh list of recruitment entries and opens the detail screen when a row is
 * tapped. init sets the title, fills the list with eight identical ListActivity entries built from
 * fixed text, and binds them through MainListAdapter. Pulling down runs TopRefresh and pulling up
 * runs BottomRefresh. Each waits one second on a background thread, then ends the refresh
 * animation without changing the list.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.adapter.MainListAdapter;
import com.mc.bean.ListActivity;
import com.mc.fengzhong.R;

import java.util.ArrayList;
import java.util.List;

//招聘列表
public class RecruitListActivity extends Activity
{
	private Context context; //上下文
	
	private TextView tvTitle; //标题
	private ImageButton ibBack; //回退键
	
	private PullToRefreshListView listView; //下拉列表
	
	private List<ListActivity> list; //信息集
	private MainListAdapter adapter; //列表适配器
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.main_list_activity);
		
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
	}
	
	private void listener()
	{
		ibBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				// A new task object is made for each pull because an AsyncTask instance can be
				// executed only once.
				new TopRefresh().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				new BottomRefresh().execute();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// No extras go on the intent, so every row opens the same detail screen whatever
				// its position.
				Intent intent = new Intent(context, RecruitDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//初始化，包括软件布局的初始化
	private void init()
	{
		tvTitle.setText(getString(R.string.main_recruit));
		list = new ArrayList<ListActivity>();	
		
		// BOTH enables the pull-down and pull-up gestures, which call onPullDownToRefresh and
		// onPullUpToRefresh in the listener above.
		listView.setMode(Mode.BOTH);
		
		for (int i = 0; i < 8; i++)
		{
			list.add(new ListActivity(0, "这里是招聘标题", 0, "这里是招聘内容这里是招聘内容这里是招聘内容这里是招聘内容这里是......", "2015-12-30 15:30:19", 0, 1, 0, 0));
		}
		
		adapter = new MainListAdapter(context, list);
		listView.setAdapter(adapter);
	}
	
	//顶部刷新
	private class TopRefresh extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0)
		{
			try
			{
				// An interrupt is only logged; the task still returns and the refresh still
				// completes.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// onPostExecute runs on the main thread, where the list's refresh header must be
			// reset; without this call it stays in its refreshing state.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	//底部加载
	private class BottomRefresh extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Same as the top refresh: ends the footer's loading state after the one-second wait.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
