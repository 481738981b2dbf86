/*
 * Binds FileInfo rows to a layout that holds a name, an icon and a check box. It tracks EDIT-mode
 * selection by row position. Each toggle redraws the list and reports the new count of checked
 * rows to the listener. Changing the mode clears the selection first.
 */
package com.garsavel.filelist.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.newyouer.video.R;

import java.util.List;

/**
 * Rows of the folder list. In EDIT mode each row shows a check box; the selection is kept by
 * list position (getSelectedItemIndex() is the live array).
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {

    public enum Model {
        NORMAL, EDIT
    }

    /**
     * Gets the number of rows checked right now, not the position that was just toggled.
     */
    public interface OnItemCheckListener {
        void onItemCheckClick(int checkedCount);
    }

    private final LayoutInflater mInflater;
    private final int mResource;
    private final FileListControl mFileListControl;
    private final FileIconHelper mFileIconHelper;
    /**
     * Maps position to checked. Entries stay in place after unchecking, with false as their value,
     * so the count has to be taken from the values.
     */
    private final SparseBooleanArray mSelected = new SparseBooleanArray();
    private Model mModel = Model.NORMAL;
    private OnItemCheckListener mOnItemCheckListener;

    public FileListAdapter(Context context, int resource, FileListControl control,
            FileIconHelper iconHelper, List<FileInfo> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mFileListControl = control;
        mFileIconHelper = iconHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are filled in again, and every field is set on each bind, so a recycled row
        // never shows the last row's state.
        View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        FileInfo info = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.file_name);
        // The parent-folder entry shows the "up one level" text instead of its own name.
        name.setText(info.parentDir ? getContext().getString(R.string.list_up_level) : info.fileName);
        mFileIconHelper.setIcon(info, (ImageView) view.findViewById(R.id.file_icon));
        CheckBox check = (CheckBox) view.findViewById(R.id.file_checkbox);
        check.setVisibility(mModel == Model.EDIT ? View.VISIBLE : View.GONE);
        // A position that was never touched reads false.
        check.setChecked(mSelected.get(position));
        return view;
    }

    public Model getAdpterModel() {
        return mModel;
    }

    /** Switching the mode starts with nothing selected. */
    public void setAdapterModel(Model model) {
        mModel = model;
        mSelected.clear();
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItemIndex() {
        return mSelected;
    }

    public void setItemSelected(int position) {
        // Toggles the row. For example, check 2 then 5 and uncheck 2: the array holds {2:false,
        // 5:true}, and setChooseUI reports 1.
        mSelected.put(position, !mSelected.get(position));
        notifyDataSetChanged();
        setChooseUI();
    }

    /** Reports the number of selected rows to the check listener. */
    public void setChooseUI() {
        // Counts only true values, since size() also counts rows that were unchecked. In the
        // example that is size 2 but count 1.
        int count = 0;
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.valueAt(i)) {
                count++;
            }
        }
        if (mOnItemCheckListener != null) {
            mOnItemCheckListener.onItemCheckClick(count);
        }
    }

    public void setmOnItemCheckListener(OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
    }
}
