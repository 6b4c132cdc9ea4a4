/*
 * Fills news rows with an optional picture, title, description, date and one mark image. Rows are
 * recycled through a ViewHolder kept as the view's tag. Each field is set on every call, because a
 * recycled row still carries the last item's state. The picture is loaded from the server address
 * in API.IP followed by the item's ImgUrl. The mark shows hot before new, and is hidden when
 * neither flag is 1.
 */
package com.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.bean.News;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    
    private Context context;
    private List<News> list;
    
    public NewsAdapter(Context context, List<News> list){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the views only for a new row; a recycled one reuses its holder.
        if(convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_list_item, null);
            holder.ivPic=(ImageView)convertView.findViewById(R.id.iv_pic);
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
            holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
            holder.tvDate=(TextView)convertView.findViewById(R.id.tv_date);
            holder.ivHot=(ImageView)convertView.findViewById(R.id.iv_hot);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        
        // org.json gives "null" for a JSON null, so both mean no picture
        String imgUrl=list.get(position).getImgUrl();
        // An empty or "null" ImgUrl hides the picture, which also clears a picture left over from
        // a recycled row.
        if(imgUrl.length()==0||imgUrl.equals("null"))
            holder.ivPic.setVisibility(View.GONE);
        else{
            // Visibility is set back explicitly, because a recycled row may have been hidden for
            // an item without a picture.
            holder.ivPic.setVisibility(View.VISIBLE);
            // ImgUrl is appended straight after API.IP, so it holds the part of the address that
            // follows the server.
            ImageLoader.getInstance().displayImage(API.IP+imgUrl, holder.ivPic);
        }
        
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvContent.setText(list.get(position).getDescription());
        holder.tvDate.setText(list.get(position).getPublishTime());
        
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
        
        // Returns the row with every field overwritten, so nothing from its earlier item remains.
        return convertView;
    }
    
    class ViewHolder
    {
        ImageView ivPic,ivHot;
        TextView tvTitle,tvContent,tvDate;
    }

}
