/*
 * Shows a list of strings as rows where one row at a time, tracked by index, is marked selected.
 * Tapping a row moves the selection to that index, reports it through the optional callback, then
 * redraws every row.
 */
package com.garsavel.newyouer.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

public class ExamSprintAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row; it starts at the first row, and setSelectItem changes it
     * without a redraw.
     */
    private int selectItem = 0;
    private ICallback mCallback;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_sprint, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder item = (ViewHolder) holder;
        int index = item.getAdapterPosition();
        // Items are cast to String, so the data set must hold only strings.
        String str = (String) getDataSet().get(index);
        item.tv_press.setText(str);
        item.tv_press.setSelected(selectItem == index);
        item.itemView.setOnClickListener(v -> {
            selectItem = index;
            if (mCallback != null) {
                mCallback.click(index);
            }
            // Rebinding all rows clears the previously selected row's highlight.
            notifyDataSetChanged();
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_press;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_press = itemView.findViewById(R.id.tv_press);
        }
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public void setCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface ICallback {
        void click(int select);
    }
}
