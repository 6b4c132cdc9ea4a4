/*
 * Presents three tiles, and each opens the activity-list screen for a different category, passing
 * that category as the "type" extra. onCreateView looks up the tiles, makes this fragment their
 * click listener, and then sizes them from the screen width.
 */
package com.mc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mc.activity.VLoveActivityListActivity;
import com.mc.fengzhong.R;
import com.mc.util.StaticMember;

public class VRecruitmentFragment extends Fragment implements View.OnClickListener {

    private Context context;

    private RelativeLayout rlOld,rlGuard,rlYoung;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_recruitment_fragment,container,false);
        context = getActivity();

        // Must run before listener and init, because both dereference the three layouts.
        findView(view);
        listener();
        init();

        return view;
    }

    private void findView(View v) {
        rlOld = (RelativeLayout) v.findViewById(R.id.rl_old);
        rlYoung = (RelativeLayout) v.findViewById(R.id.rl_young);
        rlGuard = (RelativeLayout) v.findViewById(R.id.rl_guard);

    }

    private void listener() {
            rlOld.setOnClickListener(this);
            rlYoung.setOnClickListener(this);
            rlGuard.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        intent.setClass(context,VLoveActivityListActivity.class);

        // An id outside the three cases adds no type extra, but the activity is still started.
        switch (v.getId()){

            case R.id.rl_old:
                intent.putExtra("type",StaticMember.OLD);
                break;
            case R.id.rl_young:
                intent.putExtra("type",StaticMember.YOUNG);
                break;
            case R.id.rl_guard:
                intent.putExtra("type",StaticMember.GUARD);
                break;
        }
        startActivity(intent);
    }

    private void init() {

     WindowManager  wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
     // Height is half the display width minus 15 px; on a 1080-px-wide display that gives 540 - 15
     // = 525.
     int height = (wManager.getDefaultDisplay().getWidth()/2)-15;
     LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
     // A separate params object lets the last tile also get a bottom margin without changing the
     // two tiles that share params.
     LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
     params.topMargin = 10;

     params1.topMargin = 10;
     params1.bottomMargin = 10;
    rlOld.setLayoutParams(params);
    rlYoung.setLayoutParams(params);
    rlGuard.setLayoutParams(params1);
    }
}
