/*
 * Shows a recruitment detail screen and runs a two-step apply flow through dialogs. onCreate binds
 * views, attaches click handlers, then sets the title bar text and hides the picture. Tapping the
 * apply text leads to a RecruitDialog, whose submit button closes it and opens a WordTipDialog.
 * Closing that tip grays out and disables the apply text. Both dialogs are built lazily and kept
 * in fields, so their listeners are attached only once.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.dialog.RecruitDialog;
import com.mc.dialog.WordTipDialog;
import com.mc.fengzhong.R;

//招聘详情
public class RecruitDetailActivity extends Activity implements OnClickListener
{
	/**
	 * Kept so the anonymous listeners and the dialog constructors get this activity as their
	 * context.
	 */
	private Context context; //上下文
	
	private TextView tvTitleBar; //title bar内容
	private ImageButton ibBack; //回退键
	private TextView tvTitle, tvDate, tvContent, tvRecruit; //标题、时间、内容、应聘
	private ImageView ivPic; //图片
	
	private RecruitDialog dialog; //应聘确认弹窗
	private WordTipDialog tipDialog; //提示信息弹窗
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.main_detail_activity);
		
		context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView()
	{
		tvTitleBar = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvRecruit = (TextView) findViewById(R.id.tv_submit);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
	}
	
	private void listener()
	{
		ibBack.setOnClickListener(this);
		tvRecruit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.title_bar_back:
				
				finish();
				break;
			
			//应聘
			case R.id.tv_submit:
				
				dialog();
				break;
			
			default:
				break;
		}
	}
	
	//初始化
	private void init()
	{
		tvTitleBar.setText(getString(R.string.main_recruit));
		
		// The picture is never filled on this screen, and GONE frees its space in the layout
		// instead of leaving an empty gap.
		ivPic.setVisibility(View.GONE);
	}
	
	private void dialog()
	{
		// The dialog is built and wired only once; later taps reuse the cached instance through
		// showDialog instead of creating another.
		if (dialog == null)
		{
			dialog = new RecruitDialog(context);
			dialog.ivClose.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismissDialog();
				}
			});
			dialog.tvSubmit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismissDialog();
					tipDialog();
				}
			});
		}
		else
		{
			dialog.showDialog();
		}
	}
	
	private void tipDialog()
	{
		if (tipDialog == null)
		{
			tipDialog = new WordTipDialog(context);
			tipDialog.ivClose.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					tipDialog.dismissDialog();
					// Graying and disabling the apply text blocks a second application from this
					// screen until the activity is created again.
					tvRecruit.setBackgroundColor(getResources().getColor(
							R.color.gray));
					tvRecruit.setClickable(false);
				}
			});
		}
		else
		{
			tipDialog.showDialog();
		}
	}
}
