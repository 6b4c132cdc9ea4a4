/*
 * Shows news as two tabs, notices and policies, whose fragments share one container. init adds
 * both fragments hidden in one transaction and then selects the notice tab. Each tab tap goes
 * through showFragment, which hides both, resets both tab styles and highlights the chosen one.
 * Saved instance state is left empty, so the activity starts from the fragments it adds itself.
 */
package com.mc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.fengzhong.R;
import com.mc.fragment.NewsNoticeFragment;
import com.mc.fragment.NewsPolicyFragment;

public class NewsActivity extends FragmentActivity implements View.OnClickListener{
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private TextView tvTitle, tvNotice, tvPolicy;
    private ImageButton ibBack;
    private RelativeLayout rlNotice, rlPolicy;
    private View vNotice, vPolicy;
    /**
     * Typed as plain Fragment, since only add, hide and show are called on them.
     */
    private Fragment fgNotice, fgPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        findView();
        listener();
        init();
    }

    /**
     * Skips the superclass call and writes nothing to outState, so no fragment state is saved. On
     * recreation, onCreate gets no stored fragments and init adds both again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.title_bar_name);
        ibBack = (ImageButton) findViewById(R.id.title_bar_back);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        rlPolicy = (RelativeLayout) findViewById(R.id.rl_policy);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvPolicy = (TextView) findViewById(R.id.tv_policy);
        vNotice = findViewById(R.id.v_notice);
        vPolicy = findViewById(R.id.v_policy);
    }

    private void listener() {
        ibBack.setOnClickListener(this);
        rlNotice.setOnClickListener(this);
        rlPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

            case R.id.rl_notice:
                showFragment(R.id.rl_notice);
                break;

            case R.id.rl_policy:
                showFragment(R.id.rl_policy);
                break;

            default:
                break;
        }
    }

    private void init() {
        tvTitle.setText(getString(R.string.main_news));

        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fgNotice = new NewsNoticeFragment();
        fgPolicy = new NewsPolicyFragment();
        // Both fragments sit in the same container, and switching only toggles visibility, so
        // neither is recreated between tab changes.
        transaction.add(R.id.ll, fgNotice);
        transaction.add(R.id.ll, fgPolicy);
        transaction.hide(fgNotice);
        transaction.hide(fgPolicy);
        transaction.commit();

        // The notice tab is selected at start, which shows fgNotice.
        showFragment(R.id.rl_notice);
    }

    /**
     * 显示对应fragment
     */
    private void showFragment(int id) {
        // A new transaction is needed for each switch because the one committed in init or a
        // previous switch cannot be reused.
        transaction = manager.beginTransaction();
        tvNotice.setTextColor(getResources().getColor(R.color.title_bar_text));
        vNotice.setBackgroundColor(getResources().getColor(R.color.white));
        tvPolicy.setTextColor(getResources().getColor(R.color.title_bar_text));
        vPolicy.setBackgroundColor(getResources().getColor(R.color.white));
        // Hiding both and resetting both colors before the switch means exactly one tab ends up
        // highlighted. An unknown id leaves both fragments hidden and both tabs plain.
        transaction.hide(fgNotice);
        transaction.hide(fgPolicy);

        switch (id) {
            case R.id.rl_notice:
                tvNotice.setTextColor(getResources().getColor(R.color.orange));
                vNotice.setBackgroundColor(getResources().getColor(R.color.orange));

                transaction.show(fgNotice);
                break;

            case R.id.rl_policy:
                tvPolicy.setTextColor(getResources().getColor(R.color.orange));
                vPolicy.setBackgroundColor(getResources().getColor(R.color.orange));
                transaction.show(fgPolicy);
                break;

            default:
                break;
        }

        transaction.commit();
    }
}
