/*
 * Settings screen that routes taps on its rows to other screens. The change-password row opens
 * ChangePasswordActivity, the bind-mobile row opens BindMobileActivity, and the back button
 * finishes this activity.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;

//系统设置
public class SystemSettingsActivity extends Activity implements OnClickListener
{
	private Context context; //上下文
	
	private TextView tvTitle; //标题
	private ImageButton ibBack; //回退键
	/**
	 * These rows and the back button all share this activity's onClick, which switches on the
	 * tapped view's id.
	 */
	private RelativeLayout rlChangePwd, rlBindMobile, rlAboutUs; //更改密码、绑定手机号、关于我们
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_settings_activity);
		
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		rlChangePwd = (RelativeLayout) findViewById(R.id.rl_change_password);
		rlBindMobile = (RelativeLayout) findViewById(R.id.rl_bind_mobile);
		rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
	}
	
	private void listener()
	{
		ibBack.setOnClickListener(this);
		rlChangePwd.setOnClickListener(this);
		rlBindMobile.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
	}
	
	private void init()
	{
		tvTitle.setText(getString(R.string.system_settings));
	}
	
	@Override
	public void onClick(View arg0)
	{
		// One Intent is created per click and gets a target class only in the branches that start
		// an activity.
		Intent intent = new Intent();
		switch (arg0.getId())
		{
			case R.id.title_bar_back:	//回退
				
				finish();
				break;
				
			case R.id.rl_change_password:	//更改密码
				intent.setClass(context, ChangePasswordActivity.class);
				startActivity(intent);
				break;
				
			case R.id.rl_bind_mobile:	//绑定手机号
				intent.setClass(context, BindMobileActivity.class);
				startActivity(intent);
				break;
			// Any other id reaches this branch and has no effect.
			default:
				break;
		}
	}
}
