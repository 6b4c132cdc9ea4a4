/*
 * Builds list rows for Consultation records that also show the poster's community name and avatar,
 * with a status badge drawn from resources. Each record carries its own expand flag. The arrow
 * listener flips that flag and calls notifyDataSetChanged, and getView redraws the row from the
 * flag. getView applies the expand state and then the answer state, so a row without an answer
 * never shows the answer block, even when expanded. When an expanded row has pictures, tapping one
 * opens ImagePagerActivity at the matching index of that row's URL array.
 */
package com.mc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.demo.image.ImagePagerActivity;
import com.mc.util.API;
import com.mc.bean.Consultation;
import com.mc.fengzhong.R;
import com.mc.myview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class PublicConsultAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, read resources and start the picture viewer.
	 */
	private Context context;
	/**
	 * This is the caller's own list, not a copy, so edits to it appear only after
	 * notifyDataSetChanged.
	 */
	private List<Consultation> list;
	
	public PublicConsultAdapter(Context context,List<Consultation> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when none is recycled. Views are cached in the tag, so every
		// field below must be rewritten on each bind to clear the previous item's state.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.public_consult_list_item, null);
			holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_head);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvHandle = (TextView) convertView.findViewById(R.id.tv_handle);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
			holder.ivExpand = (ImageView) convertView.findViewById(R.id.iv_expand);
			holder.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
			holder.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
			holder.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
			holder.llPic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
			holder.rlAnswer = (RelativeLayout) convertView.findViewById(R.id.rl_answer);
			holder.vLine = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The community name is wrapped in fixed brackets, so an empty name still shows the
		// brackets.
		holder.tvUsername.setText("【"+list.get(position).getCommunityName()+"】");
		holder.tvTitle.setText(list.get(position).getQtitle());
		holder.tvTime.setText(list.get(position).getAddTime());
		holder.tvContent.setText(list.get(position).getQues());
		holder.tvAnswer.setText(list.get(position).getAns());
		// The placeholder is set explicitly for an empty picture path so a recycled row does not
		// keep the last item's avatar.
		if(list.get(position).getUserPic().length()==0){
			holder.ivHead.setImageDrawable(context.getResources().getDrawable(R.drawable.nohead));
		}else{
			ImageLoader.getInstance().displayImage(API.IP+list.get(position).getUserPic(), holder.ivHead);
		}
		// The arrow listener is rebound on each call so it always toggles the record this row now
		// shows.
		setListener(holder.ivExpand,list.get(position));
		if(list.get(position).isExpand()){
			holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
			// Clears the two-line ellipsis that the collapsed branch may have set on this recycled
			// row.
			holder.tvContent.setEllipsize(null);
			holder.tvContent.setSingleLine(false);
			holder.llPic.setVisibility(View.VISIBLE);
			holder.rlAnswer.setVisibility(View.VISIBLE);
			holder.vLine.setVisibility(View.VISIBLE);
			// pic3 is appended first, then pic2 and pic1 are pushed to the front, giving pic1,
			// pic2, pic3 order without the empty entries.
			LinkedList<String> pics = new LinkedList<String>();
			if(list.get(position).getPic3().length() != 0){       
				holder.ivPic3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic3(), holder.ivPic3);
				pics.add(API.IP+list.get(position).getPic3());  
			}else{
				holder.ivPic3.setVisibility(View.INVISIBLE);
			}
			if(list.get(position).getPic2().length() != 0){       
				holder.ivPic2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic2(), holder.ivPic2);
				pics.addFirst(API.IP+list.get(position).getPic2());
			}else{
				holder.ivPic2.setVisibility(View.INVISIBLE);
			}
			// An empty pic1 hides the whole picture strip, even if pic2 or pic3 is set.
			if(list.get(position).getPic1().length() !=0){      //第一张
				ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic1(), holder.ivPic1);
				pics.addFirst(API.IP+list.get(position).getPic1());
			}else{
				holder.llPic.setVisibility(View.GONE);
			}
			// Example: with only pic1 and pic2 set, urls has two entries, ivPic3 is invisible, and
			// ivPic2 opens index 1.
			final String[] urls = new String[pics.size()];
			for(int i=0;i<urls.length;i++){
				urls[i] = pics.get(i);
			}
			// urls skips empty pictures, so the third slot opens the last entry; the second slot
			// is only shown when pic2 is set and then is entry 1.
			holder.ivPic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(0, urls);
				}
			});
			holder.ivPic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(1, urls);
				}
			});
			holder.ivPic3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(urls.length-1, urls);
				}
			});
		}else{
			// The collapsed form shows the down arrow and two lines of question ending in an
			// ellipsis, and hides the pictures, the answer and the divider.
			holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
			holder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
			holder.tvContent.setLines(2);
			holder.llPic.setVisibility(View.GONE);
			holder.rlAnswer.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
		}
		// This runs after the expand branch: an unanswered item hides the answer block, and an
		// answered one shows it only while expanded.
		if(list.get(position).getAns().length()==0){   
			// The badge state is shown by swapping both the background drawable and the string
			// resource; an empty answer means pending and any non-empty answer means handled.
			holder.tvHandle.setBackground(context.getResources().getDrawable(R.drawable.handling));
			holder.tvHandle.setText(context.getString(R.string.handling));
			holder.rlAnswer.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
		}else{
			holder.tvHandle.setBackground(context.getResources().getDrawable(R.drawable.handled));
			holder.tvHandle.setText(context.getString(R.string.handled));
			holder.rlAnswer.setVisibility(list.get(position).isExpand() ? View.VISIBLE : View.GONE);
			holder.vLine.setVisibility(list.get(position).isExpand() ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	/**
	 * position indexes urls, not the list; it is always 0, 1 or urls.length-1 from the picture
	 * listeners.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * consult is captured, so the toggle acts on the record and not on a row position.
	 * notifyDataSetChanged after each flip makes the list call getView again, which redraws the
	 * row.
	 */
	private void setListener(final ImageView ivExpand, final Consultation consult){
		ivExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(consult.isExpand()){
					consult.setExpand(false);
					notifyDataSetChanged();
				}
				else{
					consult.setExpand(true);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Caches one row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{  
		RoundImageView ivHead;
		TextView tvUsername;
		TextView tvHandle;
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
		TextView tvAnswer;
		ImageView ivExpand;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		LinearLayout llPic;
		RelativeLayout rlAnswer;
		View vLine;
	}

}
