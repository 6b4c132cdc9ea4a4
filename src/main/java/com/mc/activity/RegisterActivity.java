/*
 * Registers a new account from a name, a password and its confirmation, then signs the user in.
 * register checks the inputs in a fixed order and shows one toast for the first failing check.
 * Only when every check passes does it post the username and password to the register endpoint. On
 * a success status, the response's Data object is parsed into StaticMember.user and MainActivity
 * is started. The login screen, if still alive, and this screen are then finished. A null
 * response, another status or malformed JSON each give the same failure toast.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.User;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class RegisterActivity extends Activity implements OnClickListener
{
	private Context context; //上下文
	
	private TextView tvTitle, tvRegister; //标题、注册按钮
	private EditText etName, etPwd, etPwdAgain; //用户名、密码、确认密码
	private ImageButton ibBack; //回退键
	private RelativeLayout rlAgree; //勾选注册协议
	private ImageView ivAgree; //注册协议勾选框
	
	private String name = "", password, pwdAgain; //用户名、密码、确认密码
	/**
	 * Toggled by taps on rlAgree; register refuses to send anything while it is false.
	 */
	private boolean isAgree = false; //是否同意注册协议
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.register_activity);

		context = this;
		
		findView();
		listener();
		init();
	}
	
	//獲取元件
	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		etName = (EditText) findViewById(R.id.et_name);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		rlAgree = (RelativeLayout) findViewById(R.id.rl_agree);
		ivAgree = (ImageView) findViewById(R.id.iv_agree);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		etPwdAgain = (EditText) findViewById(R.id.et_confirm_pwd);
	}
	
	//设置监听
	private void listener()
	{
		ibBack.setOnClickListener(this);
		rlAgree.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			//回退键
			case R.id.title_bar_back:
				
				finish();
				break;
			
			//勾选注册协议
			case R.id.rl_agree:
				
				// The flag and the checkbox image are flipped together so the icon always matches
				// isAgree.
				if (isAgree)
				{
					ivAgree.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
					isAgree = false;
				}
				else
				{
					ivAgree.setImageDrawable(getResources().getDrawable(R.drawable.selected));
					isAgree = true;
				}
				break;
			
			//注册
			case R.id.tv_register:
				
				register();
				break;
			
			default:
				break;
		}
	}
	
	//初始化，包括软件布局的初始化
	private void init()
	{
		tvTitle.setText(getString(R.string.register_title));
	}
	
	//注册
	private void register()
	{
		name = etName.getText().toString();
		password = etPwd.getText().toString();
		pwdAgain = etPwdAgain.getText().toString();
		
		// Checks stop at the first failure: empty name, password under 8 characters, confirmation
		// under 8, mismatch, then agreement unchecked. For example "abcdefgh" typed twice passes
		// the length and match checks, while "abc1234" (7 characters) stops at the password check.
		if (name.length() == 0)
		{
			Toast.makeText(context, getString(R.string.login_hint_name), Toast.LENGTH_SHORT).show();
		}
		else if (password.length() < 8)
		{
			Toast.makeText(context, getString(R.string.login_hint_pwd), Toast.LENGTH_SHORT).show();
		}
		else if (pwdAgain.length() < 8)
		{
			Toast.makeText(context, getString(R.string.hint_pwd_again), Toast.LENGTH_SHORT).show();
		}
		else if (!password.equals(pwdAgain))
		{
			Toast.makeText(context, getString(R.string.password_different_error), Toast.LENGTH_SHORT).show();
		}
		else if (!isAgree)
		{
			Toast.makeText(context, getString(R.string.agreement_hint), Toast.LENGTH_SHORT).show();
		}
		else
		{
			HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>()
			{
				@Override
				public void onResult(String str)
				{
					// A null result is reported as a network failure.
					if (str == null)
					{
						Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					}
					else
					{
						try
						{
							//注册信息json格式转换
							JSONObject json = new JSONObject(str);
							
							// The response must carry an int "status", a "msg" string and a "Data"
							// string holding the user JSON; a missing key throws JSONException and
							// reaches the catch below.
							if (json.getInt("status") == StaticMember.SUCCESS)
							{
								Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
								
								String jsonStr = json.getString("Data");
								Gson gson = new GsonBuilder().create();
								
								//获取登录用户
								Type userType = new TypeToken<User>()
								{
								}.getType();
								// The parsed user is written to the static StaticMember.user
								// field, replacing any earlier value.
								StaticMember.user = gson.fromJson(jsonStr, userType);
								
								//启动主页面
								Intent intent = new Intent(context, MainActivity.class);
								startActivity(intent);
								//清除登录
								if (LoginActivity.instance != null)
								{
									// Finishing the login screen too removes it from the back
									// stack, so Back from the main screen does not return to
									// login.
									LoginActivity.instance.finish();
								}
								//清除注册
								finish();
							}
							else
							{
								Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							Toast.makeText(context, getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			});
			//设置参数
			List<String> key = new ArrayList<String>();
			// key and value are parallel lists: the value at index i belongs to the name at index
			// i, so both must be appended in the same order.
			key.add("username");
			key.add("password");
			List<Object> value = new ArrayList<Object>();
			value.add(name);
			value.add(password);
			NormalParamsUtil.addNormalParams(key, value);
			//访问网络
			httpRequest.postForString(API.baseUrl + API.version + API.register, key, value, true);
		}
	}
}
