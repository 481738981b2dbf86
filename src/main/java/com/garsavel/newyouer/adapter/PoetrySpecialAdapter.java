/*
 * Binds PoetryBean entries into rows with a cleaned title and a rounded online cover, and opens
 * QualityVideoPlayerActivity when a row is clicked. The intent mixes per-row values from the bean
 * with adapter-wide values stored by setData, so setData should run before rows are clicked.
 */
package com.garsavel.newyouer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.entity.PoetryBean;
import com.garsavel.newyouer.video.QualityVideoPlayerActivity;
import com.garsavel.newyouer.video.R;

public class PoetrySpecialAdapter extends BaseAdapter {

    /**
     * Adapter-wide values set by setData and copied into every click intent.
     */
    private String introStr;
    private String jsonData;



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        ImageView img_cover;

        public ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            img_cover = view.findViewById(R.id.img_cover);

        }
    }

    private Context mContext;
    /**
     * Sent as videoCount; 0 until setData is called.
     */
    private int videoNum;

    public PoetrySpecialAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poetry_special_layout, viewGroup, false);

        return new PoetrySpecialAdapter.ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int pos) {

        // Data and the click intent both use the bind-time pos.
        ViewHolder holder = (ViewHolder) viewHolder;
        PoetryBean bean = (PoetryBean) getDataSet().get(pos);
        String fileName = bean.getFileName();

        // Suffixes are cut at their first occurrence in a fixed order: "Spring_ISBN12.mp4" first
        // loses .mp4, then everything from _ISBN, leaving Spring.
        if (fileName.contains(".mp4")) {
            fileName = fileName.substring(0, fileName.indexOf(".mp4"));
        }

        if (fileName.contains(".MSKT")) {
            fileName = fileName.substring(0, fileName.indexOf(".MSKT"));
        }

        if (fileName.contains("_ISBN")) {
            fileName = fileName.substring(0, fileName.indexOf("_ISBN"));
        }


        holder.tv_title.setText(fileName);
        ImageVideoUtil.showOnlineRoundImage(mContext, bean.getThumbUrl(), holder.img_cover);

        // The intent carries the uncut file name and uses the video URL for both subPath and
        // StartArgs.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(mContext, QualityVideoPlayerActivity.class);
            intent.putExtra("fileName", bean.getFileName());
            intent.putExtra("subPath", bean.getVideoUrl());
            intent.putExtra("isSpecalData", true);
            intent.putExtra("isSyncVideo", false);
            intent.putExtra("StartArgs", bean.getVideoUrl());
            intent.putExtra("title", "古诗词专项");
            intent.putExtra("position", pos);
            intent.putExtra("summary", introStr);
            try {
                intent.putExtra("jsonData", jsonData);
                intent.putExtra("videoCount", videoNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext.startActivity(intent);

        });
    }

    /**
     * The click lambda reads these fields when clicked, so rows already bound pick up new values
     * without a rebind.
     */
    public void setData(String jsonData,int num, String s) {
        this.jsonData = jsonData;
        this.introStr = s;
        this.videoNum = num;
    }

}
