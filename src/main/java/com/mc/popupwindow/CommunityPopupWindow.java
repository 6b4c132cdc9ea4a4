/*
 * Shows a drop-down list of communities under an anchor view and fills it from the server the
 * first time it is shown while empty. The list is fetched by a GET to the community endpoint with
 * the signed default parameters. A successful reply replaces the list contents and notifies the
 * adapter; a null reply, a non-success status or unparsable JSON shows a failure toast instead.
 * The adapter and the public list field hold the same list object, so positions passed to the
 * listener set through setListener index into that list.
 */
package com.mc.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class CommunityPopupWindow extends PopupWindow {

    private Context context;
    private ListView listView;
    /**
     * Shared with the adapter. Code that changes it directly must call refresh() so the ListView
     * redraws.
     */
    public List<Community> list;
    private PopupAdapter adapter;

    @SuppressWarnings("deprecation")
    public CommunityPopupWindow(final Context context, int width) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_list, null);
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background is needed for outside touches and the back key to dismiss a
        // PopupWindow on older platform versions. The no-argument BitmapDrawable constructor is
        // the deprecated call the annotation covers.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        listView = (ListView) view.findViewById(R.id.listview);
        list = new ArrayList<Community>();
        adapter = new PopupAdapter(context, list);
        listView.setAdapter(adapter);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void showPopupWindow(View parent) {
        this.showAsDropDown(parent);
        // The fetch runs only while the list is empty. After a load that added items, later shows
        // reuse them; after a failed or empty load, each show sends a new request.
        if (list.size() == 0) {
            getCommunity();
        }
    }

    public void dismissPopupWindow() {
        this.dismiss();
    }

    private void getCommunity() {
        HttpRequest httpRequest = new HttpRequest(context, new HttpRequestCallback<String>() {

            @Override
            public void onResult(String result) {
                // A null result is the request's failure case here and gets the same toast as a
                // bad status.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("status") == StaticMember.SUCCESS) {
                            // The list is cleared only after the status check, so a failed
                            // response keeps whatever the list already held.
                            list.clear();
                            JSONArray array = json.getJSONArray("Data");
                            for (int i = 0; i < array.length(); i++) {
                                int ID = array.getJSONObject(i).getInt("ID");
                                String CommunityName = array.getJSONObject(i).getString("CommunityName");
                                String CommunityAddress = array.getJSONObject(i).getString("CommunityAddress");
                                String CommunityIntr = array.getJSONObject(i).getString("CommunityIntr");
                                list.add(new Community(ID, CommunityName, CommunityAddress, CommunityIntr, false));
                            }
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
        // No request-specific fields are passed. getNormalParams adds format and timestamp to
        // these lists, so the sign covers only those two.
        List<String> key = new ArrayList<String>();
        List<Object> value = new ArrayList<Object>();
        httpRequest.get(API.baseUrl + API.version + API.community, NormalParamsUtil.getNormalParams(key, value), false);
    }
}
