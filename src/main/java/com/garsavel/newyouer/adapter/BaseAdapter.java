/*
 * Keeps a RecyclerView adapter's items in one list that subclasses read directly; the item count
 * follows its size.
 */
package com.garsavel.newyouer.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> dataSet = new ArrayList<>();

    public void updateData(List<T> dataSet) {
        this.dataSet.clear();
        appendData(dataSet);
    }

    public void appendData(List<T> dataSet) {
        // Null or empty input returns before notifying, so updateData with nothing clears the list
        // but triggers no redraw.
        if (dataSet == null || dataSet.isEmpty()) {
            return;
        }

        this.dataSet.addAll(dataSet);
        notifyDataSetChanged();
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
