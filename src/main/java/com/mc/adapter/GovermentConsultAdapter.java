/*
 * Lists consultation questions with the asker and community, title, time, question text, an
 * optional answer and a handling or handled badge, and lets each row expand to show up to three
 * pictures and its comments. Each row's open or closed state, its comments and its comment popup
 * are stored on the Consultation item itself, so they survive row recycling. Tapping the arrow
 * flips that flag, fetches comments when opening, and calls notifyDataSetChanged so getView
 * rebinds. Tapping the comment bar opens a popup whose send button posts through HttpConn, and
 * tapping a picture opens ImagePagerActivity on the URLs that are present.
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
import android.widget.Toast;

import com.velbetix.demo.image.ImagePagerActivity;
import com.mc.activity.GovermentConsultActivity;
import com.mc.bean.Comment;
import com.mc.bean.Consultation;
import com.mc.fengzhong.R;
import com.mc.fragment.GovermentConsultationFragment;
import com.mc.fragment.GovermentSuperviseFragment;
import com.mc.myview.RoundImageView;
import com.mc.popupwindow.ListCommentPopupWindow;
import com.mc.util.API;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;
import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GovermentConsultAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Items in this list are changed in place (expand flag, comments, popup), and getView reads
     * everything back from them.
     */
    private List<Consultation> list;
    
    public GovermentConsultAdapter(Context context, List<Consultation> list){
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
        // Uses the position as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.goverment_consult_list_item, null);
            holder.tvUsername=(TextView)convertView.findViewById(R.id.tv_username);
            holder.ivHead=(RoundImageView)convertView.findViewById(R.id.iv_head);
            holder.tvHandle=(TextView)convertView.findViewById(R.id.tv_handle);
            holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
            holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
            holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
            holder.ivExpand=(ImageView)convertView.findViewById(R.id.iv_expand);
            holder.ivPic1=(ImageView)convertView.findViewById(R.id.iv_pic1);
            holder.ivPic2=(ImageView)convertView.findViewById(R.id.iv_pic2);
            holder.ivPic3=(ImageView)convertView.findViewById(R.id.iv_pic3);
            holder.llPic=(LinearLayout)convertView.findViewById(R.id.ll_pic);
            holder.tvAnswer=(TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.rlAnswer=(RelativeLayout)convertView.findViewById(R.id.rl_answer);
            holder.rlComment=(RelativeLayout)convertView.findViewById(R.id.rl_comment);
            holder.ivComment=(ImageView)convertView.findViewById(R.id.iv_comment);
            holder.tvComment=(TextView)convertView.findViewById(R.id.tv_comment);
            holder.llComment=(LinearLayout)convertView.findViewById(R.id.ll_comment);
            holder.tvCommentList=(TextView)convertView.findViewById(R.id.tv_comment_list);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row reuses the holder stored when it was first inflated.
            holder=(ViewHolder)convertView.getTag();
        }
        // The arrow listener is set again on every bind, so it points at this position's
        // consultation and not at the item the recycled row showed before.
        setListener(holder.ivExpand, list.get(position), holder.tvCommentList);
        // Shows the asker as name followed by the community in 【】 brackets.
        holder.tvUsername.setText(list.get(position).getUserTrueName()+"【"+list.get(position).getCommunityName()+"】");
        holder.tvTitle.setText(list.get(position).getQtitle());
        holder.tvTime.setText(list.get(position).getAddTime());
        holder.tvContent.setText(list.get(position).getQues());
        // getAns must be non-null; an empty answer hides the answer bar, and the same test picks
        // the badge further down.
        if(list.get(position).getAns().length()!=0){
        holder.tvAnswer.setText(context.getString(R.string.answer_colon)+list.get(position).getAns());
        holder.rlAnswer.setVisibility(View.VISIBLE);
        }
        else
        holder.rlAnswer.setVisibility(View.GONE);
        
        // An empty UserPic shows the bundled nohead drawable; otherwise the picture is loaded from
        // API.IP plus the stored path.
        if(list.get(position).getUserPic().length()==0)
            holder.ivHead.setImageDrawable(context.getResources().getDrawable(R.drawable.nohead));
        else
            ImageLoader.getInstance().displayImage(API.IP+list.get(position)
                .getUserPic(), holder.ivHead);
        // The listener captures the final position, so it acts on whichever item sat at that index
        // when the row was bound.
        holder.llComment.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The popup is created once per Consultation and kept on it, so later taps reuse
                // it and its send listener is registered only once.
                if(list.get(position).pwComment==null){
                    list.get(position).pwComment=new ListCommentPopupWindow(context);
                    list.get(position).pwComment.btnSend.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            String commentcontent=list.get(position).pwComment.etComment.getText().toString();
                            // Empty text only shows the hint toast; any other text, even a single
                            // space, is sent.
                            if(commentcontent.length()==0)
                                Toast.makeText(context, context.getString(R.string.comment_hint), Toast.LENGTH_SHORT).show();   
                            else
                                HttpConn(list.get(position).getID(), commentcontent, position);
                        }
                    });
                }
                // The popup is shown over GovermentConsultActivity.instance.layout, so that static
                // instance must be set when the bar is tapped.
                list.get(position).pwComment.showPopupWindow(GovermentConsultActivity.instance.layout);
            }
        });
        // Expanded: up arrow, question text unlimited in lines, picture row shown, and comments if
        // any are loaded.
        if(list.get(position).isExpand()){
            holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
            holder.tvContent.setEllipsize(null);
            holder.tvContent.setSingleLine(false);
            holder.llPic.setVisibility(View.VISIBLE);
            // A null comment list hides the comment block, for example while the fetch started on
            // expand has not returned; an empty list shows the block with no text.
            if(list.get(position).getComment()!=null){
            holder.rlComment.setVisibility(View.VISIBLE);
            String s="";
            // Joins the comments as "name：content" lines, so two comments give "A：hi", a line
            // break, then "B：ok".
            for(int i=0;i<list.get(position).getComment().size();i++)
                s+=(i==0?"":"\n")+list.get(position).getComment().get(i).getUserTrueName()+"："+list.get(position).getComment().get(i).getCommentContent();
            holder.tvCommentList.setText(s);
            }
            else
            holder.rlComment.setVisibility(View.GONE);

            // Collects the URLs in display order: pic3 is appended, then pic2 and pic1 go to the
            // front, giving pic1, pic2, pic3 with empty ones left out.
            LinkedList<String> pics=new LinkedList<>();
            if(list.get(position).getPic3().length()!=0){
                // Missing second and third pictures are made INVISIBLE rather than GONE, so the
                // remaining slots keep their places in the row.
                holder.ivPic3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic3(), holder.ivPic3);
                pics.add(API.IP+list.get(position).getPic3());
            }
            else
                holder.ivPic3.setVisibility(View.INVISIBLE);
            
            if(list.get(position).getPic2().length()!=0){
                holder.ivPic2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic2(), holder.ivPic2);
                pics.addFirst(API.IP+list.get(position).getPic2());
            }
            else
                holder.ivPic2.setVisibility(View.INVISIBLE);
                
            // An empty pic1 hides the whole picture row, even when pic2 or pic3 are set.
            if(list.get(position).getPic1().length()==0)
                holder.llPic.setVisibility(View.GONE);
            else
            {
                ImageLoader.getInstance().displayImage(API.IP+list.get(position).getPic1(), holder.ivPic1);
                pics.addFirst(API.IP+list.get(position).getPic1());
            }
            
            // The URLs are copied into a final array so the click listeners can capture it and
            // pass it as a String[] extra.
            final String[] urls = new String[pics.size()];
            for(int i=0;i<urls.length;i++)
                urls[i]=pics.get(i);
            holder.ivPic1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) { 
                    imageBrower(0, urls);
                }
            });
            
            holder.ivPic2.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Index 1 is right only while pic1 is present, since pic2 then sits second in
                    // urls.
                    imageBrower(1, urls);
                }
            });
            
            holder.ivPic3.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The third slot opens the last URL, so with only pic1 and pic3 set, urls has
                    // two entries and this opens index 1.
                    imageBrower(urls.length-1, urls);
                }
            });
            
        }
        else
        {
            // Collapsed: down arrow, text cut to two lines with an ellipsis at the end, and
            // pictures and comments hidden.
            holder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
            holder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.tvContent.setLines(2);
            holder.llPic.setVisibility(View.GONE);
            holder.rlComment.setVisibility(View.GONE);
        }
        
        // An empty answer shows the handling badge; any answer text shows the handled badge.
        if(list.get(position).getAns().length()==0){
            holder.tvHandle.setBackground(context.getResources().getDrawable(R.drawable.handling));
            holder.tvHandle.setText(context.getString(R.string.handling));
        }
        else
        {
            holder.tvHandle.setBackground(context.getResources().getDrawable(R.drawable.handled));
            holder.tvHandle.setText(context.getString(R.string.handled));
        }
        
        return convertView;
    }
    
    /**
     * Holds every child view of one inflated row so rebinding needs no lookups.
     */
    class ViewHolder
    {
        TextView tvUsername,tvTitle,tvTime,tvContent,tvAnswer,tvHandle,tvComment,
            tvCommentList;
        RoundImageView ivHead;
        ImageView ivExpand,ivPic1,ivPic2,ivPic3,ivComment;
        RelativeLayout rlAnswer,rlComment;
        LinearLayout llPic,llComment;
    }
    
    /**
     * Opens the image pager at the given start index over the full URL array.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
     }
    
     /**
      * Only the change to expanded starts a comment fetch, so every reopening fetches again;
      * notifyDataSetChanged redraws at once, before the comments arrive.
      */
     private void setListener(ImageView ivExpand,final Consultation consultation,final TextView tvCommentList){
        ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(consultation.isExpand())
                    consultation.setExpand(false);
                else
                {
                    consultation.setExpand(true);
                    getComment(consultation, tvCommentList);
                }
                notifyDataSetChanged();
            }
        });
     }
     
     /**
      * Fetches the question's comments by its ID; on a SUCCESS status it parses the Data array
      * into Comment objects, stores them on the consultation and writes the joined text. A null
      * result only shows a failure toast and skips the redraw; a parse error or another status
      * still ends in notifyDataSetChanged, which rebinds from the consultation, so the displayed
      * text does not depend on whether that text view has since been recycled for another row.
      */
     private void getComment(final Consultation consultation, final TextView tvCommentList){
            HttpRequest request = new HttpRequest(context, new HttpRequestCallback<String>() {

                @Override
                public void onResult(String result) {
                    if(result == null){
                        Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject object = new JSONObject(result);
                            int status=object.getInt("status");
                            if(status==StaticMember.SUCCESS){
                                JSONArray jsonArray=object.getJSONArray("Data");
                                List<Comment> comments=new ArrayList<Comment>();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject obj=jsonArray.getJSONObject(i);
                                    // Every Data element needs all six fields; a missing one
                                    // throws JSONException, so none of the new comments are stored
                                    // and a failure toast is shown.
                                    String UserName=obj.getString("UserName");
                                    String CommentContent=obj.getString("CommentContent");
                                    String UserTrueName=obj.getString("UserTrueName");
                                    int ID=obj.getInt("ID");
                                    String UserPic=obj.getString("UserPic");
                                    int UserID=obj.getInt("UserID");
                                    comments.add(new Comment(UserName, CommentContent, UserTrueName, ID, UserPic, UserID));
                                }
                                consultation.setComment(comments);
                                String s="";
                                for(int i=0;i<consultation.getComment().size();i++){
                                    // the last comment gets no trailing line break
                                    if(i==consultation.getComment().size()-1)
                                        s+=(consultation.getComment().get(i).getUserTrueName()+"："+consultation.getComment().get(i)
                                                .getCommentContent());
                                    else
                                        s+=(consultation.getComment().get(i).getUserTrueName()+"："+consultation.getComment().get(i)
                                            .getCommentContent()+"\n");
                                }
                                tvCommentList.setText(s);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        
                        notifyDataSetChanged();
                    }
                }
            });
            // The same question ID is also given to NormalParamsUtil as a key and value pair, and
            // its result is appended to the query with no separator added here.
            List<String> keys = new ArrayList<>();
            keys.add("questionid");
            List<Object> values = new ArrayList<>();
            values.add(consultation.getID());
            request.get(API.baseUrl + API.version + API.CommentList, "questionid="+consultation.getID()+
                NormalParamsUtil.getNormalParams(keys, values), true);
     }
     
     /**
      * Submits a comment for the question. On SUCCESS it shows the server's msg, clears and closes
      * the popup of the item at position, and refreshes both fragment lists; on any other status
      * or a parse error it shows a failure toast and leaves the popup open with its text.
      */
     private void HttpConn(int questionid,String commentcontent,final int position){
            HttpRequest request = new HttpRequest(context, new HttpRequestCallback<String>() {

                @Override
                public void onResult(String result) {
                    if(result == null){
                        Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject object = new JSONObject(result);
                            int status=object.getInt("status");
                            if(status==StaticMember.SUCCESS){
                                Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                list.get(position).pwComment.etComment.setText("");
                                list.get(position).pwComment.dismiss();
                                // Each fragment is refreshed only when its static instance is set.
                                if(GovermentSuperviseFragment.instance!=null)
                                    GovermentSuperviseFragment.instance.refresh();
                                if(GovermentConsultationFragment.instance!=null)
                                    GovermentConsultationFragment.instance.refresh();
                            }
                            else
                                Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.http_failure), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
            // NormalParamsUtil gets the raw, unencoded values, while the query string carries the
            // comment URL-encoded.
            List<String> keys = new ArrayList<>();
            keys.add("questionid");
            keys.add("userid");
            keys.add("commentcontent");
            List<Object> values = new ArrayList<>();
            values.add(questionid);
            values.add(StaticMember.user.getID());
            values.add(commentcontent);
            // Encoding keeps & and = typed in the comment from splitting the query; for example "a
            // b&c" is sent as "a+b%26c".
            request.get(API.baseUrl + API.version + API.SubmitComment, "questionid="+questionid+"&userid="+StaticMember.user.getID()+
                "&commentcontent="+encodeParam(commentcontent)+NormalParamsUtil.getNormalParams(keys, values), true);
        }

     /**
      * Form-encodes a value as UTF-8; Java requires every runtime to support UTF-8, so the checked
      * exception is only rethrown unchecked.
      */
     private static String encodeParam(String value){
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

}
