/*
 * Hosts two tabbed fragments for resident consultation, a public list and a private list, which
 * share one container. init adds both fragments hidden in one transaction, then shows the public
 * tab. Each tab tap runs showFragment, which resets both tab styles, hides both fragments and
 * reveals only the chosen one. The consult icon starts GoConsultActivity for a result, and a
 * result code of 1 makes both fragments refresh.
 */
package com.mc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;
import com.mc.fragment.ResidentConsultationFragment;
import com.mc.fragment.ResidentSuperviseFragment;

//住户咨询
public class ResidentConsultActivity extends FragmentActivity implements
		OnClickListener
{
	private Context context; //上下文
	
	private TextView tvTitle, tvPrivate, tvPublic; //标题、私信、公示
	private View vPrivate, vPublic; //私信、公示分割线
	private ImageButton ibBack; //回退按钮
	private RelativeLayout rlPrivate, rlPublic; //点击范围
	private ImageView ivConsult; //进入咨询
	
	//Fragment事务
	private FragmentTransaction transaction;
	//Fragment管理器
	private FragmentManager manager;
	//公示fragment
	private ResidentSuperviseFragment fgSupervise;
	//私信fragment
	private ResidentConsultationFragment fgConsultation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resident_consult_activity);
		
		context = this;
		
		findView();
		listener();
		init();
	}
	
	//不保存状态，避免fragment重叠
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, and the request code is ignored; both fragments are
		// refreshed, not just the visible one.
		if (resultCode == 1)
		{
			fgConsultation.refresh();
			fgSupervise.refresh();
		}
	}
	
	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		
		rlPrivate = (RelativeLayout) findViewById(R.id.rl_private);
		rlPublic = (RelativeLayout) findViewById(R.id.rl_public);
		tvPrivate = (TextView) findViewById(R.id.tv_private);
		tvPublic = (TextView) findViewById(R.id.tv_public);
		vPrivate = findViewById(R.id.v_private);
		vPublic = findViewById(R.id.v_public);
		
		ivConsult = (ImageView) findViewById(R.id.iv_go_consult);
	}
	
	private void listener()
	{
		ibBack.setOnClickListener(this);
		
		rlPrivate.setOnClickListener(this);
		rlPublic.setOnClickListener(this);
		
		ivConsult.setOnClickListener(this);
	}
	
	private void init()
	{
		tvTitle.setText(getString(R.string.main_consult));
		
		//初始化fragment管理器
		manager = getSupportFragmentManager();
		// This first transaction is committed before showFragment opens its own, so the fragments
		// are added before any show or hide.
		transaction = manager.beginTransaction();
		
		//初始化fragment
		fgConsultation = new ResidentConsultationFragment();
		fgSupervise = new ResidentSuperviseFragment();
		
		transaction.add(R.id.ll_consult_list, fgConsultation);
		transaction.add(R.id.ll_consult_list, fgSupervise);
		// Both start hidden so the later showFragment call alone decides which fragment becomes
		// visible.
		transaction.hide(fgConsultation);
		transaction.hide(fgSupervise);
		transaction.commit();
		
		//默认选择公示
		showFragment(R.id.rl_public);
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			//回退
			case R.id.title_bar_back:
				
				finish();
				break;
				
			//显示公示fragment
			case R.id.rl_public:
				
				showFragment(R.id.rl_public);
				break;
				
			//显示私信fragment
			case R.id.rl_private:
				
				showFragment(R.id.rl_private);
				break;
				
			//进入咨询
			case R.id.iv_go_consult:
				
				Intent intent = new Intent(context, GoConsultActivity.class);
				startActivityForResult(intent, 0);
				break;
			
			default:
				break;
		}
	}
	
	private void showFragment(int i)
	{
		// A fresh transaction is begun on each call because a committed FragmentTransaction cannot
		// be committed again.
		transaction = manager.beginTransaction();
		
		// Both tabs go back to the unselected look first, so only the chosen tab ends up orange.
		tvPrivate.setTextColor(getResources().getColor(R.color.title_bar_text));
		vPrivate.setBackgroundColor(getResources().getColor(R.color.white));
		tvPublic.setTextColor(getResources().getColor(R.color.title_bar_text));
		vPublic.setBackgroundColor(getResources().getColor(R.color.white));
		
		transaction.hide(fgConsultation);
		transaction.hide(fgSupervise);
		
		switch (i)
		{
			case R.id.rl_public:
				
				tvPublic.setTextColor(getResources().getColor(R.color.orange));
				vPublic.setBackgroundColor(getResources()
						.getColor(R.color.orange));
				
				transaction.show(fgSupervise);
				break;
				
			case R.id.rl_private:
				
				tvPrivate.setTextColor(getResources().getColor(R.color.orange));
				vPrivate.setBackgroundColor(getResources()
						.getColor(R.color.orange));
				
				transaction.show(fgConsultation);
				break;
				
			// An unknown id leaves both fragments hidden and both tabs unselected.
			default:
				break;
		}
		
		transaction.commit();
	}
}
