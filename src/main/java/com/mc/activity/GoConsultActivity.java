/*
 * Collects one consultation from the form, checks it and uploads it with its pictures. The shared
 * state is the list of picture paths plus communityid and type; each stays at -1 until the
 * community dialog or the type popup sets it. The dialog and the two popups are built on their
 * first use, with their listeners, and then reused. Pictures come back through onActivityResult
 * and are appended to the list; showPics redraws the three slots from the list after every change.
 * submit checks the fields and passes them to HttpConn, which signs the parameters and posts them;
 * a success status sets result 1 and closes the screen.
 */
package com.mc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.dialog.CommunityListDialog;
import com.mc.fengzhong.R;
import com.mc.popupwindow.ConsultTypePopupWindow;
import com.mc.popupwindow.PhotoPopupWindow;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.ParseURIUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A resident submits a consultation: community, type, title, content and up to three pictures.
public class GoConsultActivity extends Activity implements OnClickListener {

	private Context context;
	private LinearLayout layout, llCommunity, llType;
	private TextView tvTitle, tvCommunity, tvType, tvDate, tvSubmit;
	private ImageButton ibBack;
	private EditText etTitle, etContent;
	/**
	 * Parallel slots: index i of each array belongs to the same picture, which is pics.get(i).
	 */
	private ImageView[] ivPics = new ImageView[3], ivDeletes = new ImageView[3];

	private CommunityListDialog dgCommunity;
	private ConsultTypePopupWindow pwType;
	private PhotoPopupWindow pwPhoto;

