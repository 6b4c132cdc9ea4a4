/*
 * Binds Interview records to interview_list_item rows showing family, date, visit information and
 * deal condition, with each row's views cached in a ViewHolder on the row's tag. The head picture
 * and name are filled in, then hidden on every bind. The family value is masked as "****" when the
 * logged-in StaticMember.user is a RESIDENT, so that user must be set before the list is drawn.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.bean.Interview;
import com.mc.fengzhong.R;
import com.mc.myview.RoundImageView;
import com.mc.util.API;
import com.mc.util.StaticMember;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InterviewAdapter extends BaseAdapter {
    
    private Context context;
    private List<Interview> list;
    
    public InterviewAdapter(Context context, List<Interview> list){
        this.context=context;
        this.list=list;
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
        // Uses the position as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.interview_list_item, null);
            holder.ivHead=(RoundImageView)convertView.findViewById(R.id.iv_head);
            holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tvFamily=(TextView)convertView.findViewById(R.id.tv_family);
            holder.tvDate=(TextView)convertView.findViewById(R.id.tv_date);
            holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
            holder.tvDeal=(TextView)convertView.findViewById(R.id.tv_deal);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        
        // The head is still loaded even though it is hidden below on every bind.
        if(list.get(position).getUserPic().length()==0)
            holder.ivHead.setImageDrawable(context.getResources().getDrawable(R.drawable.nohead));
        else
            ImageLoader.getInstance().displayImage(API.IP+list.get(position)
                .getUserPic(), holder.ivHead);
        
        // Residents see the family label followed by "****"; any other user type sees the real
        // getVsFamily value.
        if(StaticMember.user.getIsOrganization()==StaticMember.RESIDENT)
        holder.tvFamily.setText(context.getString(R.string.vs_family)+"****");
        else
        holder.tvFamily.setText(context.getString(R.string.vs_family)+list.get(position).getVsFamily());
        
        holder.tvName.setText(list.get(position).getUserTrueName());
        // String.replace swaps every slash for a dash, not only the first one.
        holder.tvDate.setText(list.get(position).getVsDate().replace("/", "-"));
        holder.tvContent.setText(list.get(position).getVsInfomation());
        // The deal condition is shown after the R.string.deal_condition label text.
        holder.tvDeal.setText(context.getString(R.string.deal_condition)+list.get(position).getDealCondition());
        
        // Name and head are hidden on every bind and never made visible again, so recycled rows
        // stay hidden as well.
        holder.tvName.setVisibility(View.GONE);
        holder.ivHead.setVisibility(View.GONE);
        
        return convertView;
    }
    
    class ViewHolder
    {
        RoundImageView ivHead;
        TextView tvName,tvFamily,tvDate,tvContent,tvDeal;
    }

}
