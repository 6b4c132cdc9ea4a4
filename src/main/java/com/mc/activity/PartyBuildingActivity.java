/*
 * Hosts two tabs, recruitment and style show, whose fragments share one container and are switched
 * by hiding both and showing one. On a first start init adds the fragments; after a recreation it
 * finds them by tag. It then commits a transaction that hides both and selects the recruitment
 * tab. Every tab change goes through showFragment, which opens a fresh transaction on the shared
 * manager. That transaction resets both tab labels and underlines to the idle colours, then
 * highlights and shows the chosen one.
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
import com.mc.fragment.PartyRecruitmentFragment;
import com.mc.fragment.PartyStyleShowFragment;

public class PartyBuildingActivity extends FragmentActivity implements OnClickListener {
	private Context context;
	
	private TextView tvTitle;
	private ImageButton ibBack;
	
	private RelativeLayout rlRecruitment, rlStyleShow;
	private TextView tvRecruitment, tvStyleShow;
	private View vRecruitment, vStyleShow;
	
	private FragmentManager manager;
	/**
	 * Replaced on every showFragment call, because a committed FragmentTransaction cannot be
	 * committed again.
	 */
	private FragmentTransaction transaction;
	private Fragment fgRecruitment, fgStyleShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.party_building_activity);
		
		this.context = this;
		
		findView();
		listener();
		init();
	}
	
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		
		rlRecruitment = (RelativeLayout) findViewById(R.id.rl_recruitment);
		rlStyleShow = (RelativeLayout) findViewById(R.id.rl_style_show);
		
		tvRecruitment = (TextView) findViewById(R.id.tv_recruitment);
		tvStyleShow = (TextView) findViewById(R.id.tv_style_show);
		
		vRecruitment = findViewById(R.id.v_recruitment);
		vStyleShow = findViewById(R.id.v_style_show);
	}
	
	private void listener() {
		ibBack.setOnClickListener(this);
		rlRecruitment.setOnClickListener(this);
		rlStyleShow.setOnClickListener(this);
	}
	
	private void init() {
		tvTitle.setText(getString(R.string.party_building));
		
		manager = this.getSupportFragmentManager();
		transaction = manager.beginTransaction();
		
		// after a recreation the manager has restored the fragments; only a first start adds them
		fgRecruitment = manager.findFragmentByTag("recruitment");
		fgStyleShow = manager.findFragmentByTag("styleShow");
		// Only the recruitment tag is checked, since both fragments are always added together in
		// the same transaction.
		if (fgRecruitment == null) {
			fgRecruitment = new PartyRecruitmentFragment();
			fgStyleShow = new PartyStyleShowFragment();
			
			transaction.add(R.id.ll_fragment, fgRecruitment, "recruitment");
			transaction.add(R.id.ll_fragment, fgStyleShow, "styleShow");
		}
		
		// Hiding both here keeps restored or newly added fragments from showing at the same time
		// before a tab is chosen.
		transaction.hide(fgRecruitment);
		transaction.hide(fgStyleShow);
		
		transaction.commit();
		
		// The initial selection runs as its own transaction after the commit above.
		showFragment(R.id.rl_recruitment);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title_bar_back:
				this.finish();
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
		}
	}
	
	private void showFragment(int resID) {
		transaction = manager.beginTransaction();
		
		// Both tabs are first reset to the idle text colour and a white underline, so only the
		// selected tab ends up orange.
		tvRecruitment.setTextColor(getResources().getColor(R.color.title_bar_text));
		vRecruitment.setBackgroundColor(getResources().getColor(R.color.white));
		
		tvStyleShow.setTextColor(getResources().getColor(R.color.title_bar_text));
		vStyleShow.setBackgroundColor(getResources().getColor(R.color.white));
		
		transaction.hide(fgRecruitment);
		transaction.hide(fgStyleShow);
		
		// A resID that matches neither tab leaves both fragments hidden and both tabs in the idle
		// colours.
		switch(resID) {
			case R.id.rl_recruitment:
				tvRecruitment.setTextColor(getResources().getColor(R.color.orange));
				vRecruitment.setBackgroundColor(getResources().getColor(R.color.orange));
				transaction.show(fgRecruitment);
				break;
			case R.id.rl_style_show:
				tvStyleShow.setTextColor(getResources().getColor(R.color.orange));
				vStyleShow.setBackgroundColor(getResources().getColor(R.color.orange));
				transaction.show(fgStyleShow);
				break;
		}
		
		transaction.commit();
	}
}
