/*
 * Shows the signed-in user's profile screen from the shared StaticMember.user: avatar, name,
 * phone, points and app version, then refreshes the score from the server. Clicks lead to other
 * screens, the QR scanner, an avatar picker, a logout confirmation or an update check. Camera or
 * album picks return to onActivityResult with request code 1 and are uploaded as a multipart file,
 * while scan results return with code 2 and open a sign-in dialog. The update path compares the
 * server edition with the installed versionName, downloads the package, writes it to external
 * storage and opens the installer only after its package name and signatures match this app's.
 */
package com.mc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.dialog.ConfirmDialog;
import com.mc.dialog.SignDialog;
import com.mc.fengzhong.R;
import com.mc.myview.RoundImageView;
import com.mc.popupwindow.PhotoPopupWindow;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.ParseURIUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends Activity implements OnClickListener {
	private Context context;
	private LinearLayout layout;
	private RelativeLayout rlConsult, rlSignUp, rlMyPoints, rlSettings,
			rlPartyPoints, rlUpdate;
	private ImageView ivHome, ivSign, ivMine;
	private RoundImageView ivHead;
	private ImageButton ibBack;
	private TextView tvTitle, tvName, tvTel, tvPoints, tvParty, tvVersion;
	private View vMyPoints, vPartyPionts;
	private Button btnExit;
	/**
	 * Both dialogs are created on first use and kept in these fields, so later clicks reuse the
	 * same instance and its listeners.
	 */
	private ConfirmDialog confirmDialog, downloadDialog;
	private SignDialog signDialog;
	private PhotoPopupWindow pwPhoto;
	private PackageManager manager;
	/**
	 * Filled in init and read again by updateHttp, which compares its versionName with the
	 * server's edition.
	 */
	private PackageInfo info;
	/**
	 * Set from the update response in updateHttp and read by downloadHttpConn once the user
	 * confirms.
	 */
	private String downloadUrl;
	/**
	 * Created anew on each download confirmation and updated from the download callbacks.
	 */
	private ProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity);
		context = this;
		findView();
		listener();
		init();
	}

	private void findView() {
		layout = (LinearLayout) findViewById(R.id.layout);
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		ivHead = (RoundImageView) findViewById(R.id.iv_user_head);
		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivSign = (ImageView) findViewById(R.id.iv_sign);
		ivMine = (ImageView) findViewById(R.id.iv_mine);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		rlConsult = (RelativeLayout) findViewById(R.id.rl_my_consult);
		rlSignUp = (RelativeLayout) findViewById(R.id.rl_my_sign_up);
		rlMyPoints = (RelativeLayout) findViewById(R.id.rl_my_points);
		rlPartyPoints = (RelativeLayout) findViewById(R.id.rl_party_points);
		rlSettings = (RelativeLayout) findViewById(R.id.rl_system_settings);
		rlUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
		vMyPoints = findViewById(R.id.v_my_points);
		vPartyPionts = findViewById(R.id.v_party_points);
		tvPoints = (TextView) findViewById(R.id.tv_my_points);
		tvParty = (TextView) findViewById(R.id.tv_party_points);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		btnExit = (Button) findViewById(R.id.btn_exit);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		ivHome.setOnClickListener(this);
		ivSign.setOnClickListener(this);
		ivMine.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		rlConsult.setOnClickListener(this);
		rlSignUp.setOnClickListener(this);
		rlSettings.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		btnExit.setOnClickListener(this);

	}

	/**
	 * Reads StaticMember.user, which has to be populated before this activity starts. Party
	 * members (getIsParty() == 1) see only the party-points row and its divider; everyone else
	 * sees only the my-points row.
	 */
	private void init() {
		tvTitle.setText(getString(R.string.personal));
		ImageLoader.getInstance().displayImage(
				API.IP + StaticMember.user.getPic(), ivHead);
		tvName.setText(StaticMember.user.getTrueName());
		tvTel.setText("Tel:" + StaticMember.user.getTel());
		tvPoints.setText(Integer.toString(StaticMember.user.getIntegration()));
		if (StaticMember.user.getIsParty() == 1) {
			rlMyPoints.setVisibility(View.GONE);
			vMyPoints.setVisibility(View.GONE);
		} else {
			rlPartyPoints.setVisibility(View.GONE);
			vPartyPionts.setVisibility(View.GONE);
		}
		manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The same versionName is the string updateHttp later compares against the server edition.
		tvVersion.setText(info.versionName);
		// The server reply replaces the points text set above from the cached user object.
		getScore();
	}

	@Override
	public void onClick(View v) {
		// A single intent is shared by whichever branch runs; the exit confirmation handler also
		// captures and uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		// Starts a new main screen, then finishes the one referenced by MainActivity.instance and
		// this activity, so MainActivity.instance must not be null here.
		case R.id.iv_home: // 回到主页面
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
			MainActivity.instance.finish();
			finish();
			break;
		// Request code 2 is the value onActivityResult checks to recognise a scan result.
		case R.id.iv_sign: // 打开二维码扫描页面
			intent.setClass(context, CaptureActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.iv_user_head: // 更新个人头像
			uploadHead();
			break;
		case R.id.rl_my_consult:
			intent.setClass(context, MyConsultActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_sign_up:
			intent.setClass(context, MyActivitySignUpActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_system_settings:
			intent.setClass(context, SystemSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_version_update:
			updateHttp();
			break;
		// The dialog is built once; its confirm handler opens the login screen and finishes both
		// MainActivity.instance and this activity. Later clicks call dialogShow on the stored
		// dialog.
		case R.id.btn_exit:
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog(this);
				confirmDialog.llCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismissDialog();
					}
				});
				confirmDialog.llConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						MainActivity.instance.finish();
						finish();
					}
				});
			} else {
				confirmDialog.dialogShow();
			}
		default:
			break;
		}
	}

	/**
	 * The popup and its three handlers are built once. Each show dims the window to 0.7 alpha, and
	 * the dismiss listener restores 1.0, so the dimming is undone whichever path closes the popup.
	 */
	private void uploadHead() {
		if (pwPhoto == null) {
			pwPhoto = new PhotoPopupWindow(MineActivity.this);
			pwPhoto.tvTakePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调用相机获取图片
					getImageFromCamera();
					pwPhoto.dismissPopupWindow();
				}
			});
			pwPhoto.tvChoose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 从相册选择图片
					getImageFromAlbum();
					pwPhoto.dismissPopupWindow();
				}
			});
			pwPhoto.tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwPhoto.dismissPopupWindow();
				}
			});
			pwPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bgAlpha(1.0f);
				}
			});
		}
		pwPhoto.showPopupWindow(layout);
		bgAlpha(0.7f);
	}

	// 设置窗口背景透明度
	private void bgAlpha(float i) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = i;
		getWindow().setAttributes(params);
	}

	// 从相册获取图片
	private void getImageFromAlbum() {
		Intent intent = new Intent(
				Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	// 调用相机获取图片
	private void getImageFromCamera() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			if (uri == null) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				System.out.println("bitmap:" + bitmap);
				uri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bitmap, null, null));
			}
			HttpConn(uri);
		}
		// A result code of 1 from the scanner carries ActivityName and Score; Score defaults to 0
		// if absent.
		if (requestCode == 2 && resultCode == 1) {
			String name = data.getStringExtra("ActivityName");
			int score = data.getIntExtra("Score", 0);
			dialog(name, score);
		}
	}

	/**
	 * Sends a GET to the score endpoint whose query starts with userid=<id>, followed by whatever
	 * getNormalParams builds from the same key and value. A null result or a JSON error shows the
	 * failure toast. A SUCCESS status writes Data.Score into the party or points field, chosen by
	 * getIsParty. Any other status shows the server's msg.
	 */
	private void getScore() {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(context,
									getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == StaticMember.SUCCESS) {
									JSONObject obj = json
											.getJSONObject("Data");
									if (StaticMember.user.getIsParty() == 1) { // 党员
										tvParty.setText(Integer.toString(obj
												.getInt("Score")));
									} else {
										tvPoints.setText(Integer.toString(obj
												.getInt("Score")));
									}
								} else {
									Toast.makeText(context,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		// key and value are parallel lists: the entry at index i of key names the entry at index i
		// of value.
		List<String> key = new ArrayList<String>();
		key.add("userid");
		List<Object> value = new ArrayList<Object>();
		value.add(StaticMember.user.getID());
		httpRequest.get(
				API.baseUrl + API.version + API.score,
				"userid=" + StaticMember.user.getID()
						+ NormalParamsUtil.getNormalParams(key, value), true);
	}

	/**
	 * Uploads the chosen image as the new avatar. On SUCCESS it loads Data.Pic, prefixed with
	 * API.IP, into the head view and toasts the server msg. A null result, a JSON error or another
	 * status leads to a toast instead.
	 */
	private void HttpConn(Uri uri) {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(context,
									getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == StaticMember.SUCCESS) {
									JSONObject obj = json
											.getJSONObject("Data");
									String pic = obj.getString("Pic");
									ImageLoader.getInstance().displayImage(
											API.IP + pic,
											ivHead);
									Toast.makeText(context,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		List<String> key = new ArrayList<String>();
		key.add("userid");
		key.add("format");
		key.add("timestamp");
		List<Object> value = new ArrayList<Object>();
		value.add(StaticMember.user.getID());
		value.add("json");
		// Captured once, so the timestamp passed to getSign and the one sent as a form field are
		// the same string.
		String timestamp = NormalParamsUtil.getTimestamp();
		value.add(timestamp);
		// The form sends four fields: the three signed values plus the sign computed from the
		// parallel key and value lists above.
		String[] keys = { "userid", "format", "timestamp", "sign" };
		Object[] values = { StaticMember.user.getID(), "json", timestamp,
				NormalParamsUtil.getSign(key, value) };
		List<String> fileKey = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		fileKey.add("Pic");
		// ParseURIUtil turns the content Uri into a filesystem path, and the file goes out under
		// the field name Pic.
		files.add(new File(ParseURIUtil.getImageAbsolutePath(this, uri)));
		httpRequest.upLoadFileArray(
				API.baseUrl + API.version + API.head, keys,
				values, fileKey, files, true);
	}

	/**
	 * Queries the update endpoint with sortid=StaticMember.UPDATE. Only an exact string match
	 * between Edition and the installed versionName counts as current. For example, installed
	 * "1.2" and server "1.2" shows the newest-version toast, while server "1.3", or any other
	 * differing string, stores AppPath and prompts for download.
	 */
	private void updateHttp() {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						if (result == null) {
							Toast.makeText(context,
									getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.getInt("status");
								if (status == StaticMember.SUCCESS) {
									JSONObject obj = json
											.getJSONObject("Data");
									String edition = obj.getString("Edition");
									if (edition.equals(info.versionName)) {
										Toast.makeText(
												context,
												getString(R.string.newest_version_hint),
												Toast.LENGTH_SHORT).show();
									} else {
										downloadUrl = obj.getString("AppPath");
										isDownload();
									}
								} else {
									Toast.makeText(context,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		List<String> key = new ArrayList<String>();
		key.add("sortid");
		List<Object> value = new ArrayList<Object>();
		value.add(StaticMember.UPDATE);
		httpRequest.get(API.baseUrl + API.version + API.update,
				"sortid=" + StaticMember.UPDATE + NormalParamsUtil.getNormalParams(key, value), true);
	}

	/**
	 * Reuses ConfirmDialog with its text replaced by the update tip. Confirming closes it, opens a
	 * fresh horizontal progress dialog that Back can cancel, and starts the download. Later calls
	 * only reshow the stored dialog.
	 */
	private void isDownload() {
		if (downloadDialog == null) {
			downloadDialog = new ConfirmDialog(this);
			downloadDialog.tvTel.setText(getString(R.string.update_tip));
			downloadDialog.llCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadDialog.dismissDialog();
				}
			});
			downloadDialog.llConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadDialog.dismissDialog();
					mpDialog = new ProgressDialog(context);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
					mpDialog.setTitle(getString(R.string.downloading));
					mpDialog.show();
					downloadHttpConn();
				}
			});
		} else {
			downloadDialog.dialogShow();
		}
	}

	/**
	 * Downloads downloadUrl with AsyncHttpClient. onSuccess receives the whole body as one byte
	 * array, so the package is held in memory before anything is written.
	 */
	private void downloadHttpConn() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		client.get(downloadUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Byte counts are cast to int for the progress bar, and the maximum is reset on
				// every progress callback.
				mpDialog.setMax((int) totalSize);
				mpDialog.setProgress((int) bytesWritten);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] result) {
				// Nothing is written or installed unless external storage is mounted; otherwise
				// the sdcard_none toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"FengZhong.apk");
					
					// The finally block closes the stream again so it is released even when write
					// throws. Closing an already closed FileOutputStream has no effect.
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						fos.write(result);
						fos.close();
						Toast.makeText(context,
								getString(R.string.download_completed),
								Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mpDialog.dismiss();
					// The written file is checked before it is offered for install. A failed check
					// deletes it and shows the failure toast instead.
					if (!isSignedLikeThisApp(file)) {
						file.delete();
						Toast.makeText(context,
								getString(R.string.http_failure),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Hands the file to the system installer through ACTION_VIEW with the
					// package-archive MIME type. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					Toast.makeText(context,
							getString(R.string.sdcard_none), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the progress dialog is closed and a message is printed; the user sees
				// no toast.
				mpDialog.dismiss();
				System.out.println("数据获取失败");
			}
		});
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean isSignedLikeThisApp(File apk) {
		PackageInfo archive = manager.getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the archive is treated as not matching.
			return false;
		}
	}

	/**
	 * The first call builds the SignDialog, fills in the name and score, and attaches show and
	 * dismiss listeners. Showing highlights the sign icon, and dismissing returns the highlight to
	 * the mine icon. Later calls refill the texts and call showDialog. The score line is
	 * sign_hint1, then the number, then sign_hint2, so a score of 5 places "5" between the two
	 * strings.
	 */
	private void dialog(String name, int score) {
		if (signDialog == null) {
			signDialog = new SignDialog(context);
			ivSign.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_selected));
			ivMine.setImageDrawable(getResources().getDrawable(
					R.drawable.mine_normal));
			signDialog.tvName.setText(name);
			signDialog.tvScore.setText(getString(R.string.sign_hint1) + score
					+ getString(R.string.sign_hint2));
			signDialog.setOnDialogShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					ivSign.setImageDrawable(getResources().getDrawable(
							R.drawable.sign_selected));
					ivMine.setImageDrawable(getResources().getDrawable(
							R.drawable.mine_normal));
				}
			});
			signDialog.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ivSign.setImageDrawable(getResources().getDrawable(
							R.drawable.sign_normal));
					ivMine.setImageDrawable(getResources().getDrawable(
							R.drawable.mine_selected));
				}
			});
			signDialog.ivClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					signDialog.dismissDialog();
				}
			});
		} else {
			signDialog.tvName.setText(name);
			signDialog.tvScore.setText(getString(R.string.sign_hint1) + score
					+ getString(R.string.sign_hint2));
			signDialog.showDialog();
		}
	}
}
