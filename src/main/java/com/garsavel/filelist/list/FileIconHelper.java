/*
 * Sets a row's image from the FileInfo alone: folders by their flag, files by the category of
 * their name's extension.
 */
package com.garsavel.filelist.list;

import android.content.Context;
import android.widget.ImageView;

import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.newyouer.video.R;

/**
 * Picks the icon of a list row: folder, video, flash or other file.
 */
public class FileIconHelper {
    private final Context mContext;

    public FileIconHelper(Context context) {
        mContext = context;
    }

    public void setIcon(FileInfo info, ImageView view) {
        if (info.IsDir) {
            view.setImageResource(R.drawable.file_icon_folder);
            return;
        }
        // Only Video and Flash have icons of their own, so Dic and Other files both get the plain
        // file icon.
        switch (FileCategoryHelper.getCategoryFromPath(info.fileName)) {
            case Video:
                view.setImageResource(R.drawable.file_icon_video);
                break;
            case Flash:
                view.setImageResource(R.drawable.file_icon_flash);
                break;
            default:
                view.setImageResource(R.drawable.file_icon_file);
                break;
        }
    }
}
