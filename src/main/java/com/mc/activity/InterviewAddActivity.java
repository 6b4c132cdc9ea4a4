/*
 * Collects one interview record from a form and posts it to the server. The community, grade and
 * date come from a popup or dialog that is built on first use; each selection is stored in a
 * field, and submit reads those fields. The anonymous row flips a flag and swaps a check image.
 * submit checks that the required values are set, then HttpConn sends every value as a signed
 * POST. When the server reports success, the activity sets result code 1 and finishes, and
 * InterviewListActivity reloads its first page when it sees that code.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.dialog.DatePickerDialog;
import com.mc.fengzhong.R;
import com.mc.popupwindow.CommunityPopupWindow;
import com.mc.popupwindow.InfoLevelPopupWindow;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewAddActivity extends Activity implements OnClickListener {

	/**
	 * Sent as isanonym only while the anonymous toggle is on; when it is off, the parameter is
	 * left out of the request.
	 */
	private static final int ANONYMOUS = 1;

	private TextView tvTitleBar,tvCommunity,tvLevel,tvSubmit,tvDate;
	private ImageButton ibBack;
	private LinearLayout llAnonymous;
	private ImageView ivAnonymous;
	private RelativeLayout rlCommunity,rlLevel;

	private CommunityPopupWindow pwCommunity;
	private InfoLevelPopupWindow pwLevel;
	
	private DatePickerDialog dialog;
	
	private EditText etMember,etFamily,etTel,etAddress,etInfo,etResponsor,etDeal;

	private Context context;
	
	/**
	 * Flipped by taps on the anonymous row and read only when the request parameters are built.
	 */
	private boolean isAnonymous = false;

	/**
	 * The value -1 means no community has been chosen yet; submit refuses to send until the
	 * community popup stores a real ID here.
	 */
	private int communityid=-1;
	
	/**
	 * vsdate and grade are filled by the date and level pickers, not by text fields, so an empty
	 * string means nothing has been picked yet. The other values are copied from the text fields
	 * each time submit runs.
	 */
	private String vsmember="",vsdate="",vsfamily="",tel="",addr="",vsinfomation="",dutyperson="",grade="",dealcondition="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview_add_activity);

		context = this;

		// findView must run first because listener and init both use the views it looks up.
		findView();
		listener();
		init();
	}

	private void findView() {
		tvTitleBar = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		rlCommunity = (RelativeLayout) findViewById(R.id.rl_community);
		tvCommunity = (TextView) findViewById(R.id.tv_community);
		etMember = (EditText) findViewById(R.id.et_member);
		etFamily = (EditText) findViewById(R.id.et_family);
		etTel = (EditText) findViewById(R.id.et_tel);
		etAddress = (EditText) findViewById(R.id.et_address);
		etInfo = (EditText) findViewById(R.id.et_info);
		etResponsor = (EditText) findViewById(R.id.et_responsor);
		etDeal = (EditText) findViewById(R.id.et_deal);
		llAnonymous = (LinearLayout) findViewById(R.id.ll_anonymous);
		ivAnonymous = (ImageView) findViewById(R.id.iv_anonymous);
		rlLevel = (RelativeLayout) findViewById(R.id.rl_level);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvDate = (TextView) findViewById(R.id.tv_date);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		rlCommunity.setOnClickListener(this);
		rlLevel.setOnClickListener(this);
		llAnonymous.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tvDate.setOnClickListener(this);
	}

	private void init() {
		tvTitleBar.setText(getString(R.string.want_interview));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.tv_date:
			date();
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.rl_community:
			community();
			break;
		case R.id.ll_anonymous:
			// Each tap flips the flag and sets the matching drawable, so the image always shows
			// the current value of isAnonymous.
			if (isAnonymous) {
				isAnonymous = false;
				ivAnonymous.setImageDrawable(getResources().getDrawable(
						R.drawable.unselected));
			} else {
				isAnonymous = true;
				ivAnonymous.setImageDrawable(getResources().getDrawable(
						R.drawable.selected));
			}
			break;
		case R.id.rl_level:
			level();
			break;
		}
	}

	//提交数据
	private void submit(){
		// The text fields are read again on every submit, so edits made after a rejected attempt
		// are sent.
		vsmember=etMember.getText().toString();
		vsfamily=etFamily.getText().toString();
		tel=etTel.getText().toString();
		addr=etAddress.getText().toString();
		vsinfomation=etInfo.getText().toString();
		dutyperson=etResponsor.getText().toString();
		dealcondition=etDeal.getText().toString();
		
		// 验证
		if (communityid == -1) {
			Toast.makeText(context,
					getString(R.string.community_select_error),
					Toast.LENGTH_SHORT).show();
		} else if (vsmember.length() == 0) {
			Toast.makeText(context,
					getString(R.string.interview_member_hint),
					Toast.LENGTH_SHORT).show();
		} else if (vsdate.length() == 0) {
			Toast.makeText(context,
					getString(R.string.choose_date_hint),
					Toast.LENGTH_SHORT).show();
		} else if (grade.length() == 0) {
			Toast.makeText(context,
					getString(R.string.choose_grade_hint),
					Toast.LENGTH_SHORT).show();
		} else {
			HttpConn();
		}
	}
	/**
	 * key and value are parallel lists: entry i of key names entry i of value. The request is
	 * built and signed here; the callback handles the reply later.
	 */
	private void HttpConn(){
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

			@Override
			public void onResult(String result) {
				// A null result is treated as a failed request and the form stays open.
				if(result==null){
					Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject json=new JSONObject(result);
						int status=json.getInt("status");
						// Only a status equal to SUCCESS closes the screen; result code 1 is what
						// InterviewListActivity checks before it reloads.
						if(status==StaticMember.SUCCESS){
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
							setResult(1);
							finish();
						}else{
							Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}
			}
			
		});
		String url=API.baseUrl + API.version + API.interviewAdd;
		List<String> key=new ArrayList<String>();
		List<Object> value=new ArrayList<Object>();
		// These seven parameters are always sent. Each key is added right next to its value to
		// keep the two lists aligned.
		key.add("userid");
		value.add(StaticMember.user.getID());
		key.add("communityid");
		value.add(communityid);
		key.add("vsmember");
		value.add(vsmember);
		key.add("vsdate");
		value.add(vsdate);
		key.add("grade");
		value.add(grade);
		key.add("format");
		value.add("json");
		key.add("timestamp");
		value.add(NormalParamsUtil.getTimestamp());
		// Optional fields are added only when they are non-empty, so blank inputs are left out of
		// the request rather than sent as empty strings.
		if(vsfamily.length()!=0){
			key.add("vsfamily");
			value.add(vsfamily);
		}
		if(isAnonymous){
			key.add("isanonym");
			value.add(ANONYMOUS);
		}
		if(tel.length()!=0){
			key.add("tel");
			value.add(tel);
		}
		if(addr.length()!=0){
			key.add("addr");
			value.add(addr);
		}
		if(vsinfomation.length()!=0){
			key.add("vsinfomation");
			value.add(vsinfomation);
		}
		if(dutyperson.length()!=0){
			key.add("dutyperson");
			value.add(dutyperson);
		}
		if(dealcondition.length()!=0){
			key.add("dealcondition");
			value.add(dealcondition);
		}
		// The signature covers every parameter added so far, so sign must be appended after
		// getSign runs, and no parameter may be added after it.
		String sign=NormalParamsUtil.getSign(key, value);
		key.add("sign");
		value.add(sign);
		httpRequest.postForString(url, key, value, true);
	}
	
	private void date() {
		// The dialog and its button listeners are created only once; later taps just show it
		// again.
		if (dialog==null) {
			dialog = new DatePickerDialog(context);
			dialog.btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dialogDismiss();
				}

			});
			dialog.btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int year = dialog.dPicker.getYear();
					// DatePicker months count from zero, so one is added; picking the third month
					// gives index 2, which is stored as 3.
					int month = dialog.dPicker.getMonth() + 1;
					int day = dialog.dPicker.getDayOfMonth();
					
					// The server gets hyphens and the label shows dots, neither zero-padded; for
					// example, month 3 and day 5 give year-3-5 in vsdate and year.3.5 on screen.
					vsdate=year+"-"+month+"-"+day;
					tvDate.setText(year + "." + month + "." + day);
					dialog.dialogDismiss();
				}

			});
		} else {
			dialog.dialogShow();
		}
	}

	private void community() {
		// The popup is built on the first tap and sized to the row's width. By then the row has
		// been laid out, so its width is non-zero.
		if (pwCommunity == null) {
			pwCommunity = new CommunityPopupWindow(context,
					rlCommunity.getWidth());
			
			pwCommunity.setListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    System.out.println(position);
                    // Only the tapped entry is marked chosen and all others are cleared, so
                    // exactly one community stays highlighted after refresh redraws the popup.
                    for(int i=0;i<pwCommunity.list.size();i++){
                        if(i==position){
                            pwCommunity.list.get(i).setChosen(true);
                        }else{
                            pwCommunity.list.get(i).setChosen(false);
                        }
                    }
                    pwCommunity.refresh();
                    tvCommunity.setText(pwCommunity.list.get(position).getCommunityName());
                    tvCommunity.setTextColor(getResources().getColor(R.color.title));
                    // Storing the real ID here lets submit pass its communityid == -1 check.
                    communityid=pwCommunity.list.get(position).getID();
                    pwCommunity.dismissPopupWindow();
                }
			    
			});
		}
		pwCommunity.showPopupWindow(rlCommunity);
	}

	private void level() {
		// Each of the four rows shows only its own check image and sets the label, its color and
		// grade; these listeners are attached once, when the popup is created.
		if (pwLevel == null) {
			pwLevel = new InfoLevelPopupWindow(context, rlLevel.getWidth());
			pwLevel.ll1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pwLevel.iv1.setVisibility(View.VISIBLE);
					pwLevel.iv2.setVisibility(View.INVISIBLE);
					pwLevel.iv3.setVisibility(View.INVISIBLE);
					pwLevel.iv4.setVisibility(View.INVISIBLE);
					tvLevel.setText(getString(R.string.red));
					tvLevel.setTextColor(getResources().getColor(R.color.red));
					// grade is set to the same localized string shown in tvLevel, so the value
					// sent to the server is that resource text.
					grade=getString(R.string.red);
					pwLevel.dismissPopupWindow();
				}

			});
			pwLevel.ll2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pwLevel.iv1.setVisibility(View.INVISIBLE);
					pwLevel.iv2.setVisibility(View.VISIBLE);
					pwLevel.iv3.setVisibility(View.INVISIBLE);
					pwLevel.iv4.setVisibility(View.INVISIBLE);
					tvLevel.setText(getString(R.string.orange));
					tvLevel.setTextColor(getResources().getColor(
							R.color.orange));
					grade=getString(R.string.orange);
					pwLevel.dismissPopupWindow();
				}

			});
			pwLevel.ll3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pwLevel.iv1.setVisibility(View.INVISIBLE);
					pwLevel.iv2.setVisibility(View.INVISIBLE);
					pwLevel.iv3.setVisibility(View.VISIBLE);
					pwLevel.iv4.setVisibility(View.INVISIBLE);
					tvLevel.setText(getString(R.string.blue));
					tvLevel.setTextColor(getResources().getColor(
							android.R.color.holo_blue_dark));
					grade=getString(R.string.blue);
					pwLevel.dismissPopupWindow();
				}

			});
			pwLevel.ll4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pwLevel.iv1.setVisibility(View.INVISIBLE);
					pwLevel.iv2.setVisibility(View.INVISIBLE);
					pwLevel.iv3.setVisibility(View.INVISIBLE);
					pwLevel.iv4.setVisibility(View.VISIBLE);
					tvLevel.setText(getString(R.string.green));
					tvLevel.setTextColor(getResources().getColor(
							android.R.color.holo_green_dark));
					grade=getString(R.string.green);
					pwLevel.dismissPopupWindow();
				}

			});
		}
		// Shown anchored to the level row on every tap, whether or not the popup was just created.
		pwLevel.showPopupWindow(rlLevel);
	}

}
