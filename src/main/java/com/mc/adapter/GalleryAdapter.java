/*
 * Fills a list with one row per ListActivity item, showing a title line with its picture count and
 * up to three thumbnails loaded from the server. getView inflates gallery_list_item only when no
 * row is offered for reuse, keeps the four child views in a ViewHolder set as the row's tag, and
 * rebinds the text and images for the current position on every call. The adapter keeps the list
 * reference it was given, so later changes to that list appear once the list view redraws.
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
import com.mc.bean.ListActivity;
import com.mc.fengzhong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    
    private List<ListActivity> list;
    private Context context;
    
    public GalleryAdapter (Context context, List<ListActivity> list){
        this.list=list;
        this.context=context;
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
        // The row id is just the position, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gallery_list_item, null);
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
            holder.iv1=(ImageView)convertView.findViewById(R.id.iv1);
            holder.iv2=(ImageView)convertView.findViewById(R.id.iv2);
            holder.iv3=(ImageView)convertView.findViewById(R.id.iv3);
            // The holder rides on the row as its tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        
        // For a title Park with a count of 5, this renders "- Park（5" plus the R.string.piece text
        // and "）-".
        holder.tvTitle.setText("- "+list.get(position).getTitle()+"（"+list.get(position).getPicCount()+context.getString(R.string.piece)
                +"）"+" -");
        // no picture: a null uri cancels the recycled row's load and clears its picture
        if(!list.get(position).getPic1().equals("null"))
        ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic1(), holder.iv1);
        else
        ImageLoader.getInstance().displayImage(null, holder.iv1);
        // getPic2 must not be a Java null, because equals is called on it; the text "null" is what
        // marks a missing picture.
        if(!list.get(position).getPic2().equals("null"))
        ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic2(), holder.iv2);
        else
        ImageLoader.getInstance().displayImage(null, holder.iv2);
        if(!list.get(position).getPic3().equals("null"))
        ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic3(), holder.iv3);
        else
        ImageLoader.getInstance().displayImage(null, holder.iv3);
        
        return convertView;
    }
    
    /**
     * Caches the title and the three image slots of one inflated row.
     */
    class ViewHolder
    {
        TextView tvTitle;
        ImageView iv1,iv2,iv3;
    }

}
