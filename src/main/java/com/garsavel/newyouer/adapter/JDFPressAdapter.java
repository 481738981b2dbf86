/*
 * Shows a selectable list of single text items whose chosen row is highlighted. A tap stores the
 * tapped position, reports it through the callback if one is set, and rebinds every row so the
 * highlight follows the choice.
 */
package com.garsavel.newyouer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

import java.util.HashMap;
import java.util.List;

public class JDFPressAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;
    private int selectItem = 0;
    ICallback mCallback;

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public JDFPressAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jdf_item_press, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder viewHolder1 = (ViewHolder) viewHolder;
        final int index = viewHolder1.getAdapterPosition();
        // Each item must be a HashMap<String, String>, and its "item" entry is the row text.
        final HashMap<String, String> map = (HashMap<String, String>) getDataSet().get(index);
        viewHolder1.tv_press.setText(map.get("item"));
        // Only the row whose position equals selectItem is drawn selected; the default 0 selects
        // the first row.
        viewHolder1.tv_press.setSelected(selectItem == index);
        // Selection is stored before the callback runs, so the callback sees the new position
        // through getSelectItem; the full rebind then clears the old highlight.
        viewHolder1.itemView.setOnClickListener(v -> {
            selectItem = index;
            if (mCallback != null) {
                mCallback.click(index);
            }
            notifyDataSetChanged();
        });
    }

    public void setmCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface ICallback {
        /**
         * view被点击的回调
         */
        public void click(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_press;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_press = itemView.findViewById(R.id.tv_press);
        }

    }

}
