/*
 * Callbacks the host gives FileListControl. They supply the list view and context, look up items
 * by position, and clear and reload the list for a path using a sort helper. FileListControl calls
 * clearFileList and then onRefreshFileList once per root when entering a root.
 */
package com.garsavel.filelist.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.garsavel.filelist.fileinfo.FileInfo;

import java.util.ArrayList;
import java.util.Collection;

public interface IFileControlListener {

    public View getViewById(int id);
    public AbsListView getView();

    public Context getContext();

    public void runOnUiThreadImpl(Runnable r);
    public void startActivity(Intent intent);

    public FileInfo getItem(int position);
    public int getItemCount();
    public void onDataChanged();

    public void sortCurrentList(ArrayList<FileInfo> sortList, FileSortHelper fileSortHelper);

    public boolean onRefreshFileList(String filePath, FileSortHelper fileSortHelper);

    public Collection<FileInfo> getAllFiles();

    public FileIconHelper getFileIconHelper();

    public void clearFileList();
}
