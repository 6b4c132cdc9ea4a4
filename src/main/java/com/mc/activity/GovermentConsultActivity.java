/*
 * Hosts a two-tab screen that keeps two fragments in one container and switches between them by
 * hiding and showing rather than replacing. init adds both fragments hidden in one transaction and
 * then opens the public tab. Each tab click runs showFragment, which resets both tab styles, hides
 * both fragments, then highlights and shows the chosen one in a new transaction. A public static
 * instance field exposes the live activity and its layout field.
 */
package com.mc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;
import com.mc.fragment.GovermentConsultationFragment;
import com.mc.fragment.GovermentSuperviseFragment;

/**
 * 政府部门咨询列表界面 包括私密和公开咨询
 * 
 */

public class GovermentConsultActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Points at the most recently created activity; onDestroy clears it only if it still refers to
	 * this one, so destroying an older activity does not clear a newer one.
	 */
	public static GovermentConsultActivity instance;

	private TextView tvTitle;
	private ImageButton ibBack;

	private RelativeLayout rlPrivate;
	private RelativeLayout rlPublic;
	private TextView tvPrivate;
	private TextView tvPublic;
	private View vPrivate;
	private View vPublic;

	// 两个子页面
	private FragmentManager manager;
	/**
	 * Reassigned in each showFragment call, since a committed transaction cannot be reused.
	 */
	private FragmentTransaction transaction;
	private GovermentConsultationFragment fgConsultation;
	private GovermentSuperviseFragment fgSupervise;
	
	public LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goverment_consult_activity);
		instance = this;
		findView();
		listener();
		init();
	}

	/**
	 * Left empty without calling super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		rlPrivate = (RelativeLayout) findViewById(R.id.rl_private);
		rlPublic = (RelativeLayout) findViewById(R.id.rl_public);
		tvPrivate = (TextView) findViewById(R.id.tv_private);
		tvPublic = (TextView) findViewById(R.id.tv_public);
		vPrivate = findViewById(R.id.v_private);
		vPublic = findViewById(R.id.v_public);
		layout = (LinearLayout)findViewById(R.id.layout);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		rlPrivate.setOnClickListener(this);
		rlPublic.setOnClickListener(this);
	}

	private void init() {
		tvTitle.setText(getString(R.string.main_consult));
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		fgConsultation = new GovermentConsultationFragment();
		fgSupervise = new GovermentSuperviseFragment();
		// Both fragments share the ll_consult_list container; hiding them before commit keeps
		// either from appearing until showFragment picks one.
		transaction.add(R.id.ll_consult_list, fgConsultation);
		transaction.add(R.id.ll_consult_list, fgSupervise);
		transaction.hide(fgConsultation);
		transaction.hide(fgSupervise);
		transaction.commit();
		// The public tab is the one shown first.
		showFragment(R.id.rl_public);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.rl_public:
			showFragment(R.id.rl_public);
			break;
		case R.id.rl_private:
			showFragment(R.id.rl_private);
			break;
		}
	}

	/**
	 * The public tab shows fgSupervise and the private tab shows fgConsultation. An id matching
	 * neither case leaves both fragments hidden and both tabs in their default colours.
	 */
	private void showFragment(int id) {
		transaction = manager.beginTransaction();
		tvPrivate.setTextColor(getResources().getColor(R.color.title_bar_text));
		vPrivate.setBackgroundColor(getResources().getColor(R.color.white));
		tvPublic.setTextColor(getResources().getColor(R.color.title_bar_text));
		vPublic.setBackgroundColor(getResources().getColor(R.color.white));
		transaction.hide(fgConsultation);
		transaction.hide(fgSupervise);
		switch (id) {
		case R.id.rl_public:
			tvPublic.setTextColor(getResources().getColor(R.color.orange));
			vPublic.setBackgroundColor(getResources().getColor(R.color.orange));
			transaction.show(fgSupervise);
			break;
		case R.id.rl_private:
			tvPrivate.setTextColor(getResources().getColor(R.color.orange));
			vPrivate.setBackgroundColor(getResources().getColor(R.color.orange));
			transaction.show(fgConsultation);
			break;
		}
		transaction.commit();
	}
}
