/*
 * Lists communities in a popup. Each row shows the community name, plus a hook icon and red text
 * when that Community's chosen flag is set, or a hidden hook and the title colour when it is not.
 * Selection is read from each item on every bind, so a changed flag shows once the list is
 * redrawn.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.Community;
import com.mc.fengzhong.R;

import java.util.List;

public class PopupAdapter extends BaseAdapter {
    
    private Context context;
    private List<Community> list;
    
    public PopupAdapter(Context context, List<Community> list){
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
            convertView = inflater.inflate(R.layout.community_popupwindow_item, null);
            holder.tvText=(TextView)convertView.findViewById(R.id.tv_text);
            holder.ivHook=(ImageView)convertView.findViewById(R.id.iv_hook);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        
        holder.tvText.setText(list.get(position).getCommunityName());
        // Both branches set the visibility and the colour, because a recycled row still carries
        // the previous item's look.
        if(list.get(position).isChosen())
        {
            holder.ivHook.setVisibility(View.VISIBLE);
            holder.tvText.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {
            // INVISIBLE keeps the hook's space, so names stay aligned whether or not a row is
            // chosen.
            holder.ivHook.setVisibility(View.INVISIBLE);
            holder.tvText.setTextColor(context.getResources().getColor(R.color.title));
        }
        
        return convertView;
    }
    
    class ViewHolder
    {
        TextView tvText;
        ImageView ivHook;
    }

}
