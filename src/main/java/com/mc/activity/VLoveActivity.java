/*
 * Hosts three tabbed fragments, for recruitment, style show and love value, in one container and
 * switches between them. init takes the fragments the manager restored by tag or, on a first
 * start, creates and adds all three. It then hides them and shows the recruitment tab. Each tab
 * tap runs showFragment, which resets all three tab styles, hides every fragment and reveals the
 * chosen one with its tab drawn orange.
 */
package com.mc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;
import com.mc.fragment.VLoveValueFragment;
import com.mc.fragment.VRecruitmentFragment;
import com.mc.fragment.VStyleShowFragment;

public class VLoveActivity extends FragmentActivity implements OnClickListener
{
	private Context context; //上下文
	
	private TextView tvTitle, tvRecruitment, tvStyleShow, tvLoveValue; //标题、招聘、风采秀、亲情值
	private View vRecruitment, vStyleShow, vLoveValue; //招聘、风采秀、亲情值分割线
	private ImageButton ibBack; //返回键
	private RelativeLayout rlRecruitment, rlStyleShow, rlLoveValue; //点击范围
	
	//Fragment事务
	private FragmentTransaction transaction;
	//Fragment管理器
	private FragmentManager manager;
	/**
	 * Typed as Fragment so the instances returned by findFragmentByTag can be assigned without a
	 * cast.
	 */
	private Fragment fgRecruitment, fgStyleShow, fgLoveValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_love_activity);
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		rlRecruitment = (RelativeLayout) findViewById(R.id.rl_recruitment);
		rlStyleShow = (RelativeLayout) findViewById(R.id.rl_style_show);
		rlLoveValue = (RelativeLayout) findViewById(R.id.rl_love_value);
		tvRecruitment = (TextView) findViewById(R.id.tv_recruitment);
		tvStyleShow = (TextView) findViewById(R.id.tv_style_show);
		tvLoveValue = (TextView) findViewById(R.id.tv_love_value);
		vRecruitment = findViewById(R.id.v_recruitment);
		vStyleShow = findViewById(R.id.v_style_show);
		vLoveValue = findViewById(R.id.v_love_value);
	}
	
	private void listener()
	{
		ibBack.setOnClickListener(this);
		rlRecruitment.setOnClickListener(this);
		rlStyleShow.setOnClickListener(this);
		rlLoveValue.setOnClickListener(this);
	}
	
	private void init()
	{
		tvTitle.setText(getString(R.string.V_love));
		
		//初始化fragment管理器
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		
		//初始化fragment：重建时取回管理器恢复的fragment，只在首次创建时添加
		fgRecruitment = manager.findFragmentByTag("recruitment");
		fgStyleShow = manager.findFragmentByTag("styleShow");
		fgLoveValue = manager.findFragmentByTag("loveValue");
		// Only the recruitment fragment is tested, because the three are added in one transaction
		// and so are present or absent together.
		if (fgRecruitment == null)
		{
			fgRecruitment = new VRecruitmentFragment();
			fgStyleShow = new VStyleShowFragment();
			fgLoveValue = new VLoveValueFragment();
			
			// These tags must match the strings looked up above; a mismatch would make a restored
			// activity add a second set on top of the first.
			transaction.add(R.id.ll_fragment, fgRecruitment, "recruitment");
			transaction.add(R.id.ll_fragment, fgStyleShow, "styleShow");
			transaction.add(R.id.ll_fragment, fgLoveValue, "loveValue");
		}
		// Hiding runs on both paths so restored fragments, which keep their saved visibility,
		// start hidden before showFragment picks one.
		transaction.hide(fgRecruitment);
		transaction.hide(fgStyleShow);
		transaction.hide(fgLoveValue);
		transaction.commit();
		
		//默认选择招聘
		showFragment(R.id.rl_recruitment);
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.title_bar_back:
				
				finish();
				break;
			
			case R.id.rl_recruitment:
				
				showFragment(R.id.rl_recruitment);
				break;
			case R.id.rl_style_show:
				showFragment(R.id.rl_style_show);
				break;
			case R.id.rl_love_value:
				showFragment(R.id.rl_love_value);
				break;
			
			default:
				break;
		}
	}
	
	private void showFragment(int i)
	{
		// Each call opens its own transaction since a committed one cannot be reused.
		transaction = manager.beginTransaction();
		
		// All three tabs return to the unselected colors first, so exactly one ends up orange when
		// the id matches a tab.
		tvRecruitment.setTextColor(getResources().getColor(R.color.title_bar_text));
		vRecruitment.setBackgroundColor(getResources().getColor(R.color.white));
		tvStyleShow.setTextColor(getResources().getColor(R.color.title_bar_text));
		vStyleShow.setBackgroundColor(getResources().getColor(R.color.white));
		tvLoveValue.setTextColor(getResources().getColor(R.color.title_bar_text));
		vLoveValue.setBackgroundColor(getResources().getColor(R.color.white));
		
		transaction.hide(fgRecruitment);
		transaction.hide(fgStyleShow);
		transaction.hide(fgLoveValue);
		
		switch (i)
		{
			case R.id.rl_recruitment:
				
				tvRecruitment.setTextColor(getResources().getColor(R.color.orange));
				vRecruitment.setBackgroundColor(getResources()
						.getColor(R.color.orange));
				
				transaction.show(fgRecruitment);
				break;
			case R.id.rl_style_show:
				
				tvStyleShow.setTextColor(getResources().getColor(R.color.orange));
				vStyleShow.setBackgroundColor(getResources().getColor(R.color.orange));
				
				transaction.show(fgStyleShow);
				break;
				
			case R.id.rl_love_value:
				
				tvLoveValue.setTextColor(getResources().getColor(R.color.orange));
				vLoveValue.setBackgroundColor(getResources()
						.getColor(R.color.orange));
				
				transaction.show(fgLoveValue);
				break;
				
			// An id outside the three tabs leaves every fragment hidden.
			default:
				break;
		}
		
		transaction.commit();
	}
}
