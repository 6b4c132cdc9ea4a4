/*
 * Fills list rows with title, date and description from ListActivity items, plus one mark image. A
 * new row is inflated once and its views are cached in a ViewHolder kept as the row's tag; a
 * recycled row reuses that holder. The mark shows "hot" when IsHot is 1, otherwise "new" when
 * IsNew is 1, and is hidden otherwise.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.ListActivity;
import com.mc.fengzhong.R;

import java.util.List;

public class MainListAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * The caller's list is kept as given, so what the rows show depends on the caller's list at
     * the time they are drawn.
     */
    private List<ListActivity> list;
    
    public MainListAdapter(Context context, List<ListActivity> list){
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
        // The id is just the position, not the item's ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a view to recycle, the row is inflated and its views are looked up once; a
        // recycled row skips both steps.
        if(convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_list_item, null);
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
            holder.tvDate=(TextView)convertView.findViewById(R.id.tv_date);
            holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
            holder.ivHot=(ImageView)convertView.findViewById(R.id.iv_hot);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvDate.setText(list.get(position).getPublishTime());
        holder.tvContent.setText(list.get(position).getDescription());
        
        // a hot item shows the hot mark, otherwise a new one the new mark
        if(list.get(position).getIsHot()==1){
            // Hot is checked first, so an item with both flags at 1 shows only the hot mark.
            holder.ivHot.setImageResource(R.drawable.hot);
            holder.ivHot.setVisibility(View.VISIBLE);
        }
        else if(list.get(position).getIsNew()==1){
            holder.ivHot.setImageResource(R.drawable.is_new);
            holder.ivHot.setVisibility(View.VISIBLE);
        }
        else
            holder.ivHot.setVisibility(View.GONE);
        
        return convertView;
    }
    
    /**
     * Holds the looked-up views of one row so that recycling avoids calling findViewById again.
     */
    class ViewHolder
    {
        TextView tvTitle,tvDate,tvContent;
        ImageView ivHot;
    }

}
