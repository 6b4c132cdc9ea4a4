/*
 * Binds a list of Rank entries to the rows of a ranking list. Each row shows the place, a
 * five-heart rating, the display name, the numeric LoveSort value and a head picture. getView
 * inflates rank_list_item only when the ListView offers no recycled row. It caches that row's
 * child views in a ViewHolder stored as the row's tag, then fills every field from the Rank at
 * that position. Styling depends on position: the first three places get a medal image and red
 * hearts, and the rest get a number and orange hearts.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.util.API;
import com.mc.bean.Rank;
import com.mc.fengzhong.R;
import com.mc.myview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	/**
	 * Held by reference to the caller's list, not copied. After changing it, the caller needs
	 * notifyDataSetChanged for the rows to redraw. Positions index straight into it, so its order
	 * is the order of places shown.
	 */
	private List<Rank> list;
	/**
	 * Used to reach the inflater service and to load every drawable set on a row.
	 */
	private Context context;
	
	public RankAdapter(Context context,List<Rank> list){
		this.context = context;
		this.list = list;
	}
	
	/**
	 * The row count equals the list size, so an empty list gives an empty ranking.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is only the position, so it names a slot rather than a particular Rank and changes
	 * when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called by the ListView for each visible row; v is either a recycled row or null. A recycled
	 * row keeps whatever its last binding set. Every path below therefore sets both rank views'
	 * visibility, all five hearts, the name, the value and the head, so nothing from a previous
	 * position shows through.
	 */
	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder holder = null;
		// On first use only, inflate the row and look up its child views once, then keep them in
		// the tag so later binds skip findViewById.
		if(v==null){
			holder = new ViewHolder();
			v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rank_list_item, null);
			holder.ivHead = (RoundImageView)v.findViewById(R.id.iv_head);
			holder.ivRank = (ImageView)v.findViewById(R.id.iv_rank);
			holder.ivHeart1 = (ImageView)v.findViewById(R.id.iv_heart1);
			holder.ivHeart2 = (ImageView)v.findViewById(R.id.iv_heart2);
			holder.ivHeart3 = (ImageView)v.findViewById(R.id.iv_heart3);
			holder.ivHeart4 = (ImageView)v.findViewById(R.id.iv_heart4);
			holder.ivHeart5 = (ImageView)v.findViewById(R.id.iv_heart5);
			holder.tvRank = (TextView)v.findViewById(R.id.tv_rank);
			holder.tvName = (TextView)v.findViewById(R.id.tv_name);
			holder.tvValue = (TextView)v.findViewById(R.id.tv_value);
			
			v.setTag(holder);
		}else{
			// A recycled row brings back the holder that was stored in its tag when it was
			// inflated.
			holder = (ViewHolder) v.getTag();
		}
		//前三名显示奖牌图片和红色爱心，其余显示名次数字和橙色爱心
		if(position<=2){
			holder.ivRank.setVisibility(View.VISIBLE);
			holder.tvRank.setVisibility(View.GONE);
			// Positions 0, 1 and 2 pick the first, second and third medal drawables, and tvRank is
			// hidden so only the medal shows.
			switch(position){
			case 0:holder.ivRank.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_first));
				break;
			case 1:holder.ivRank.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_second));
				break;
			case 2:holder.ivRank.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_third));
				break;
			}
			
			// The heart count comes from LoveSort in steps of 20: at least 100 fills all five, at
			// least 80 fills four, 60 three, 40 two and 20 one. The tests run top-down and the
			// first match wins. Example: LoveSort 65 fails 100 and 80 but passes 60, so hearts 1
			// to 3 are red and hearts 4 and 5 are gray.
			if(list.get(position).getLoveSort()>=100){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
			}else if(list.get(position).getLoveSort()>=80){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=60){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=40){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=20){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_red));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else{
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}
			
		}else{
			// From the fourth place on, the medal is hidden and the place is shown as text. The
			// text is one more than the zero-based position, so position 3 shows 4.
			holder.ivRank.setVisibility(View.GONE);
			holder.tvRank.setVisibility(View.VISIBLE);
			holder.tvRank.setText(Integer.toString(position+1));
			// Same 20-point steps as for the top three, but filled hearts are orange. For example,
			// LoveSort 100 or more gives five orange hearts and 45 gives two.
			if(list.get(position).getLoveSort()>=100){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
			}else if(list.get(position).getLoveSort()>=80){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=60){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=40){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else if(list.get(position).getLoveSort()>=20){
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_orange));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}else{
				holder.ivHeart1.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart2.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart3.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart4.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
				holder.ivHeart5.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_gray));
			}
		}
		// The name and the raw LoveSort number are set the same way for every place.
		holder.tvName.setText(list.get(position).getUserTrueName());
		holder.tvValue.setText(Integer.toString(list.get(position).getLoveSort()));
		// An empty picture path shows the built-in nohead drawable. Otherwise the path is appended
		// to API.IP and handed to Universal Image Loader, which fills the view asynchronously.
		// Setting the drawable explicitly in the empty case also replaces any head left on a
		// recycled row.
		if(list.get(position).getUserPic().length()==0)
			holder.ivHead.setImageDrawable(context.getResources().getDrawable(R.drawable.nohead));
		else
			ImageLoader.getInstance().displayImage(API.IP+list.get(position).getUserPic(), holder.ivHead);
		return v;
	}
	/**
	 * Cached child views of one row, created once per inflated row and reused through the view's
	 * tag.
	 */
	class ViewHolder{
		RoundImageView ivHead;
		ImageView ivRank;
		TextView tvRank;
		ImageView ivHeart1;
		ImageView ivHeart2;
		ImageView ivHeart3;
		ImageView ivHeart4;
		ImageView ivHeart5;
		TextView tvName;
		TextView tvValue;
	}
}
