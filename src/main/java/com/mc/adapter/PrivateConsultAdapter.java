/*
 * Turns a list of Consultation records into list rows that show a title, a time, the question
 * text, an answer and up to three pictures. The expand state lives on each Consultation, not in
 * the adapter: tapping a row's arrow flips that record's flag and calls notifyDataSetChanged, and
 * getView then redraws the row expanded or collapsed. getView applies the expand state first and
 * the answer state second, so the second step can hide parts the first one showed. Tapping a
 * picture hands the row's picture URLs and a start index to imageBrower, which opens
 * ImagePagerActivity.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class PrivateConsultAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, to read strings, colors and drawables, and to start the picture
	 * viewer.
	 */
	private Context context;
	/**
	 * This is the caller's own list, not a copy, so changes to it or to its items appear only
	 * after notifyDataSetChanged.
	 */
	private List<Consultation> list;
	
	public PrivateConsultAdapter(Context context,List<Consultation> list){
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
		// The row position doubles as the id, so an item's id changes whenever earlier items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are looked up once and cached in the tag. A recycled row reuses that holder,
		// so every view below must be set again on each call or it keeps the previous item's
		// state.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.private_consult_list_item, null);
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
		holder.tvTitle.setText(list.get(position).getQtitle());
		holder.tvTime.setText(list.get(position).getAddTime());
		holder.tvContent.setText(list.get(position).getQues());
		// The fixed prefix is shown even when the answer is empty; in that case the answer block
		// is hidden further down.
		holder.tvAnswer.setText(context.getString(R.string.answer_colon)+list.get(position).getAns());
		// The listener is replaced on every bind because a recycled arrow would otherwise still
		// toggle the record it showed before.
		setListener(holder.ivExpand,list.get(position));
		if(list.get(position).isExpand()){
			holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
			// Expanded text clears the ellipsis and two-line limit that the collapsed branch may
			// have left on a recycled row.
			holder.tvContent.setEllipsize(null);
			holder.tvContent.setSingleLine(false);
			holder.llPic.setVisibility(View.VISIBLE);
			holder.rlAnswer.setVisibility(View.VISIBLE);
			holder.vLine.setVisibility(View.VISIBLE);
			// Pictures are collected back to front: pic3 is appended, then pic2 and then pic1 are
			// pushed to the front. The result is in pic1, pic2, pic3 order with empty entries left
			// out.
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
			// When pic1 is empty the whole picture strip is hidden, even if pic2 or pic3 is set.
			if(list.get(position).getPic1().length() != 0){      //第一张
				ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic1(), holder.ivPic1);
				pics.addFirst(API.IP+list.get(position).getPic1());
			}else{
				holder.llPic.setVisibility(View.GONE);
			}
			// Example: with pic1 and pic3 set and pic2 empty, urls is [IP+pic1, IP+pic3], ivPic2
			// is invisible, and ivPic3 opens index 1.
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
			// A collapsed row puts the down arrow back, cuts the question to two lines with a
			// trailing ellipsis, and hides the pictures, the answer and the divider line.
			holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
			holder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
			holder.tvContent.setLines(2);
			holder.llPic.setVisibility(View.GONE);
			holder.rlAnswer.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
		}
		// The answer state is applied last. An unanswered item hides the answer block, and an
		// answered one shows it only while expanded.
		if(list.get(position).getAns().length()==0){
			holder.tvHandle.setText("【处理中】");
			holder.tvHandle.setTextColor(context.getResources().getColor(R.color.green));
			holder.rlAnswer.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
		}else{
			holder.tvHandle.setText("【已处理】");
			holder.tvHandle.setTextColor(context.getResources().getColor(R.color.orange));
			holder.rlAnswer.setVisibility(list.get(position).isExpand() ? View.VISIBLE : View.GONE);
			holder.vLine.setVisibility(list.get(position).isExpand() ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Here position is an index into urls, not a list row; the callers pass 0, 1 or urls.length-1.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * The consult record is captured, so the toggle follows the record rather than the row
	 * position. Both branches flip the flag and then call notifyDataSetChanged, which makes the
	 * list call getView again and rebuild the row from the new flag.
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
	 * Holds one row's child views in its tag, so a recycled row skips findViewById.
	 */
	class ViewHolder{ 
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
