/*
 * Shows a popup, not closed by outside touches, that lists communities fetched from the server.
 * The constructor builds and immediately shows an inner AlertDialog, puts the custom layout on its
 * window and binds an adapter to an empty list. showDialog() shows it again and starts a fetch,
 * and the fetch's callback fills that same list and notifies the adapter. The outer AlertDialog
 * this class extends is never shown: every show and dismiss goes to the inner dialog, and callers
 * wire ivClose and listView directly.
 */
package com.mc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.mc.adapter.PopupAdapter;
import com.mc.bean.Community;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListDialog extends AlertDialog{
	private AlertDialog dialog;
	private Window window;
	public ImageView ivClose;
	public ListView listView;
	/**
	 * The adapter holds this same list instance, so any change to it must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	public List<Community> list;
	private PopupAdapter adapter;
	private Context context;
	
	public CommunityListDialog(Context context) {
		super(context);
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		// Set after show() because AlertDialog installs its own layout when it is first shown and
		// would replace content set before that.
		window.setContentView(R.layout.community_list_dialog);
		ivClose = (ImageView) window.findViewById(R.id.iv_close);
		listView = (ListView) window.findViewById(R.id.dialog_list);
		list = new ArrayList<Community>();
		adapter = new PopupAdapter(context,list);
		listView.setAdapter(adapter);
	}
	public void showDialog(){
		dialog.show();
		// Each call requests the list again; the constructor only shows the empty list and does
		// not fetch.
		getCommunity();
	}
	public void dismissDialog(){
		dialog.dismiss();
	}

	private void getCommunity(){
		HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {
			@Override
			public void onResult(String result) {
				// A null result, a non-success status and a missing or mistyped JSON field all end
				// in the same failure toast.
				if (result == null) {
					Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
					return;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == StaticMember.SUCCESS) {
							// Replaced only once every entry has parsed, so a failed reload keeps the
							// old entries.
							List<Community> templist = new ArrayList<Community>();
							JSONArray array = jsonObject.getJSONArray("Data");
							for (int i = 0; i < array.length(); i++) {
								int ID = array.getJSONObject(i).getInt("ID");
								String communityName = array.getJSONObject(i).getString("CommunityName");
								String communityAddress = array.getJSONObject(i).getString("CommunityAddress");
								String communityIntr = array.getJSONObject(i).getString("CommunityIntr");
								// Every entry starts unchosen; for example, a Data array of three
								// objects yields three Community items with the flag false.
								templist.add(new Community(ID, communityName, communityAddress, communityIntr, false));
							}
							list.clear();
							list.addAll(templist);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		List<String> key = new ArrayList<String>();
		List<Object> value = new ArrayList<Object>();
		String params = NormalParamsUtil.getNormalParams(key, value);
		String url = API.baseUrl + API.version + API.community;
		httpRequest.get(url, params, true);
	}
}
