/*
 * Shows a browsable list of media files merged from up to three roots: external storage, a second
 * storage volume found by reflection, and /mnt/oem, each under a module-specific folder. onCreate
 * picks the module from the StartArgs extra, builds the three root paths, and then wires the view,
 * FileListControl, adapter and helpers. FileListControl calls back through IFileControlListener,
 * mainly onRefreshFileList, which fills the shared mFileNameList that the adapter displays. Media
 * mount broadcasts and file operation callbacks rebuild that list, and an edit mode lets the user
 * select items and delete them with a progress dialog. Immersive full-screen flags are reapplied
 * on focus, resume and some key presses.
 */
package com.garsavel.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.filelist.fileinfo.ModuleFactory;
import com.garsavel.filelist.list.FileCategoryHelper;
import com.garsavel.filelist.list.FileIconHelper;
import com.garsavel.filelist.list.FileListAdapter;
import com.garsavel.filelist.list.FileListControl;
import com.garsavel.filelist.list.FileOperationHelper;
import com.garsavel.filelist.list.FileSortHelper;
import com.garsavel.filelist.list.IFileControlListener;
import com.garsavel.filelist.list.IOperationProgressListener;
import com.garsavel.filelist.utils.GlobalConsts;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.filelist.utils.Util;
import com.garsavel.filelist.view.CommonDialog;
import com.garsavel.newyouer.video.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@SuppressLint("NewApi")
public class FileListActivity extends Activity implements
		IFileControlListener, IOperationProgressListener, View.OnClickListener {
	private static final String TAG = "MainActivity";
	private AbsListView mFileListView;
	private TextView mAppTitle;
	/**
	 * Loaded from R.array.category in initCategory.
	 */
	private String[] categroy = null;
	private Button mBtnWeike, mEditBtn, mEditSelectAll;
	private FileListControl mFileListControl;
	private FileListAdapter mAdapter;
	private FileIconHelper mFileIconHelper;
	private FileCategoryHelper mFileCategoryHelper;

	private FileOperationHelper mFileOperationHelper = null;

	// this is main content container
	private FrameLayout mContentContainer;

	/**
	 * Backing list handed to FileListAdapter, so every add, clear or sort here changes what is
	 * shown after the next notifyDataSetChanged; positions in it are the keys used by the
	 * adapter's selection array.
	 */
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
	/**
	 * Acts as a stack of (directory, first visible row) pairs that computeScrollPosition pushes
	 * while descending and pops while going back up.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

	private String mRootPath;
    private String mSDRootPath;
    private String mOEMRootPath;

	/**
	 * The path last passed to computeScrollPosition, used to tell descending from ascending.
	 */
	private String mPreviousPath;
	private ProgressDialog progressDialog;

	/**
	 * Set by checkStartArgs; it decides the root folder prefix, the title, the grid or list layout
	 * and the file category, so it must be set before any of the init calls.
	 */
	private com.garsavel.filelist.fileinfo.Module mModule;

	private PlatSignatureWrapper mPlatformSignature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		CrashHandler crash = CrashHandler.getInstance();
		crash.init(this);
		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener
        (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                restoreTransparentBars();
            }
        });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restoreTransparentBars();
            }
           
        });
		setContentView(R.layout.activity_main_flash);
		// checkStartArgs must run before the root paths are built, because they read mModule.
		if(!checkStartArgs(getIntent())){ finish(); return;};
		String folderName = "儿歌/童谣";
		Intent intent = getIntent();
		if (intent != null) {
			String args = intent.getStringExtra("StartArgs");
			// Only a value of the form "f:<folder>" overrides the default folder; "f:a/b" gives
			// folderName "a/b". The same value fails integer parsing in checkStartArgs, so such a
			// start always uses module 2.
			if (args != null && args.startsWith("f:")) {
				String name = args.substring(2);
				// Rejects any name with a ".." segment, so the folder cannot climb above the
				// module root.
				if (hasNoParentSegment(name)) {
					folderName = name;
				}
			}
		}
		
		mRootPath = new File(Environment.getExternalStorageDirectory() + "/"
        + mModule.getRootPath()
        + folderName).getAbsolutePath();
		// getTfStorageDirectory returns null when there are fewer than two volumes or the
		// reflective call fails; string concatenation then produces the text "null/" here.
		GlobalConsts.mSdRoot = getTfStorageDirectory(this) + "/";
        mSDRootPath = GlobalConsts.mSdRoot + mModule.getRootPath() + folderName;
		mOEMRootPath = "/mnt/oem/" + mModule.getRootPath() + folderName;
		Util.LOG("debug", "mRootPath: " + mRootPath + " SDRoot: " + mSDRootPath+ " mOEMRootPath: " + mOEMRootPath);

		initView();
		initFileList();
		initCategory();
		// 注册监听函数
		initIntentFilter();
		mAppTitle.setText(folderName);

		mPlatformSignature = new PlatSignatureWrapper(this);
		// On a failed check, a dialog is shown unless the wrapper reports the check as disabled;
		// confirming it closes the activity.
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean disabled) {
				if (disabled) return;
				PlatSignatureWrapper.showDialog(FileListActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		Intent service = new Intent();
		service.setClassName("com.garsavel.newyouer.video", "com.garsavel.system.mediaserver.JhtMediaService");
		startService(service);
	}

	/**
	 * Splits on "/" and checks whole segments only: "a/../b" gives false, while "a/..x" and "a/b"
	 * give true.
	 */
	private static boolean hasNoParentSegment(String name) {
		for (String part : name.split("/")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	private boolean checkStartArgs(Intent intent) {
		String sModuleId = intent.getStringExtra("StartArgs");

		Logger.getLogger().d("*****args: " + sModuleId);
		int moduleId;
		try {
			// A null or non-numeric extra throws, so the module falls back to 2 instead of
			// reaching the switch below.
			moduleId = Integer.valueOf(sModuleId);
		} catch (Exception e) {
			e.printStackTrace();
			moduleId = 2;
		}
		// unknown module ids fall back to module 1
		switch (moduleId) {
        case 2:
            moduleId = 2;
            break;
        case 3:
            moduleId = 3;
            break;
        case 4:
            moduleId = 4;
            break;
        case 5:
            moduleId = 5;
            break;
		default:
            moduleId = 1;
			break;
		}
		try {
			// A module id that the factory rejects makes onCreate finish the activity.
			mModule = ModuleFactory.create(this, moduleId);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void onResume() {
		// Hides the system bars now and again 500 ms later, since the system can show them again
		// while the window is resuming.
		restoreTranslucentBarsDelayed();
		super.onResume();
		// Rebuilds the file list on every resume, so changes made while the activity was away are
		// picked up.
		updateUI();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		restoreTranslucentBarsDelayed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing was set up when onCreate finished early for lack of a module.
		if (mModule == null) {
			return;
		}
		unregisterReceiver(rec);
		mPlatformSignature.release();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onBackPressed() {
		// onOperationUpLevel returns true when it has moved the list up one directory; the
		// activity closes only when there is no level left to go up to.
		if(mFileListControl.onOperationUpLevel()){
			return;
		}
		Util.LOG("XIAO", "*******onKeyDown*******");
		finish();
	}

	private void initView() {
		mAppTitle = (TextView) findViewById(R.id.title_text);
		mBtnWeike = (Button) findViewById(R.id.btn_net);
		mEditBtn = (Button) findViewById(R.id.edit_button);
		mEditSelectAll = (Button) findViewById(R.id.btn_select_all);
		mBtnWeike.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mEditSelectAll.setOnClickListener(this);

		setAppTitleView();

		progressDialog = new ProgressDialog(this);
    }

	private void initCategory() {
		Resources res = getResources();
		categroy = res.getStringArray(R.array.category);
	}

	private void initFileList() {
		mContentContainer = (FrameLayout) findViewById(R.id.content_container);
		// Module 5 uses a grid layout; all other modules use a plain list. Both are AbsListView,
		// so the rest of the code treats them the same way.
		if (mModule.getModuleId() == 5) {
			mFileListView = (AbsListView) LayoutInflater.from(this)
					.inflate(R.layout.file_grid, null);
		} else {
			mFileListView = (AbsListView) LayoutInflater.from(this)
					.inflate(R.layout.file_list, null);
		}
		mContentContainer.addView(mFileListView);

		mFileListControl = new FileListControl(this);
		mFileIconHelper = new FileIconHelper(this);
		mFileCategoryHelper = new FileCategoryHelper();
		mFileOperationHelper = new FileOperationHelper(this);
		// The adapter keeps a reference to mFileNameList itself, which is why the list is only
		// ever cleared and refilled, never replaced.
		mAdapter = new FileListAdapter(this, R.layout.list_item_layout,
				mFileListControl, mFileIconHelper, mFileNameList);
		Util.LOG("MainActivity", mFileListView + " " + mAdapter);
		mFileListView.setAdapter(mAdapter);
		// The adapter must already be set on the view before FileListControl sets the view up.
		mFileListControl.setupFileListView();

		setFileCatory();
	}

	private void setAppTitleView() {
		mBtnWeike.setText(R.string.store_haidian);
		mAppTitle.setText(mModule.getNameResId());

	}

	private void setFileCatory() {
		// Modules 1 to 4 all show the Video category; module 5 and any other id leave the helper's
		// default category in place.
		switch (mModule.getModuleId()) {
		case 1:
		case 2:
			mFileCategoryHelper
					.setCurCategory(FileCategoryHelper.FileCategory.Video);
			break;
		case 3:
		case 4:
			mFileCategoryHelper
					.setCurCategory(FileCategoryHelper.FileCategory.Video);
			break;
		default:
			break;
		}
	}

	private void updateUI() {
		boolean sdcardReady = Util.isSDCardReady();
		// The second volume is listed only if it is mounted, while the internal and OEM roots
		// depend only on the external storage state.
		boolean SDMount = Util.isMounted(mSDRootPath);
		Util.LOG("MainActivity", "sdcard: " + sdcardReady);
		if (!sdcardReady) {
			mFileListView.setVisibility(View.GONE);
		} else {
			mFileListView.setVisibility(View.VISIBLE);
		}
		// onRefreshFileList does not clear the list for root paths, so the list is cleared once
		// here and the up-to-three roots below add to it in turn.
		mFileNameList.clear();
		if(SDMount){
			mFileListControl.setSDRootPath(mSDRootPath);
			mFileListControl.refreshFileList(mSDRootPath);
		}
		if(sdcardReady){
			mFileListControl.refreshFileList(mRootPath);
			mFileListControl.setRootPath(mRootPath);

			mFileListControl.refreshFileList(mOEMRootPath);
			mFileListControl.setOEMRootPath(mOEMRootPath);
		}
		FileSortHelper eh = new FileSortHelper();
		// The roots were each sorted on their own, so the merged list is sorted once more as a
		// whole.
		sortCurrentList(mFileNameList, eh);
	}

	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(rec, intentFilter);
	}

	private final BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == Intent.ACTION_MEDIA_MOUNTED
					|| intent.getAction() == Intent.ACTION_MEDIA_UNMOUNTED) {
				// Broadcasts arrive on the main thread, but the rebuild is still posted through
				// runOnUiThread so that it always runs there.
				FileListActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						clearFileList();
						updateUI();
					}
				});
			}
		}
	};

	public View getViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onDataChanged() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void runOnUiThreadImpl(Runnable r) {
		runOnUiThread(r);
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	@Override
	public FileInfo getItem(int pos) {
		// Out-of-range positions, including any position in an empty list, give null instead of
		// throwing.
		if (pos < 0 || pos > mFileNameList.size() - 1)
			return null;
		return mFileNameList.get(pos);
	}

	@Override
	public void sortCurrentList(ArrayList<FileInfo> list, FileSortHelper sort) {
		Util.LOG("MainActivity", " mFileNameList: " + mFileNameList);
		Collections.sort(list, sort.getComparator());
	}

	@Override
	public Collection<FileInfo> getAllFiles() {
		return mFileNameList;
	}

	@Override
	public boolean onRefreshFileList(String path, FileSortHelper sort) {
		if (path == null)
			return false;
		final File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			return false;
		}
		// Called for its effect on the scroll stack; its return value is not used here.
		computeScrollPosition(path);
		ArrayList<FileInfo> tempList = new ArrayList<FileInfo>();
		if(path!=mRootPath && path!=mSDRootPath && path!=mOEMRootPath){
			mFileNameList.clear();
		}
		Util.LOG("debug", " onRefreshFileList: " + path);
		// A null result from listFiles, for example when the directory cannot be read, is treated
		// as an empty folder on the next line.
		File[] children = file.listFiles(mFileCategoryHelper.getFilter());
		for (File child : children != null ? children : new File[0]) {
			final String abPath = child.getAbsolutePath();
			Util.LOG("debug", "absolutePath: " + abPath);
			// Entries that Util rejects as abnormal or hidden are skipped before any FileInfo is
			// built.
			if (!Util.isNormalFile(abPath) || !Util.shouldShowFile(abPath))
				continue;
			FileInfo lFileInfo = Util.GetFileInfo(child);
			if (lFileInfo != null) {
				tempList.add(lFileInfo);
			}
		}
		sortCurrentList(tempList, sort);
		// Below the roots, an entry for the directory itself is added and flagged parentDir, so
		// the list shows an entry for that level; root listings get no such entry.
		if(!path.equals(mRootPath) && !path.equals(mSDRootPath) && !path.equals(mOEMRootPath)){
			final FileInfo file2 = Util.GetFileInfo(new File(path));
			file2.parentDir = true;
			mFileNameList.add(file2);
		}

		mFileNameList.addAll(tempList);
		onDataChanged();
		// The whole list is sorted again after the new entries are appended, so entries from
		// earlier roots and the new ones end up in one order.
		sortCurrentList(mFileNameList, sort);
		return true;
	}

	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}

	private class PathScrollPositionItem {
		String path;
		int pos;

		PathScrollPositionItem(String s, int p) {
			path = s;
			pos = p;
		}
	}

	/**
	 * Example: the stack holds [/a@3, /a/b@7], the previous path is /a/b/c, and the new path is
	 * /a. It does not start with /a/b/c, so the stack is scanned: /a is a prefix and /a/b is not,
	 * so i is 1. The result is 3, and entries at positions 0 and 1 are removed.
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		if (mPreviousPath != null) {
			// When descending, the first visible row of the folder being left is stored, updating
			// the top entry if it is already that folder, or pushing a new one otherwise.
			if (path.startsWith(mPreviousPath)) {
				int index = mFileListView.getFirstVisiblePosition();
				if (mScrollPositionList.size() != 0
						&& mPreviousPath.equals(mScrollPositionList
								.get(mScrollPositionList.size() - 1).path)) {
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = index;
					Util.LOG("MainActivity", "mPreviousPath: " + mPreviousPath
							+ "  computeScrollPosition: update item: "
							+ mPreviousPath + " " + index + " stack count:"
							+ mScrollPositionList.size());
					pos = index;
				} else {
					mScrollPositionList.add(new PathScrollPositionItem(
							mPreviousPath, index));
					Util.LOG("MainActivity", "mPreviousPath: " + mPreviousPath
							+ " computeScrollPosition: add item: "
							+ mPreviousPath + " " + index + " stack count:"
							+ mScrollPositionList.size());
				}
			} else {
				int i = 0;
				for (; i < mScrollPositionList.size(); i++) {
					if (!path.startsWith(mScrollPositionList.get(i).path))
						break;
				}
				if (i > 0)
					pos = mScrollPositionList.get(i - 1).pos;
				for (int j = mScrollPositionList.size() - 1; j >= i - 1
						&& j >= 0; j--) {
					mScrollPositionList.remove(j);
				}
			}
		}
		mPreviousPath = path;
		return pos;
	}

	@Override
	public AbsListView getView() {
		return mFileListView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_net:
			// The same button opens MainActivity in normal mode and acts as delete in edit mode;
			// its current label tells which role it has.
			if (mBtnWeike.getText().toString().equals(getString(R.string.list_del))) {
				SparseBooleanArray sbArray = mAdapter.getSelectedItemIndex();
				ArrayList<FileInfo> list = new ArrayList<FileInfo>() ;
				// Only keys whose value is true count, since a key toggled off stays in the array
				// with the value false.
				for (int i = 0; i < sbArray.size(); i++) {
					int key = sbArray.keyAt(i);
					if (sbArray.get(key)) {
						list.add(mFileNameList.get(key));
						Util.LOG("XIAO", mFileNameList.get(key).filePath);
					}
				}
				if(list.size()>0){
					doOperationDelete(list);
				}else{
					Toast.makeText(FileListActivity.this, R.string.del_promat_msg, Toast.LENGTH_LONG).show();
				}

			} else {
				try {
					Intent intent = new Intent(FileListActivity.this,
							MainActivity.class);
					intent.putExtra("category", mAppTitle.getText().toString());
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}

			}
			break;
		case R.id.edit_button:
			if(mAdapter.getAdpterModel()==FileListAdapter.Model.NORMAL){
				setAdapterModel(FileListAdapter.Model.EDIT);
			}else{
				setAdapterModel(FileListAdapter.Model.NORMAL);
			}
			break;
		case R.id.btn_select_all:
			if(FileListAdapter.Model.EDIT == mAdapter.getAdpterModel()){
				final SparseBooleanArray sb = mAdapter.getSelectedItemIndex();
				// Inverts every row rather than selecting all of them: row 0 selected and row 1
				// not becomes row 0 not selected and row 1 selected.
				for(int i=0;i<mFileNameList.size();i++){
					if(sb.get(i)){
						sb.put(i, false);
					}else{
						sb.put(i, true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	 private void setAdapterModel(FileListAdapter.Model model){
			// Padding is saved before the background is swapped, because setBackgroundResource can
			// replace the view's padding with that of the new drawable.
			int paddingBottom = mBtnWeike.getPaddingBottom();
			int paddingTop = mBtnWeike.getPaddingTop();
			int paddingRight = mBtnWeike.getPaddingRight();
			int paddingLeft = mBtnWeike.getPaddingLeft();

		 if(model == FileListAdapter.Model.NORMAL){
			 mAdapter.setAdapterModel(FileListAdapter.Model.NORMAL);
			 mEditBtn.setText(R.string.list_edit);
			 mEditSelectAll.setVisibility(View.INVISIBLE);
				
			 mBtnWeike.setText(R.string.store_haidian);
			 mBtnWeike.setBackgroundResource(R.drawable.btn_normal_bk);
		 } else if(model == FileListAdapter.Model.EDIT){
			 mAdapter.setAdapterModel(FileListAdapter.Model.EDIT);
			 mEditBtn.setText(R.string.list_action_done);
			 mEditSelectAll.setVisibility(View.VISIBLE);
			
			 mBtnWeike.setText(R.string.list_del);
			 mBtnWeike.setBackgroundResource(R.drawable.btn_del);
		 }
			mBtnWeike.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	 }

	 private void doOperationDelete(ArrayList<FileInfo> selectedFileList) {
			if (selectedFileList == null) {
				Toast.makeText(this, getResources().getString(R.string.have_no_seleceted_file), 0).show();
				return;
			}
			// The dialog callback works on its own copy, so later changes to the caller's list do
			// not affect which files are deleted.
			final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>(selectedFileList);
			final CommonDialog delDialog = new CommonDialog(this);
			delDialog.setTitle(R.string.operation_delete_prompt);
			delDialog.setMessage(R.string.operation_delete_confirm_message);
			delDialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Delete returning true means the operation has started; its end
							// arrives through onFinish, which dismisses this progress dialog.
							if (mFileOperationHelper.Delete(selectedFiles)) {
								showProgress(getString(R.string.operation_deleting));
							}
							delDialog.cancel();
						}
					});
			delDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delDialog.cancel();
						}
					});
			delDialog.show();
			// Runs right after show, so the list leaves edit mode while the dialog is still open.
			setAdapterModel(FileListAdapter.Model.NORMAL);
		}

	@Override
	public void onFinish() {
		if(progressDialog != null){
			progressDialog.dismiss();
			// The dialog is dropped here, and showProgress creates a new one the next time it is
			// needed.
			progressDialog = null;
		}
		mFileListControl.refreshFileList();
	}

	@Override
	public void onFileChanged() {
		final String filePath = mFileListControl.getCurrentFilePath();
		clearFileList();
		Util.LOG("debug", "onFileChange filePath = "
				+ filePath);
		// With no current directory, the roots are listed again in the same order as in updateUI.
		if (filePath != null) {
			onRefreshFileList(filePath,
					new FileSortHelper());
		} else {
			if(Util.isMounted(mSDRootPath)){
				onRefreshFileList(mSDRootPath,
						new FileSortHelper());
			}
			onRefreshFileList(mRootPath,
					new FileSortHelper());

			onRefreshFileList(mOEMRootPath,
					new FileSortHelper());
		}
	}

	private void showProgress(String msg) {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
	    progressDialog.setMessage(msg);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	}

    @SuppressLint("NewApi")
	private void restoreTransparentBars() {
    	// 虚拟键隐藏
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN|
        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
        		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private Handler mRestoreImmersiveModeHandler = new Handler();
      
    public void restoreTranslucentBarsDelayed() {
    	restoreTransparentBars();
    	// 延时进行再次隐藏虚拟键操作
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    private Runnable restoreImmersiveModeRunnable = new Runnable() {  
        public void run() {  
        	restoreTransparentBars();
        }  
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		restoreTranslucentBarsDelayed();
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void clearFileList() {
		if (mFileNameList != null) {
			mFileNameList.clear();
		}
	}

	private String getTfStorageDirectory(Context context){
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] path = null;
        String tf_path = null;
        Class sml = sm.getClass();
        try {
        	Method mtd = sml.getMethod("getVolumePaths");
            
            path = (String[]) mtd.invoke(sm);
            Log.i(TAG, "getTfStorageDirectory(): "+ path.length);
            // Index 1 is taken as the second storage volume; with fewer than two paths the method
            // returns null.
            if(path.length >= 2){
            	tf_path = path[1];
            }
            
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return tf_path;
    }

	protected void onStop() {
        super.onStop();
        // The activity closes itself whenever it stops, so leaving it never keeps it in the back
        // stack.
        finish();
    }

	@Override
	public Context getContext() {
		return this;
	}
}