	// file paths of the chosen pictures, at most three
	private List<String> pics = new ArrayList<String>();
	/**
	 * -1 means nothing has been chosen yet, and submit refuses to send until both are set; type
	 * then holds StaticMember.SUPERVISE or StaticMember.CONSULTATION.
	 */
	private int communityid = -1, type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_consult_activity);
		context = this;
		// findView must run first, because listener and init use the views it assigns.
		findView();
		listener();
		init();
	}

	private void findView() {
		layout = (LinearLayout) findViewById(R.id.linearlayout);
		tvTitle = (TextView) findViewById(R.id.title_bar_name);
		ibBack = (ImageButton) findViewById(R.id.title_bar_back);
		llCommunity = (LinearLayout) findViewById(R.id.ll_community);
		tvCommunity = (TextView) findViewById(R.id.tv_community);
		llType = (LinearLayout) findViewById(R.id.ll_type);
		tvType = (TextView) findViewById(R.id.tv_type);
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);
		tvDate = (TextView) findViewById(R.id.tv_date);
		ivPics[0] = (ImageView) findViewById(R.id.iv_pic1);
		ivPics[1] = (ImageView) findViewById(R.id.iv_pic2);
		ivPics[2] = (ImageView) findViewById(R.id.iv_pic3);
		ivDeletes[0] = (ImageView) findViewById(R.id.iv_delete1);
		ivDeletes[1] = (ImageView) findViewById(R.id.iv_delete2);
		ivDeletes[2] = (ImageView) findViewById(R.id.iv_delete3);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
	}

	private void listener() {
		ibBack.setOnClickListener(this);
		llCommunity.setOnClickListener(this);
		llType.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		for (int i = 0; i < ivPics.length; i++) {
			ivPics[i].setOnClickListener(this);
			ivDeletes[i].setOnClickListener(this);
		}
	}

	private void init() {
		tvTitle.setText(getString(R.string.main_consult));
		// substring(0, 10) keeps the leading ten characters of the timestamp and throws if the
		// timestamp is any shorter.
		tvDate.setText(NormalParamsUtil.getTimestamp().substring(0, 10));
		// With no pictures yet, this shows only slot 0, as the "add" image.
		showPics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.ll_community:
			community();
			break;
		case R.id.ll_type:
			type();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			// Picture slots: tapping the "add" slot opens the picker, and tapping a slot that
			// already shows a picture does nothing. For example, with two pictures ivPics[2] opens
			// the picker, while ivDeletes[0] removes the first picture.
			for (int i = 0; i < ivPics.length; i++) {
				// The slot after the last picture shows "add" and picks a new one.
				if (v == ivPics[i] && i == pics.size()) {
					photo();
				} else if (v == ivDeletes[i]) {
					// remove(i) shifts the later paths down by one, so after the redraw the second
					// picture sits in slot 0 and the slots stay packed from the front.
					pics.remove(i);
					showPics();
				}
			}
			break;
		}
	}

	// Chosen pictures fill the first slots with their delete marks, the next slot shows "add",
	// and the rest are hidden.
	private void showPics() {
		for (int i = 0; i < ivPics.length; i++) {
			if (i < pics.size()) {
				// pics holds plain file paths, so the prefix turns each into a file URI for
				// ImageLoader.
				ImageLoader.getInstance().displayImage("file://" + pics.get(i), ivPics[i]);
				ivPics[i].setVisibility(View.VISIBLE);
				ivDeletes[i].setVisibility(View.VISIBLE);
			} else {
				// Cancelling stops a pending load of a removed picture from later covering the
				// "add" image in this slot.
				ImageLoader.getInstance().cancelDisplayTask(ivPics[i]);
				ivPics[i].setImageResource(R.drawable.add);
				// This visibility rule caps the pictures at three. With 3 pictures, i ==
				// pics.size() is never true inside the loop, so no "add" slot appears and photo()
				// cannot be reached.
				ivPics[i].setVisibility(i == pics.size() ? View.VISIBLE : View.GONE);
				ivDeletes[i].setVisibility(View.GONE);
			}
		}
	}

	private void community() {
		// Built only once, so the close and item listeners are attached a single time.
		if (dgCommunity == null) {
			dgCommunity = new CommunityListDialog(context);
			dgCommunity.ivClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dgCommunity.dismissDialog();
				}
			});
			dgCommunity.listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// position indexes the dialog's own list, which supplies both the name shown
					// and the id sent.
					tvCommunity.setText(dgCommunity.list.get(position).getCommunityName());
					tvCommunity.setTextColor(getResources().getColor(R.color.title));
					communityid = dgCommunity.list.get(position).getID();
					dgCommunity.dismissDialog();
				}
			});
		}
		// The dialog reloads the communities each time it is shown.
		dgCommunity.showDialog();
	}

	private void type() {
		if (pwType == null) {
			// The popup takes llType's width as it is at this first opening and keeps it
			// afterwards.
			pwType = new ConsultTypePopupWindow(context, llType.getWidth());
			pwType.rlSupervise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the chosen row's check mark stays visible, so reopening the popup shows
					// the current choice.
					pwType.ivSupervise.setVisibility(View.VISIBLE);
					pwType.ivConsultation.setVisibility(View.INVISIBLE);
					tvType.setText(getString(R.string.supervise));
					tvType.setTextColor(getResources().getColor(R.color.title));
					type = StaticMember.SUPERVISE;
					pwType.dismissPopupWindow();
				}
			});
			pwType.rlConsultation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwType.ivSupervise.setVisibility(View.INVISIBLE);
					pwType.ivConsultation.setVisibility(View.VISIBLE);
					tvType.setText(getString(R.string.consultation));
					tvType.setTextColor(getResources().getColor(R.color.title));
					type = StaticMember.CONSULTATION;
					pwType.dismissPopupWindow();
				}
			});
		}
		pwType.showPopupWindow(llType);
	}

	private void photo() {
		if (pwPhoto == null) {
			pwPhoto = new PhotoPopupWindow(GoConsultActivity.this);
			pwPhoto.tvTakePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调用相机获取图片
					startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 1);
					pwPhoto.dismissPopupWindow();
				}
			});
			pwPhoto.tvChoose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 从相册选择图片
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 1);
					pwPhoto.dismissPopupWindow();
				}
			});
			pwPhoto.tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwPhoto.dismissPopupWindow();
				}
			});
			// Every way of closing the popup (cancel, a choice, a touch outside) ends here, so the
			// dimming set in photo() is always undone.
			pwPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bgAlpha(1.0f);
				}
			});
		}
		pwPhoto.showPopupWindow(layout);
		// Dims the whole window to 70% while the picker is open.
		bgAlpha(0.7f);
	}

	// 设置窗口背景透明度
	private void bgAlpha(float i) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = i;
		getWindow().setAttributes(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As in MineActivity: the album returns a uri; the camera's thumbnail is put into
		// MediaStore to get one.
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			if (uri == null) {
				// The camera returns only a thumbnail Bitmap, in the extras under "data".
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				uri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bitmap, null, null));
			}
			// The absolute path is stored because HttpConn later opens each picture as a File.
			pics.add(ParseURIUtil.getImageAbsolutePath(this, uri));
			showPics();
		}
	}

	private void submit() {
		// Checks run in this order and only the first failure is toasted. Title and content only
		// have to be non-empty, so text made only of spaces passes.
		String qtitle = etTitle.getText().toString();
		String ques = etContent.getText().toString();
		// 验证
		if (communityid == -1) {
			Toast.makeText(context, getString(R.string.community_select_error),
					Toast.LENGTH_SHORT).show();
		} else if (type == -1) {
			Toast.makeText(context, getString(R.string.type_select_error),
					Toast.LENGTH_SHORT).show();
		} else if (qtitle.length() == 0) {
			Toast.makeText(context, getString(R.string.consult_title_hint),
					Toast.LENGTH_SHORT).show();
		} else if (ques.length() == 0) {
			Toast.makeText(context, getString(R.string.consult_content_hint),
					Toast.LENGTH_SHORT).show();
		} else {
			HttpConn(qtitle, ques);
		}
	}

	private void HttpConn(String qtitle, String ques) {
		HttpRequest httpRequest = new HttpRequest(context,
				new HttpRequestCallback<String>() {
					@Override
					public void onResult(String result) {
						// A null result stands for a failed request.
						if (result == null) {
							Toast.makeText(context, getString(R.string.http_failure),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// The server's msg is shown whatever the status; only SUCCESS
								// closes the screen, with result 1 for the caller.
								Toast.makeText(context, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								if (json.getInt("status") == StaticMember.SUCCESS) {
									setResult(1);
									finish();
								}
							} catch (JSONException e) {
								Toast.makeText(context, getString(R.string.http_failure),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
		// keys and values are parallel arrays; position 7, sign, is filled in after the other
		// seven are known.
		String[] keys = { "userid", "communityid", "type", "qtitle", "ques",
				"format", "timestamp", "sign" };
		// values[7] starts as null and is replaced by the signature just below.
		Object[] values = { StaticMember.user.getID(), communityid, type, qtitle,
				ques, "json", NormalParamsUtil.getTimestamp(), null };
		// The sign covers the seven fields before it; getSign sorts the lists it gets, hence copies.
		values[7] = NormalParamsUtil.getSign(
				new ArrayList<String>(Arrays.asList(keys).subList(0, 7)),
				new ArrayList<Object>(Arrays.asList(values).subList(0, 7)));
		// Each file gets the field name pic1, pic2, … in order; for example, two pictures are sent
		// as pic1 and pic2.
		List<String> fileKey = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < pics.size(); i++) {
			fileKey.add("pic" + (i + 1));
			files.add(new File(pics.get(i)));
		}
		httpRequest.upLoadFileArray(API.baseUrl + API.version + API.consultSubmit,
				keys, values, fileKey, files, true);
	}
}
