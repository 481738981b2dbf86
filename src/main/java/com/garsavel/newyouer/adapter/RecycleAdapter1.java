/*
 * Shows a list of SpecialDir entries as focusable cards with an icon and a title, and on a click
 * opens a video-topic activity in another package. The click sends the whole list as JSON text
 * along with the clicked entry's file name, URL, position and topic_filePath, so the receiver can
 * move within the same list. The adapter keeps the list it was given and reads it on every bind
 * and click, so a caller that replaces or changes it must notify the adapter itself.
 */
package com.garsavel.newyouer.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.garsavel.newyouer.entity.SpecialDir;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.ButtonClickUtils;

import java.util.List;

public class RecycleAdapter1 extends RecyclerView.Adapter<RecycleAdapter1.ViewHolder1> {

    private static final String TAG = "RecycleAdapter";
    /**
     * Must not be null: getItemCount, onBindViewHolder and the click listener all read it without
     * a check.
     */
    private List<SpecialDir> areaCateItems;
    private Context context;
    /**
     * Sent as an extra on every click; it stays null in the intent unless setTopic_filePath ran
     * first.
     */
    private String topic_filePath;
    private String cate;

    public void setTopic_filePath(String topic_filePath) {
        this.topic_filePath = topic_filePath;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show on the next
     * bind or click.
     */
    public RecycleAdapter1(Context context, List<SpecialDir> cates, String cate) {
        this.context = context;
        this.areaCateItems = cates;
        this.cate = cate;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it twice.
        final View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.youer_video_yygj, parent, false);
        final ViewHolder1 holder = new ViewHolder1(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does anything only when ButtonClickUtils.isFastClick() returns true.
                if (ButtonClickUtils.isFastClick()) {
                    // The position is read at click time, not at bind time, so it matches the list
                    // after inserts or removals; NO_POSITION during a pending layout change ends
                    // the click.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SpecialDir cateItem = areaCateItems.get(position);
                    Log.e(TAG, "onClick: videoUrl:" + cateItem.getVideoUrl());

                    Intent intent = new Intent();
                    intent.setClassName("com.garsavel.mskt.video", "com.garsavel.mskt.video.VideoTopicActivity");
                    // fastjson serializes the whole list, parses it back into a JSONArray and
                    // prints it, so the extra holds JSON array text with every entry, not only the
                    // clicked one.
                    intent.putExtra("jsonData", JSONArray.parseArray(JSON.toJSONString(areaCateItems)).toString());
                    intent.putExtra("fileName", cateItem.getFilename());
                    intent.putExtra("url", cateItem.getVideoUrl());
                    intent.putExtra("isYYGJ", true);
                    intent.putExtra("topic_filePath", topic_filePath);
                    intent.putExtra("position", position);
                    // The sign-in token goes only to the app signed with this app's own certificate.
                    if (context.getPackageManager().checkSignatures(context.getPackageName(), intent.getComponent().getPackageName()) == PackageManager.SIGNATURE_MATCH) {
                        intent.putExtra("token", DemoApplication.getInstance().mToken);
                    }
                    intent.putExtra("isTopic", true);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder1 holder, int position) {
        SpecialDir cateItem = areaCateItems.get(position);
        Glide.with(context).load(cateItem.getIconUrl()).into(holder.item_youer_image1);
        // Removes every ".mp4" in the name, so "lesson.mp4" shows as "lesson".
        holder.item_youer_title1.setText(cateItem.getFilename().replace(".mp4", ""));
        // Swaps the card border between bg_border and bg_border_normal as focus moves; below
        // Lollipop the border never changes.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border1).setBackgroundResource(R.drawable.bg_border);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById(R.id.rl_border1).setBackgroundResource(R.drawable.bg_border_normal);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return areaCateItems.size();
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder{
        ImageView item_youer_image1;
        TextView item_youer_title1;
        View cateView;
        public ViewHolder1(View view){
            super(view);
            this.cateView = view;
            item_youer_image1 = (ImageView) view.findViewById(R.id.item_youer_image1);
            item_youer_title1 = (TextView) view.findViewById(R.id.item_youer_title1);
        }
    }

    public List<SpecialDir> getAreaCateItems() {
        return areaCateItems;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so for the new list to appear.
     */
    public void setAreaCateItems(List<SpecialDir> areaCateItems) {
        this.areaCateItems = areaCateItems;
    }
}
