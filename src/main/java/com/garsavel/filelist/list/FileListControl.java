/*
 * Drives a file browser list that is backed by a host implementing IFileControlListener, which
 * supplies the list view, its items and the actual refresh work. The current directory lives in
 * mCurrentFilePath, and every navigation step ends in setCurrentFilePath, which asks the host to
 * reload the list. A root is any of the main, SD or OEM paths. At a root, the list is cleared and
 * filled from all three roots in turn, so the root view merges their entries. Clicking a file
 * opens it in a video activity, or for .swf in an external player. Clicking a folder descends into
 * it, and clicking the parent entry goes up a level.
 */
package com.garsavel.filelist.list;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.filelist.utils.GlobalConsts;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.filelist.utils.Util;
import com.garsavel.newyouer.video.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileListControl {


    private static final String TAG = "FileControl";
    private static final String VIDEO_PACKAGE_GALLERY3D = "com.android.gallery3d";

    private Context mContext;
    private FileSortHelper mFileSortHelper;
    private AbsListView mFileListView;
    private FileListAdapter mListAdapter;
    private String mCurrentFilePath ;
    private String mRootPath;
    private IFileControlListener mFileControlListener;
    private String mSDRootPath;
    private String mOEMRootPath;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Order matters: the context and sort helper must exist before setupFileListView runs, and the
     * host's getView must already return a list whose adapter is a FileListAdapter.
     */
    public FileListControl(IFileControlListener l) {


        this.mFileControlListener = l ;
        this.mContext = l.getContext();

        mFileSortHelper = new FileSortHelper();
        setupFileListView();
    }

        /**
         * ListView
         */
  public void setupFileListView() {
      mFileListView = mFileControlListener.getView();
      // The cast throws ClassCastException if the host's list holds any other adapter type.
      mListAdapter = (FileListAdapter) mFileListView.getAdapter();

      Logger.getLogger().d("mListAdapter "+mListAdapter);

      mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // In EDIT mode a tap only toggles selection and never navigates.
              if (mListAdapter.getAdpterModel() == FileListAdapter.Model.EDIT) {

                  mListAdapter.setItemSelected(position);

              } else {
                  onListItemClick(parent, view, position, id);
              }
          }
      });
  }

    public FileInfo getItem(int position) {
       return mFileControlListener.getItem(position);
    }

  public void setRootPath(String rootPath) {
      mRootPath = rootPath;
  }

  public void setSDRootPath(String rootPath) {
      mSDRootPath = rootPath;
  }
  public void setOEMRootPath(String rootPath){
	  mOEMRootPath = rootPath ;
  }

    public void setCurrentFilePath(String path) {
        mCurrentFilePath = path;

        Util.LOG("debug",  " path: " + path);
        // path must be non-null or equals throws. Refreshing with each root in turn after clearing
        // makes the host append the contents of all three, so a root shows a merged listing. The
        // current path still records whichever root was passed in.
        if(path.equals(mRootPath) || path.equals(mSDRootPath) || path.equals(mOEMRootPath)){
        	 mFileControlListener.clearFileList(); //清空...
           refreshFileList( mRootPath);
           refreshFileList( mSDRootPath);
           refreshFileList( mOEMRootPath);
            return ;
        }

         refreshFileList();
    }

    public String getCurrentFilePath(){
    	return mCurrentFilePath ;
    }


    public void refreshFileList() {
        // Uses the stored path, so the sort helper's current mode and file-first setting apply at
        // each refresh.
        mFileControlListener.onRefreshFileList(mCurrentFilePath, mFileSortHelper);
    }

    public void refreshFileList(String path){
      mFileControlListener.onRefreshFileList(path, mFileSortHelper);
    }

    //viewFile

    private void viewFile(String filePath) {
        //  判断Sdcardorusb是否插入
         if (!Util.isMounted(filePath)) {
            // Shown when the storage holding the file is not mounted.
            Toast.makeText(mContext, mContext.getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
              return;
         }
         // The extension check is case-sensitive, so ".SWF" falls through to the video activity.
         if (filePath.endsWith(".swf")) {
             startFlashPlayer(filePath);
               return;
         }

         Intent intent = new Intent();
          // Every non-swf file goes to the same video activity by explicit component, with the
          // path passed as the "path" extra. A failure to start it is only logged.
          intent.setComponent(new ComponentName("com.garsavel.newyouer.video", "com.garsavel.filelist.activity.VideoActivity"));
           Log.i("zzj", "filePath: " + filePath);
         intent.putExtra("path", filePath);
           try {
               mContext.startActivity(intent);
           } catch (Exception e) {
               e.printStackTrace();
           }


    }

    private void startFlashPlayer(String path) {
        String swf_path = "file://" + path;
        Log.e("zzj", "path=" + path + ",swf_path=" + swf_path);
        String path1 = Environment.getExternalStorageDirectory().toString()
                + "/aa";
        File f = new File(path1);
        FileOutputStream oos = null;

        try {
            byte[] bytes = swf_path.getBytes("utf-8");
            try {
                oos = new FileOutputStream(f);
                oos.write(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                        oos = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // The player is only launched after the encoding step succeeds. A failed write or
            // close is logged but still lets the launch go ahead.
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setClassName("air.com.zhihuiyoujiao.flashplayer",
                    "air.com.zhihuiyoujiao.flashplayer.AppEntry");
            Log.e("dz", "FLAG_ACTIVITY_CLEAR_TASK");
            // The intent carries no data, so the player must read the handoff file written above.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            mContext.startActivity(intent);

        } catch (Exception e) {

            Toast.makeText(mContext, "没有找到专用播放器", 0).show();
            e.printStackTrace();
        }

    }

    private String getMimeType(String filePath) {
        String type = null;
        FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        if (fc == FileCategoryHelper.FileCategory.Video) {
            type = "video/*";
        } else if (fc == FileCategoryHelper.FileCategory.Flash) {
            type = null  ;
        } else if (fc == FileCategoryHelper.FileCategory.Dic) {
            type = null;
        }
        return type;
    }


	/**
	 * Returns false when there is no current path or it is already a root, so the caller can
	 * handle back itself. Paths containing the SD marker stop at the SD root; all others stop at
	 * the main root or the OEM root.
	 */
	public boolean onOperationUpLevel() {
	if(mCurrentFilePath != null){
		if(mCurrentFilePath.contains(GlobalConsts.mSdRoot)){
			if(mSDRootPath == null || mSDRootPath.equals(mCurrentFilePath)){
				return false ;
			}
		}else{
			if(mRootPath == null)
				return false ;
			if(mRootPath.equals(mCurrentFilePath) || mCurrentFilePath.equals(mOEMRootPath)){
				return false ;
			}
		}

		Util.LOG("debug","onOperationUpLevel mRoot:"+ mRootPath + " mCurrentPath: "+ mCurrentFilePath);
		// Going up also goes through setCurrentFilePath. For example, with current "/r/a" and root
		// "/r", the parent "/r" is a root, so the merged root listing is rebuilt.
		setCurrentFilePath( new File(mCurrentFilePath).getParent());
		return true ;

	}
	return false ;
    }


    private void onListItemClick(AdapterView<?> parent , View view , int position , long id ) {
        FileInfo info = mFileControlListener.getItem(position);

        if (!info.IsDir) {
        	viewFile(info.filePath);
            //文件

        } else {
        	 // The parent-entry flag is read from the view's adapter, while the file data comes
        	 // from the host's item at the same position.
        	 FileInfo adapterInfo = (FileInfo) parent.getAdapter().getItem(position);
            //文件夹..
            if (position == 0 && adapterInfo.parentDir) {
                // Entry 0 flagged as the parent directory acts as an "up" button. Its return value
                // is ignored, so at a root the tap does nothing.
                onOperationUpLevel();
                Util.LOG("debug", "*****info.parentDir*****");
            } else {
        		String parentFilePath  =  new File(info.filePath).getParent() ;
        		   Util.LOG("debug", "SDROOT:"+mSDRootPath+" *****info.parentDir*****22: "+ mCurrentFilePath+" ************ parentFilePath = " + parentFilePath);
            	// In the merged root view, the current path names only one root. Resetting it to
            	// the clicked folder's real parent keeps the built child path under the correct
            	// root.
            	if(parentFilePath.equals(mRootPath) || parentFilePath.equals(mSDRootPath) || parentFilePath.equals(mOEMRootPath)){
            		mCurrentFilePath = parentFilePath ;
            		   Util.LOG("debug","ddddddddddddddddddddd");
            	}

        		String filePath = mCurrentFilePath ;
            	// Covers descending from a non-SD location into a folder that sits under the SD
            	// root, so the child path is built from the SD side.
            	if(mSDRootPath != null && parentFilePath.contains(mSDRootPath) && !mCurrentFilePath.contains(mSDRootPath)){
            		mCurrentFilePath =  parentFilePath ;
            	}
        		Util.LOG("debug","parentFilePath = "+ parentFilePath  +" mCurrentFilePath = " + mCurrentFilePath);

                String newFilePath = mCurrentFilePath + File.separator + info.fileName;
                // A folder that no longer exists is ignored silently, and the current path may
                // already have been changed above.
                if (!new File(newFilePath).exists())
                    return;
                setCurrentFilePath(newFilePath);
            }
        }
    }

}
