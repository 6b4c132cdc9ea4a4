/*
 * Shows the user's consultations as two tabs sharing one container, each tab backed by a fragment.
 * init adds both fragments hidden in one transaction and then selects the public tab. Tapping a
 * tab calls showFragment, which hides both fragments, resets both tab styles and highlights the
 * chosen one. The back button finishes the activity.
 */
package com.mc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;
import com.mc.fragment.MyConsulationFragment;
import com.mc.fragment.MySuperviseFragment;

/** 我的咨询activity
 */
public class MyConsultActivity extends FragmentActivity implements View.OnClickListener{
    private Context context;
    
    private TextView tvTitle, tvPrivate, tvPublic;
    private ImageButton ibBack;
    private RelativeLayout rlPrivate, rlPublic;
    private View vPrivate, vPublic;
    /**
     * Replaced by a fresh transaction on each switch, since a committed FragmentTransaction cannot
     * be reused.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private MyConsulationFragment fgConsultation;
    private MySuperviseFragment fgSupervise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_consult_activity);
        
        context = this;
        
        findView();
        listener();
        init();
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
    }
    
    private void listener() {
        ibBack.setOnClickListener(this);
        rlPrivate.setOnClickListener(this);
        rlPublic.setOnClickListener(this);
    }
    
    private void init() {
        tvTitle.setText(getString(R.string.my_consult));
        
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fgConsultation = new MyConsulationFragment();
        fgSupervise = new MySuperviseFragment();
        // Both go into the same container, and which one is visible is controlled only by hide and
        // show, so neither is recreated when switching tabs.
        transaction.add(R.id.ll_consult_list, fgConsultation);
        transaction.add(R.id.ll_consult_list, fgSupervise);
        transaction.hide(fgConsultation);
        transaction.hide(fgSupervise);
        // This commit queues the adds before showFragment commits its own transaction, so the show
        // applies to fragments already added.
        transaction.commit();
        
        // The public tab is selected at start, which shows fgSupervise.
        showFragment(R.id.rl_public);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks pass the tab layout's own id to showFragment, which uses the same ids to pick
        // the fragment and the highlight.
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
            
        case R.id.iv_go_consult:
            Intent intent = new Intent(context, GoConsultActivity.class);
            startActivityForResult(intent, 0);
        
        default:
            break;
        }
    }

    /** 
     * 显示对应fragment
     */
    private void showFragment(int id) {
        // Resets both tabs to their default colors and hides both fragments first, so exactly one
        // tab is highlighted afterwards. An id matching neither case leaves both fragments hidden
        // and both tabs plain.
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

            // The public tab maps to fgSupervise and the private tab to fgConsultation.
            transaction.show(fgSupervise);
            break;
            
        case R.id.rl_private:
            tvPrivate.setTextColor(getResources().getColor(R.color.orange));
            vPrivate.setBackgroundColor(getResources().getColor(R.color.orange));
            transaction.show(fgConsultation);
            break;

        default:
            break;
        }
        
        transaction.commit();
    }
}
