/*
 * Shows a browsable, editable list of files gathered from up to three storage roots. The roots are
 * chosen by a module number and a sub-folder, both taken from the launch intent's StartArgs extra.
 * onCreate must run checkStartArgs first, because the roots and the views all read the module it
 * creates; the views, list control, adapter and broadcast receiver are set up after it. updateUI
 * and onFileChanged fill mFileNameList, the list handed to the adapter, through onRefreshFileList,
 * while computeScrollPosition keeps a stack of scroll positions per folder. Edit mode lets the
 * user select entries and delete them after a confirm dialog, and the activity keeps re-applying
 * sticky immersive full screen.
 */
package com.garsavel.youer.flash;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.garsavel.filelist.utils.Util;
import com.garsavel.filelist.view.CommonDialog;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements IFileControlListener,
		IOperationProgressListener, View.OnClickListener {
	private static final String TAG = "MainActivity";
	/**
	 * Three folders listed together: external storage, the second storage volume and the /mnt/oem
	 * tree, each joined with the module root and the sub-folder. They form the top level of the
	 * list, where no parent entry is added.
	 */
	private String mRootPath;
	private String mSDRootPath;
	private String mOEMRootPath;

	public static final String FILE_DOWNLOAD_FINISHED = "FILE_DOWNLOAD_FINISHED";
	// File Info
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

	private FileCategoryHelper mFileCategoryHelper;
	private FileIconHelper mFileIconHelper;
	private FileListAdapter mAdapter;

	// ListView Scroll position
	private class PathScrollPositionItem {
		/**
		 * Folder path and the first visible list position saved for it when the user moved into
		 * one of its children.
		 */
		String path;
		int pos;

		PathScrollPositionItem(String s, int p) {
			path = s;
			pos = p;
		}
	}

	/**
	 * Path of the last folder given to onRefreshFileList; null until the first refresh, which
	 * therefore saves no position.
	 */
	private String mPreviousPath;
	/**
	 * Ordered from outermost to innermost folder: entries are pushed only while moving into a path
	 * that starts with the previous one, and are trimmed when moving elsewhere.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
	
	// View
	private com.garsavel.filelist.fileinfo.Module mModule;
	
	private TextView mAppTitle;
	private View mBtnWeike;
	private AbsListView mFileListView;
	private Button mEditBtn;
	private Button mEditSelectAll;

	private FileOperationHelper mFileOperationHelper = null;
	private String[] categroy = null;
	/**
	 * Created in initView, set to null by onFinish and re-created on demand by showProgress.
	 */
	private ProgressDialog progressDialog;
	private FrameLayout mContentContainer;
	   private LinearLayout rl_checkbox;
	    private CheckBox checkbox_all;
	    private Button btn_del;
	    private Button btn_edit;
	    private Button btn_cancel;
	    private TextView title_text2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The crash handler is installed before the rest of setup runs.
		com.garsavel.filelist.activity.CrashHandler.getInstance().init(this);
		
		// Any change of system UI visibility or of decor focus re-applies the immersive flags, so
		// bars brought back by a swipe or a dialog are hidden again.
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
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
		// checkStartArgs must succeed before anything below, because the root paths and views read
		// mModule. On failure the activity ends before the receiver and the signature check are
		// set up, and onDestroy relies on this.
		if(!checkStartArgs(this.getIntent())) {
			finish();
			return;
		}

		Intent intent = getIntent();
		// Default sub-folder when StartArgs has no f: part. The text after the first f: replaces
		// it only if it has no .. segment: StartArgs "f:a/b" gives a/b, while "f:a/../b" keeps the
		// default.
		String fliterPath = "行为习惯/好习惯";
		if(intent != null){
		String data = intent.getStringExtra("StartArgs");
			if (data != null) {
				int index = data.indexOf("f:");
				if (index != -1) {
					String requested = data.substring(index + 2);
					if (isRelativeSubPath(requested)) {
						fliterPath = requested;
					}
					Logger.getLogger().e(fliterPath);
				}
			}
		}
		// With module root R and sub-folder a/b, the roots become <external storage>/Ra/b, <second
		// volume>/Ra/b and /mnt/oem/Ra/b, because no separator is added between the module root
		// and the sub-folder.
		mRootPath = new File(Environment.getExternalStorageDirectory() + "/" + mModule.getRootPath() + fliterPath).getAbsolutePath();
		// GlobalConsts.mSdRoot is shared state, set here to the second storage volume followed by
		// a slash.
		GlobalConsts.mSdRoot = getTfStorageDirectory(this) + "/";
		mSDRootPath = GlobalConsts.mSdRoot + mModule.getRootPath() + fliterPath;
		mOEMRootPath = "/mnt/oem/" + mModule.getRootPath()+ fliterPath;

        Util.LOG("debug","mRootPath: " + mRootPath + " SDRoot: " + mSDRootPath + " mOEMRootPath: " + mOEMRootPath );
		initView();
		initFileList();
		initCategory();
		initIntentFilter();
		// The main title shows the whole sub-folder and the second title only the part after the
		// first slash: a/b/c gives b/c, and a path with no slash is shown whole.
		mAppTitle.setText(fliterPath);
		try {
			if(fliterPath.contains("/")) {
				fliterPath = fliterPath.substring(fliterPath.indexOf("/")+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		title_text2.setText(fliterPath);
		  mPlatformSignature = new PlatSignatureWrapper(this);
	        // The signature check reports through onError. true is ignored; false shows a notice
	        // whose button ends the activity.
	        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
				@Override
				public void onError(boolean b) {
					if (b) {
						return;
					} else {
						PlatSignatureWrapper.showDialog(MainActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定",
								new Runnable() {
									@Override
									public void run() {
										finish();
									}
								});
					}
				}
	        });
	        // Starts a media service by explicit package and class name; nothing here waits for it
	        // or uses a result.
	        Intent mintent = new Intent();
			mintent.setClassName("com.garsavel.newyouer.video","com.garsavel.system.mediaserver.JhtMediaService");
			startService(mintent);
	}
	
	  private PlatSignatureWrapper mPlatformSignature;

	/**
	 * Splits on both / and \ and rejects the path if any segment is exactly ..; names that only
	 * contain dots, like a..b, pass, and so does an empty path.
	 */
	private static boolean isRelativeSubPath(String path) {
		for (String part : path.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	public void moveBack(View v) {
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, a new intent only retitles the screen. The roots, module and list stay
		// as onCreate set them, and the f: text goes only into the two titles.
		String fliterPath = "儿歌/童谣";
		if(intent != null){
			String data = intent.getStringExtra("StartArgs");
			if (data != null) {
				int index = data.indexOf("f:");
				if (index != -1) {
					fliterPath = data.substring(index + 2);
					Logger.getLogger().e(fliterPath);
				}
			}
		}
		mAppTitle.setText(fliterPath);
		try {
			if(fliterPath.contains("/")) {
				fliterPath = fliterPath.substring(fliterPath.indexOf("/")+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		title_text2.setText(fliterPath);
	}

	/**
	 * Maps StartArgs to a module number. 2 to 5 stay as they are and any other number becomes 1,
	 * while a missing or non-numeric value makes Integer.valueOf throw and leaves the starting 2.
	 * So "3" gives 3, "9" gives 1 and "f:x" gives 2. Returns false only when ModuleFactory rejects
	 * the number with IllegalArgumentException.
	 */
	private boolean checkStartArgs(Intent intent) {
		String args = intent.getStringExtra("StartArgs");
		Logger.getLogger().d("*****args: " + args);
		int moduleType = 2;
		try {
			moduleType = Integer.valueOf(args);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		switch (moduleType) {
		case 2:
			moduleType = 2;
			break;
		case 3:
			moduleType = 3;
			break;
			
		case 4:
			moduleType = 4;
			break;
			
		case 5:
			moduleType = 5;
			break;
			
		default:
			moduleType = 1;
			break;
		}
		try {
			mModule = ModuleFactory.create(this, moduleType);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onResume() {
		// Each time the activity returns, immersive mode is re-applied and the list is rebuilt
		// from disk, so files changed meanwhile show up.
		restoreTranslucentBarsDelayed();
		super.onResume();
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// When onOperationUpLevel returns true, the list control has handled Back inside the
		// folder tree; the activity ends only when it returns false.
		if (mFileListControl.onOperationUpLevel()) {
			return;
		}
		Util.LOG("XIAO", "*******onKeyDown*******");
		finish();
	}

	private void initView() {
		mAppTitle = (TextView) findViewById(R.id.title_text);
		title_text2=(TextView) findViewById(R.id.title_text2);
		mBtnWeike = findViewById(R.id.btn_net);
		mEditBtn = (Button) findViewById(R.id.edit_button);
		mEditSelectAll = (Button) findViewById(R.id.btn_select_all);
		mBtnWeike.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mEditSelectAll.setOnClickListener(this);
		setAppTitleView();
		progressDialog = new ProgressDialog(this);
		 rl_checkbox=(LinearLayout) findViewById(R.id.rl_checkbox);
	     checkbox_all=(CheckBox) findViewById(R.id.checkbox_all);
	     btn_del=(Button) findViewById(R.id.btn_del);
	     btn_edit=(Button) findViewById(R.id.btn_edit);
	     btn_cancel=(Button) findViewById(R.id.btn_cancel);
	     checkbox_all.setOnClickListener(this);
	     btn_del.setOnClickListener(this);
	     btn_edit.setOnClickListener(this);
	     btn_cancel.setOnClickListener(this);
	     setBtnVisible(false);
	}
	/**
	 * Shows or hides the edit-mode row (select-all box, delete and cancel); callers switch
	 * btn_edit separately.
	 */
	void  setBtnVisible(boolean visible){
		rl_checkbox.setVisibility(visible?View.VISIBLE:View.GONE);
		btn_del.setVisibility(visible?View.VISIBLE:View.GONE);
		btn_cancel.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	private void initCategory() {
		categroy = getResources().getStringArray(
				R.array.category);
	}

	private FileListControl mFileListControl;

	private void initFileList() {
		mContentContainer =  (FrameLayout) findViewById(R.id.content_container);
		// Module 5 gets a grid layout and every other module a list; both inflate to an
		// AbsListView, so the rest of the code is shared.
		if(mModule.getModuleId() == 5) {
			mFileListView = (AbsListView) LayoutInflater.from(MainActivity.this).inflate(R.layout.file_grid, null);
		} else {
			mFileListView = (AbsListView) LayoutInflater.from(MainActivity.this).inflate(R.layout.file_list, null);
		}
		mContentContainer.addView(mFileListView);
		// The list control and icon helper receive this activity as their context and listener,
		// and the adapter is given mFileNameList itself, the list that onRefreshFileList fills.
		mFileListControl = new FileListControl(this);
		mFileIconHelper = new FileIconHelper(this);
		mFileCategoryHelper = new FileCategoryHelper();
		mFileOperationHelper = new FileOperationHelper(this);
		// Create the adapter that will return a view for each item
		mAdapter = new FileListAdapter(this, R.layout.list_item_layout, mFileListControl, mFileIconHelper, mFileNameList);
		Util.LOG("MainActivity", mFileListView + " "
				+ mAdapter);
		mFileListView.setAdapter(mAdapter);
		mFileListControl.setupFileListView();
		mAdapter.setmOnItemCheckListener(new FileListAdapter.OnItemCheckListener() {
			
			@Override
			public void onItemCheckClick(int checks) {
				// Called with the number of checked items: zero disables the delete button and
				// dims it to 0.7 alpha. The select-all box is ticked only when every entry is
				// checked, the parent entry included.
				if(0 == checks){
				    btn_del.setEnabled(false);
				    btn_del.setAlpha(0.7f);
				}else{
					btn_del.setEnabled(true);
					btn_del.setAlpha(1.0f);
				}
				checkbox_all.setChecked(checks==mFileNameList.size());
			}
		});
		setFileCatory();
	}
	
	private void setAppTitleView() {
		mAppTitle.setText(mModule.getNameResId());
	}

	/**
	 * Modules 1 to 4 all select the Video category; module 5 keeps whatever category the helper
	 * starts with.
	 */
	private void setFileCatory() {
		switch (mModule.getModuleId()) {
		case 1:
		case 2:
			mFileCategoryHelper.setCurCategory(FileCategoryHelper.FileCategory.Video);
			break;
		case 3:
		case 4:
			mFileCategoryHelper.setCurCategory(FileCategoryHelper.FileCategory.Video);
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds mFileNameList from the mounted roots, then switches between the list and the
	 * no-data text and sets the edit controls to match the adapter's mode.
	 */
	private void updateUI() {
		boolean sdcard = Util.isSDCardReady();
		boolean udisk = Util.isMounted(mSDRootPath);

		Util.LOG("MainActivity","sdcard: " + sdcard);
		// The list view follows the internal storage state only, even when the second volume is
		// mounted.
		mFileListView.setVisibility(sdcard ? View.VISIBLE : View.GONE);

		// The list is cleared once here because onRefreshFileList does not clear it for root
		// paths, so the roots refreshed below add to one another. With two files on the second
		// volume, three on internal storage and none under /mnt/oem, the list ends with five
		// entries.
		mFileNameList.clear();
		if (udisk) {
			mFileListControl.setSDRootPath(mSDRootPath);
			mFileListControl.refreshFileList(mSDRootPath);
		}
		if (sdcard) {
			mFileListControl.refreshFileList(mRootPath);
			mFileListControl.setRootPath(mRootPath);
			mFileListControl.refreshFileList(mOEMRootPath);
			mFileListControl.setOEMRootPath(mOEMRootPath);
		}
		// The merged list is sorted once more so its order comes from the comparator rather than
		// from which root each entry came from.
		sortCurrentList(mFileNameList, new FileSortHelper());
		if(mFileNameList.size() > 0) {
			mContentContainer.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_no_data).setVisibility(View.GONE);
			btn_edit.setVisibility(View.VISIBLE);
			// With entries present, the bottom bar follows the adapter's mode, so a refresh during
			// edit mode keeps the edit row visible.
			if(FileListAdapter.Model.NORMAL == mAdapter.getAdpterModel()){
				setBtnVisible(false);
				btn_edit.setVisibility(View.VISIBLE);
			}else{
				setBtnVisible(true);
				btn_edit.setVisibility(View.GONE);
			}
		} else {
			mContentContainer.setVisibility(View.GONE);
			findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.GONE);
			
		}
	}


	private void initIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Because a data scheme is set, only intents carrying a file: URI match this filter; a
		// FILE_DOWNLOAD_FINISHED broadcast with no data URI would not reach rec.
		filter.addDataScheme("file");
		filter.addAction(FILE_DOWNLOAD_FINISHED);
		registerReceiver(rec, filter);
	}

	private final BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("dz", "intent.getAction():" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| intent.getAction().equals(FILE_DOWNLOAD_FINISHED)) {
				// Each matching action clears and rebuilds the list; the work is posted to the UI
				// thread because it changes views and the adapter's data.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearFileList();
						updateUI();
					}
				});
			}
		}
	};

	@Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onDataChanged() {
		// Posts the notification to the UI thread, so callers running on other threads can use it
		// as well.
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
		// Valid indexes run from 0 to size-1. Anything else returns null, including any index when
		// the list is empty.
		if (pos >= 0 && pos <= (mFileNameList.size() - 1))
			return mFileNameList.get(pos);
		else
			return null;
	}

	@Override
	public void sortCurrentList(ArrayList<FileInfo> result, FileSortHelper mFileSortHelper) {
		Util.LOG("MainActivity", " mFileNameList: " + mFileNameList);
		// Sorts the given list in place with the helper's comparator; the log line always prints
		// mFileNameList, whichever list was passed.
		Collections.sort(result, mFileSortHelper.getComparator());
	}

	@Override
	public Collection<FileInfo> getAllFiles() {
		// Returns the live list, not a copy.
		return mFileNameList;
	}

	/** get file path then refresh file list **/
	@Override
	public boolean onRefreshFileList(String path, FileSortHelper mFileSortHelper) {
		// Returns false for a null, missing or non-directory path and leaves the list untouched.
		// Otherwise it lists the folder, adds a parent entry unless the folder is a root, appends
		// the sorted children and returns true.
		if (path == null)
			return false;
		File file = new File(path);
		if (!file.exists() || !file.isDirectory())
			return false;

		// Only updates the scroll stack; the returned position is not used here.
		computeScrollPosition(path);

		ArrayList<FileInfo> result = new ArrayList<FileInfo>();
		// != compares references, so the list is kept only when the caller passes a root field
		// itself, as onFileChanged does; any other folder replaces the list.
		if (path != mRootPath && path != mSDRootPath && path != mOEMRootPath) {
			mFileNameList.clear();
		}
		Util.LOG("debug"," onRefreshFileList: " + path);
		File[] files = file.listFiles(mFileCategoryHelper.getFilter());
		// listFiles returns null on an I/O error; an empty array lets the loop and the parent
		// entry below run as normal.
		if (files == null) {
			files = new File[0];
		}

		for (File child : files) {
			String absolutePath = child.getAbsolutePath();
			Util.LOG("debug","absolutePath: " + absolutePath);
			// Entries failing either Util check are skipped, and a null FileInfo is dropped.
			if (!Util.isNormalFile(absolutePath) ||!Util.shouldShowFile(absolutePath))
				continue;
			
			FileInfo lFileInfo = Util.GetFileInfo(child);
			if (lFileInfo != null) {
				result.add(lFileInfo);
			}
		}
		sortCurrentList(result, mFileSortHelper);
		if (path.equals(mRootPath) || path.equals(mSDRootPath) || path.equals(mOEMRootPath)) {
		} else {
			// Inside a sub-folder, the first entry added is the folder itself marked parentDir,
			// which serves as the way back up. Roots get none, and here roots are recognized by
			// content through equals.
			FileInfo fileBackInfo = Util.GetFileInfo(new File(path));
			fileBackInfo.parentDir = true;
			mFileNameList.add(fileBackInfo);
		}
		mFileNameList.addAll(result);

		// The adapter is notified before the merged list is sorted again.
		onDataChanged();
		sortCurrentList(mFileNameList, mFileSortHelper);

		return true;
	}

	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}

	/**
	 * Keeps the scroll stack in step with navigation and returns the position to restore for path,
	 * or 0. A move to a path that starts with the previous one (a child, or the same folder again)
	 * saves the current first visible position for the previous folder. Any other move pops back
	 * to the deepest saved folder that path still starts with.
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		// The first call only records path, since there is no earlier folder to save.
		if (mPreviousPath != null) {
			// The test is a plain string prefix, so /a/bc also counts as a child of /a/b.
			if (path.startsWith(mPreviousPath)) {
				// to children
				int firstVisiblePos = mFileListView.getFirstVisiblePosition();
				// save current scroll postion
				if (mScrollPositionList.size() == 0
						|| !mPreviousPath
								.equals(mScrollPositionList
										.get(mScrollPositionList.size() - 1).path)) {
					// A new entry is pushed unless the top already belongs to mPreviousPath, which
					// happens when the same folder is refreshed again; in that case only its
					// position is updated.
					mScrollPositionList.add(new PathScrollPositionItem(
							mPreviousPath, firstVisiblePos));
					Util.LOG("MainActivity",
							"mPreviousPath: " + mPreviousPath
									+ " computeScrollPosition: add item: "
									+ mPreviousPath + " " + firstVisiblePos
									+ " stack count:"
									+ mScrollPositionList.size());
				} else {
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePos;
					Util.LOG("MainActivity",
							"mPreviousPath: " + mPreviousPath
									+ "  computeScrollPosition: update item: "
									+ mPreviousPath + " " + firstVisiblePos
									+ " stack count:"
									+ mScrollPositionList.size());
					// Only the update branch reports the saved position; a fresh push returns 0.
					pos = firstVisiblePos;
				}
			} else {
				// to parent
				int i = 0;
				// Counts the leading entries whose path is a prefix of path. Example: with stack
				// [/a:3, /a/b:7], moving from /a/b/c to /a/b gives i = 2 and position 7, and the
				// loop below removes /a/b, leaving [/a:3]. When no entry matches, i is 0, the
				// position stays 0 and the whole stack is emptied.
				while (i < mScrollPositionList.size()) {
					if (path.startsWith(mScrollPositionList.get(i).path)) {
						i++;
						continue;
					}
					break;
				}
				if (i > 0) {
					pos = mScrollPositionList.get(i - 1).pos;
				}

				// Removes entries from the top down to index i-1, so the entry whose position is
				// restored is dropped too; it is pushed again if the user moves back into a child.
				for (int j = mScrollPositionList.size() - 1; j >= (i - 1)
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
		  int id = v.getId();
	        switch (id) {
	        // Tapping the row flips the box itself, then copies its new state to every index;
	        // nothing happens outside edit mode.
	        case R.id.rl_checkbox:
	        	if(FileListAdapter.Model.EDIT == mAdapter.getAdpterModel()){
	        		checkbox_all.setChecked(!checkbox_all.isChecked());
	        		SparseBooleanArray sbArray=mAdapter.getSelectedItemIndex();
	                 for(int i=0;i<mFileNameList.size();i++) {
	                     sbArray.put(i, checkbox_all.isChecked());
	                 }
	                 mAdapter.setChooseUI();
	                 mAdapter.notifyDataSetChanged();
	        	}
	            break;
	        // Here the click has already toggled the box, so its current state is copied to every
	        // index without flipping it.
	        case R.id.checkbox_all:
	        	if(FileListAdapter.Model.EDIT == mAdapter.getAdpterModel()){
	        		 SparseBooleanArray sbArray=mAdapter.getSelectedItemIndex();
	                 for(int i=0;i<mFileNameList.size();i++) {
	                     sbArray.put(i, checkbox_all.isChecked());
	                 }
	                 mAdapter.setChooseUI();
	                 mAdapter.notifyDataSetChanged();
	        	}
	            break;
	        case R.id.btn_del:
	             // Only keys stored as true count, and each key is used directly as an index into
	             // mFileNameList. Toast duration 1 is LENGTH_LONG.
	             SparseBooleanArray sbArray=mAdapter.getSelectedItemIndex();
	             ArrayList<FileInfo> fileInfos=new ArrayList<>();
	             for(int i = 0; i< sbArray.size(); i++) {
	                 int key=sbArray.keyAt(i);
	                 if(sbArray.get(key)){
	                	 fileInfos.add(mFileNameList .get(key));
	                	 Util.LOG("XIAO", mFileNameList .get(key).filePath);
	                 }
	             }
	             if (fileInfos.size()>0){
	                 doOperationDelete(fileInfos);
	             }else{
	                 Toast.makeText(this,R.string.del_promat_msg,1).show();
	             }
	            break;
	        case R.id.btn_edit:
	        	// Edit mode opens with the select-all box clear and delete disabled and dimmed,
	        	// until the check listener reports a selection.
	        	setAdapterModel(FileListAdapter.Model.EDIT);
                btn_edit.setVisibility(View.GONE);
                setBtnVisible(true);
                checkbox_all.setChecked(false);
                btn_del.setEnabled(false);
                btn_del.setAlpha(0.7f);
	            break;
	        case R.id.btn_cancel:
	            setAdapterModel(FileListAdapter.Model.NORMAL);
	            btn_edit.setVisibility(View.VISIBLE);
	            setBtnVisible(false);
	            break;
	        case R.id.btn_net:
	        	try {
	        		// Opens another file-list activity with the current title as its category; a
	        		// missing activity is ignored.
	        		Intent intent = new Intent(this, com.garsavel.filelist.activity.MainActivity.class);
		            intent.putExtra("category", mAppTitle.getText().toString());
		            startActivity(intent);
	        	} catch(ActivityNotFoundException e) {}
	            break;
	        case R.id.edit_button:
	        	// Toggles the mode without touching the bottom row, unlike btn_edit and
	        	// btn_cancel.
	        	if(mAdapter.getAdpterModel() == FileListAdapter.Model.NORMAL) {
	        		setAdapterModel(FileListAdapter.Model.EDIT);
	        	} else {
	        		setAdapterModel(FileListAdapter.Model.NORMAL);
	        	}
	        	break;
	        case R.id.btn_select_all:
	        	// Inverts each entry's selection rather than selecting all: with two of three
	        	// entries selected, only the third ends up selected.
	        	if(FileListAdapter.Model.EDIT == mAdapter.getAdpterModel()){
	        		SparseBooleanArray selected = mAdapter.getSelectedItemIndex();
	                 for(int i=0;i<mFileNameList.size();i++) {
	                     int key=i;
	                     if(selected.get(key)) {
	                    	 selected.put(i,false);
	                     } else {
	                    	 selected.put(i, true);
	                     }
	                 }
	                 mAdapter.notifyDataSetChanged();
	        	}
	        	break;
	        default:
	            break;
	        }
	}
	
	/**
     * 设置Adapter是否处于编辑状态，并更新编辑按钮的文字和全选按钮的显示
     */
    private void setAdapterModel(FileListAdapter.Model adapterModel) {
    	// The padding of mBtnWeike is read first and written back at the end, so the mode switch
    	// leaves it unchanged.
    	int paddingBottom = mBtnWeike.getPaddingBottom();
    	int paddingTop = mBtnWeike.getPaddingTop();
    	int paddingRight = mBtnWeike.getPaddingRight();
    	int paddingLeft = mBtnWeike.getPaddingLeft();
        
        // Only NORMAL hides mEditSelectAll; EDIT changes the label but leaves its visibility as it
        // was.
        if (adapterModel == FileListAdapter.Model.NORMAL) {
            mAdapter.setAdapterModel(FileListAdapter.Model.NORMAL);
            mEditBtn.setText(R.string.list_edit);
            mEditSelectAll.setVisibility(View.INVISIBLE);
        } else if(adapterModel == FileListAdapter.Model.EDIT) {
            mAdapter.setAdapterModel(FileListAdapter.Model.EDIT);
            mEditBtn.setText(R.string.list_action_done);
        }
        mBtnWeike.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    private  void doOperationDelete(ArrayList<FileInfo> selectedFileList) {
		// A null list shows a toast. Otherwise a confirm dialog runs the delete, and either button
		// closes the dialog and rebuilds the list.
		if (selectedFileList == null) {
			Toast.makeText(this, getResources().getString(R.string.have_no_seleceted_file), Toast.LENGTH_SHORT).show();
			return;
		}
		// Copies the list so the delete acts on the selection as it was when the dialog opened.
		final ArrayList<FileInfo> selecteds = new ArrayList<FileInfo>(selectedFileList);

		final CommonDialog delDialog = new CommonDialog(this);
		delDialog.setTitle(R.string.operation_delete_prompt);
		delDialog.setMessage(R.string.operation_delete_confirm_message);
		delDialog
				.setPositiveButton(R.string.confirm,new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog appears only when Delete returns true;
								// onFinish later dismisses it and refreshes.
								if (mFileOperationHelper.Delete(selecteds)) {
									showProgress(getString(R.string.operation_deleting));
								}
								delDialog.cancel();
								updateUI();
							}
						});
		delDialog.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDialog.cancel();
						updateUI();
					}
				});
		delDialog.show();
		// The adapter leaves edit mode as soon as the dialog is shown, before the user answers.
		setAdapterModel(FileListAdapter.Model.NORMAL);
	}
    @Override
    public void onFinish() {
		// Completion callback: drops the progress dialog so showProgress creates a fresh one next
		// time, then refreshes the list control.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		mFileListControl.refreshFileList();
	}

	@Override
	public void onFileChanged() {
		// Rebuilds the list for the control's current folder. When there is none, it rebuilds for
		// every root, skipping the second volume when it is not mounted, and passes the root
		// fields as they are so onRefreshFileList keeps adding to one list.
		final String filePath = mFileListControl.getCurrentFilePath();
		clearFileList();
		Util.LOG("debug", "onFileChange filePath = " + filePath);
		if (filePath != null) {
			onRefreshFileList(filePath, new FileSortHelper());
		} else {
			if(Util.isMounted(mSDRootPath)){
				onRefreshFileList(mSDRootPath, new FileSortHelper());
			}
			onRefreshFileList(mRootPath, new FileSortHelper());
			onRefreshFileList(mOEMRootPath, new FileSortHelper());
		}
	}

	private void showProgress(String message) {
		// Creates a dialog when onFinish has cleared the last one. It is indeterminate and not
		// cancelable, and within this class only onFinish dismisses it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	

	private Handler mRestoreImmersiveModeHandler = new Handler();
	/**
	 * A single shared runnable, so the delayed re-apply can be posted repeatedly.
	 */
	private Runnable restoreImmersiveModeRunnable = new Runnable() {
		@Override
		public void run() {
			restoreTransparentBars();
		}
	};
	/**
	 * Sticky immersive mode: both bars are hidden, the layout extends under them, and a swipe
	 * shows them only for a moment.
	 */
	@SuppressLint("NewApi")
	private void restoreTransparentBars() {
		// sticky immersive full screen
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(flags);
	}
	/**
	 * Applies the flags now and again after 500 ms, so they are re-applied if anything resets them
	 * in between.
	 */
	public void restoreTranslucentBarsDelayed() {
		restoreTransparentBars();
		mRestoreImmersiveModeHandler.postDelayed(
				restoreImmersiveModeRunnable, 500);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back and volume keys re-apply immersive mode, then pass on to the default handling so
    	// the keys still work.
    	if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		restoreTranslucentBarsDelayed();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public  void clearFileList() {
    	if(mFileNameList != null) {
    		mFileNameList.clear();
    	}
    }
 
    /**
     * Reads the volume list through reflection on getVolumePaths and returns its second entry. It
     * returns null when there are fewer than two volumes or when any of the four caught reflection
     * exceptions occurs.
     */
    private String getTfStorageDirectory(Context context){
	    StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);  
	    String path = null;
	    try {  
	        Method getVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");  
	        String[] paths = (String[]) getVolumePaths.invoke(mStorageManager);  
	        Log.i(TAG, "getTfStorageDirectory(): " + paths.length);
	        if(paths.length >= 2) {
	        	path = paths[1];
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
	    return path;
	     
    }

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
