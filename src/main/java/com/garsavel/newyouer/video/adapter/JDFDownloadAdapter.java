/*
 * Lists the download tasks held by the DownloaderManager singleton, one row each with a progress
 * ring, speed text, a pause/resume button and a delete button. When category is non-empty and
 * DemoApplication.customISBN contains "gmyd", the count, items and rows come from the manager's
 * category/grade/subject queries; otherwise they come from the full task list. getView records
 * each row's ViewHolder in mViewHolderArray under its download id. The download callback
 * registered in both constructors uses that map to redraw a single row, or asks mainHandler to
 * refresh the whole list when no matching holder is found. Deleting a task goes through one shared
 * confirm dialog.
 */
package com.garsavel.newyouer.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderCallback;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.ToastUtil;
import com.garsavel.newyouer.view.RingProgressBar;
import com.liulishuo.filedownloader.util.FileDownloadLog;

public class JDFDownloadAdapter extends BaseAdapter {

	/**
	 * Binary units used by generateFileSize; GB is 1024^3 = 1073741824, which still fits in an
	 * int.
	 */
	static final int KB = 1024;
	static final int MB = KB * KB;
	static final int GB = KB * KB * KB;
	/**
	 * Posted to mainHandler by a row's delete button; it makes the dialog window background
	 * transparent and then shows the shared dialog.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {

			mDialog.getContext();

			mDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mDialog.show();
		}
	};
	/**
	 * These three are set only by the four-argument constructor and are passed to the filtered
	 * manager queries.
	 */
	private String category;
	private String grade;
	private String subject;
	/**
	 * Shares its name with the nested interface. It is called after a delete is confirmed and,
	 * with the one-argument constructor, after every handler refresh; null means nobody is
	 * notified.
	 */
	public OnClickListener OnClickListener;
	 public interface OnClickListener {
		    void onClick();
		}
	/**
	 * Maps a download id to the holder last bound for it. Rows are recycled, so an entry can still
	 * point to a holder that now shows another id.
	 */
	private SparseArray<ViewHolder> mViewHolderArray;
	/**
	 * Bound to the main looper so that download callbacks can request a list refresh through a
	 * message.
	 */
	private Handler mainHandler;
	private Activity context;
	private FileDownloaderCallback myFileDownloadListener = new FileDownloaderCallback() {

		// Returns the holder only if it is still bound to this id. Example: a holder stored under
		// 5 is later reused for id 8, so its id is 8; a lookup for 5 returns null instead of
		// drawing task 5's progress on task 8's row.
		private ViewHolder checkCurrentHolder(final int downloadId) {
			ViewHolder tag = mViewHolderArray.get(downloadId);
			if (tag == null || tag.id != downloadId) {
				return null;
			}
			return tag;
		}

		// Redraws the matching row in place; with no holder it sends message 0 so the whole list
		// is rebuilt. Errors from the row update are printed, not rethrown.
		@Override
		public void onProgress(int downloadId, long soFarBytes,
				long totalBytes, long speed, int progress) {
			super.onProgress(downloadId, soFarBytes, totalBytes, speed,
					progress);

			FileDownloadLog.d(this, downloadId + " onProgress=" + progress
					+ ",speed=" + speed);

			ViewHolder holder = checkCurrentHolder(downloadId);
			FileDownloadLog.d(this, "holder=" + holder);
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}

			try {
				holder.updateDownloading(progress, speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The start event carries no speed, so the speed shown is read from the manager.
		@Override
		public void onStart(int downloadId, long soFarBytes, long totalBytes,
				int progress) {
			super.onStart(downloadId, soFarBytes, totalBytes, progress);

			ViewHolder holder = checkCurrentHolder(downloadId);
			FileDownloadLog.d(this, downloadId + " onStart=" + progress
					+ ",holder=" + holder);
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}
			long speed = DownloaderManager.getInstance().getSpeed(downloadId);
			try {
				holder.updateDownloading(progress, speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The next queued task is started before the stopped row is redrawn, so the queue keeps
		// moving when a download stops.
		@Override
		public void onStop(int downloadId, long soFarBytes, long totalBytes,
				int progress) {
			super.onStop(downloadId, soFarBytes, totalBytes, progress);

			FileDownloadLog.d(this, downloadId + " onStop=" + progress);

			FileDownloaderModel nextTask = DownloaderManager.getInstance()
					.nextTask();
			if (nextTask != null) {
				DownloaderManager.getInstance().startTask(nextTask.getId());
			}
			ViewHolder holder = checkCurrentHolder(downloadId);
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}
			try {
				holder.updateNotDownloaded(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The list refresh is requested on every finish, even when a holder exists. Afterwards a
		// "VIDEO_DOWNLOAD_FINISH" broadcast is sent through the activity.
		@Override
		public void onFinish(int downloadId, String path) {
			super.onFinish(downloadId, path);

			mainHandler.sendEmptyMessage(0);

			ViewHolder holder = checkCurrentHolder(downloadId);
			if (holder != null) {
				holder.updateDownloaded();
			}

			context.sendBroadcast(new Intent("VIDEO_DOWNLOAD_FINISH"));
		}

		// Unlike the other callbacks, a missing holder here calls notifyDataSetChanged directly
		// instead of sending a handler message.
		@Override
		public void onWait(int downloadId) {
			super.onWait(downloadId);
			ViewHolder holder = checkCurrentHolder(downloadId);
			if (holder == null) {
				notifyDataSetChanged();
				return;
			}
			try {
				holder.updateWait(DownloaderManager.getInstance().getProgress(
						downloadId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * A single dialog is created in each constructor and reused for every delete; its task is
	 * replaced before each show.
	 */
	private AlertDialogMesDelFile mDialog = null;

	/**
	 * Confirm dialog for deleting one task. flag is set to true by the cancel listener and reset
	 * by show, so after the dialog has been cancelled the buttons do not call cancel again.
	 */
	class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {

		private String msg = null;
		private TextView msgView = null;
		private Button mSure = null;
		private Button mCancel = null;
		private FileDownloaderModel task = null;
		private boolean flag = false;

		/**
		 * When cancel is true, the dialog is cancelled by touching outside it.
		 */
		public AlertDialogMesDelFile(Context context, boolean cancel, String msg) {
			super(context);
			this.msg = msg;

			this.setCanceledOnTouchOutside(cancel);
			this.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					flag = true;
				}
			});
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		/**
		 * Clears the cancelled flag so the buttons of the newly opened dialog can close it.
		 */
		public void show() {
			flag = false;
			super.show();
		}

		/**
		 * The message text is copied from msg only here, when the content view is built.
		 */
		@Override
		protected void onCreate(Bundle bundle) {
			this.setContentView(R.layout.login_msg);
			msgView = ((TextView) this.findViewById(R.id.dialog_Msg));
			msgView.setText(this.msg);
			mSure = ((Button) this.findViewById(R.id.msg_sure));
			mCancel = ((Button) this.findViewById(R.id.msg_cancel));
			mCancel.setOnClickListener(this);
			mSure.setOnClickListener(this);
		}

		public FileDownloaderModel getTask() {
			return task;
		}

		public void setTask(FileDownloaderModel task) {
			this.task = task;
		}

		/**
		 * The sure button deletes the held task (true is passed through to deleteTask) and
		 * refreshes the list, then notifies the listener. Both buttons close the dialog unless it
		 * was already cancelled.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.msg_cancel:
				if (flag == true) {
					break;
				}
				this.cancel();
				break;
			case R.id.msg_sure:
				if (task != null) {
					DownloaderManager.getInstance().deleteTask(task.getId(),
							true);
					notifyDataSetChanged();
				}
				if(OnClickListener!=null){
					OnClickListener.onClick();
				}
				if (flag == true) {
					break;
				}
				this.cancel();
				break;
			}

		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {
			// Enter acts like the sure button, but it ignores the cancel flag.
			case KeyEvent.KEYCODE_ENTER:
				if (task != null) {
					DownloaderManager.getInstance().deleteTask(task.getId(),
							true);
					notifyDataSetChanged();
				}
				if(OnClickListener!=null){
					OnClickListener.onClick();
				}
				this.cancel();
				return true;

			}

			// All other keys keep the default Dialog handling.
			return (super.onKeyDown(keyCode, event));
		}

	}

	/**
	 * In this unfiltered form, every handler message refreshes the list and also notifies the
	 * listener, so the listener fires after each refresh triggered by the callback.
	 */
	public JDFDownloadAdapter(Activity context) {
		this.context = context;
		mViewHolderArray = new SparseArray<JDFDownloadAdapter.ViewHolder>();
		mainHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
				if(OnClickListener!=null){
					OnClickListener.onClick();
				}
			}
		};

		mDialog = new AlertDialogMesDelFile(context, true, context
				.getResources().getString(R.string.msg));
		DownloaderManager.getInstance().setGlobalDownloadCallback(
				myFileDownloadListener);
	}
	/**
	 * In the filtered form, the handler only refreshes the list and never calls the listener.
	 */
	public JDFDownloadAdapter(Activity context,String category,String grade,String subject) {
		this.context = context;
		this.category = category;
		this.grade = grade;
		this.subject = subject;
		mViewHolderArray = new SparseArray<JDFDownloadAdapter.ViewHolder>();
		mainHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		};

		mDialog = new AlertDialogMesDelFile(context, true, context
				.getResources().getString(R.string.msg));
		DownloaderManager.getInstance().setGlobalDownloadCallback(
				myFileDownloadListener);
	}
	/**
	 * The same filter test is repeated in getItem, getItemId and getView. All four must agree, or
	 * positions would map to different tasks.
	 */
	@Override
	public int getCount() {
		if(!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
			
			return DownloaderManager.getInstance().getTaskCounts(category,grade,subject);
		}
		return DownloaderManager.getInstance().getTaskCounts();
	}

	@Override
	public Object getItem(int position) {	if(!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
			
			return DownloaderManager.getInstance().getFileDownloaderModelByPostion(position,category,grade,subject);
		}
		return DownloaderManager.getInstance().getFileDownloaderModelByPostion(
				position);
	}

	@Override
	public long getItemId(int position) {
		if(!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
			
			return DownloaderManager.getInstance().getFileDownloaderModelByPostion(position,category,grade,subject).getId();
		}
		return DownloaderManager.getInstance().getFileDownloaderModelByPostion(
				position).getId();
	}

	/**
	 * The layout is inflated once per recycled view, and its widgets are cached in a ViewHolder
	 * stored as the view's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.jdf_download_list, null);
			holder.childTitle = ((TextView) convertView
					.findViewById(R.id.fileNameDownloading));
			holder.childTitle2 = ((TextView) convertView
					.findViewById(R.id.fileNameDownloading2));
			holder.fileSize = ((TextView) convertView
					.findViewById(R.id.fileSizeDownloading));
			holder.strTime = ((TextView) convertView
					.findViewById(R.id.filePressDownloading));
			holder.sppeddText = ((TextView) convertView
					.findViewById(R.id.speedText));
			holder.deleteButton = ((Button) convertView
					.findViewById(R.id.delDownloading));
			holder.pauseButton = ((Button) convertView
					.findViewById(R.id.stopDownloading));
			holder.filetype = (Button) convertView
					.findViewById(R.id.file_type);
			holder.progressBar = (RingProgressBar) convertView
					.findViewById(R.id.progressBarDownloading);
			convertView.setTag(holder);
		} else {
			holder = (JDFDownloadAdapter.ViewHolder) convertView.getTag();
		}
		FileDownloaderModel model;
		if(!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
			 model = DownloaderManager.getInstance()
					.getFileDownloaderModelByPostion(position,category,grade,subject);
		}else{
			 model = DownloaderManager.getInstance()
					.getFileDownloaderModelByPostion(position);
		}
		
		// When model is null, no listeners or data are bound, and a recycled view keeps what it
		// showed before.
		if (model != null) {
			holder.setDownloadId(model.getId());
			// The holder is stored as the button's tag so the click handler can register it again
			// under this id.
			holder.pauseButton.setTag(holder);
			holder.pauseButton.setOnClickListener(
					new View.OnClickListener(){
				

				public void onClick(final View v) {
					// The holder is registered again on each click, so later callbacks for this id
					// reach the row that is visible now.
					mViewHolderArray.put(model.getId(),
							(JDFDownloadAdapter.ViewHolder) v.getTag());
					boolean isDownloading = DownloaderManager.getInstance()
							.isDownloading(model.getId());
					boolean isWaiting = DownloaderManager.getInstance()
							.isWaiting(model.getId());
					// A task that is neither downloading nor waiting is started. Any other task is
					// paused, and the next queued task is started in its place.
					if (!isDownloading && !isWaiting) {
						String url = model.getUrl();
						try {
							// The "t" query parameter is read as a time in seconds. If the current
							// seconds minus t exceed 180*60 = 10800, a toast tells the user the
							// link has expired and nothing starts. Example: t=1000 and now=12000
							// gives 11000, so the start is blocked. A parse error is printed and
							// the task starts anyway.
							if (url.contains("t=")) {
								Uri uri = Uri.parse(url);
								String time = uri.getQueryParameter("t");
								long timeLong = Long.parseLong(time);
								timeLong = System.currentTimeMillis() / 1000
										- timeLong;
								Log.i("dz", "url=" + url + " time=" + timeLong);
								if (timeLong > 180 * 60) {
									ToastUtil
											.showTextToas(context, "该下载链接已失效，请删除任务重新下载！");
									return;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						FileDownloadLog.v(this, model.getId()
								+ "   isDownloading=" + false + v.getTag());
						DownloaderManager.getInstance().startTask(model.getId());
					} else {
						FileDownloadLog.v(this, "isDownloading=" + true);
						DownloaderManager.getInstance().pauseTask(model.getId());
						FileDownloaderModel nextTask = DownloaderManager
								.getInstance().nextTask();
						if (nextTask != null) {
							DownloaderManager.getInstance().startTask(
									nextTask.getId());
						}
					}

					notifyDataSetChanged();
				}

			});

			// The dialog shows a fixed prompt and holds this model, so its sure button deletes
			// this task.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 弹出alert对话框
					if (model != null) {
						String nameText = model.getFileName();
						if (nameText.contains("_ISBN")) {
							int index = nameText.indexOf("_ISBN");

							nameText = nameText.substring(0, index);
						}
					
						mDialog.setMsg("确定删除该文件吗？");
					}

					mDialog.setTask(model);
					mainHandler.post(mRunnable);
				}
			});
			// Registers the holder for its current id so that download callbacks can find it.
			mViewHolderArray.put(model.getId(), holder);
			FileDownloadLog.v(this, ",model=" + model.getId() + ",holder="
					+ holder);
			setData(holder, model);
		}

		return convertView;
	}

	/**
	 * Builds the title from the file name by cutting everything from "_ISBN" onward and removing
	 * the ".vks", ".MSKT" and ".JXW" extensions. Size and state are then filled in from the
	 * manager.
	 */
	private void setData(ViewHolder holder, FileDownloaderModel model) {
		String nameText = model.getFileName();
		if (nameText.contains("_ISBN")) {
			nameText = nameText
					.substring(0, model.getFileName().indexOf("_ISBN"));
		}
		if (nameText.contains(".vks")) {
			nameText = nameText.replace(".vks", "");
		}
		nameText = nameText.replace(".MSKT", "");
		nameText = nameText.replace(".JXW", "");
		
		holder.childTitle.setText(ImageVideoUtil.getSimpleFileName(nameText));
		// The title is split into two lines after a marker. Example: for "语文三年级上册第一课", the first
		// line is "语文三年级上册" and the second is "第一课". For 选修 and 必修, the cut falls one character
		// past the two-character marker, limited to the name length by Math.min. The split after
		// "(试用本)" uses its length of 5.
		if (nameText.contains("册")) {
			holder.childTitle.setText(nameText.substring(0, model.getFileName()
					.indexOf("册") + 1));
			holder.childTitle2.setText(nameText
					.substring(nameText.indexOf("册") + 1));
			holder.childTitle2.setVisibility(View.VISIBLE);
		} else if (nameText.contains("选修")) {
			holder.childTitle.setText(nameText.substring(0, Math.min(model.getFileName()
					.indexOf("选修") + 3, nameText.length())));
			holder.childTitle2.setText(nameText.substring(Math.min(nameText
					.indexOf("选修") + 3, nameText.length())));
			holder.childTitle2.setVisibility(View.VISIBLE);
		} else if (nameText.contains("必修")) {
			holder.childTitle.setText(nameText.substring(0, Math.min(model.getFileName()
					.indexOf("必修") + 3, nameText.length())));
			holder.childTitle2.setText(nameText.substring(Math.min(nameText
					.indexOf("必修") + 3, nameText.length())));
			holder.childTitle2.setVisibility(View.VISIBLE);
		} else if (nameText.contains("(试用本)")) {
			holder.childTitle.setText(nameText.substring(0, model.getFileName()
					.indexOf("(试用本)") + 5));
			holder.childTitle2.setText(nameText.substring(nameText
					.indexOf("(试用本)") + 5));
			holder.childTitle2.setVisibility(View.VISIBLE);
		} else {
			holder.childTitle2.setVisibility(View.GONE);
		}
		// The second line is hidden when it is empty, for example when the name ends with the
		// marker.
		if (TextUtils.isEmpty(holder.childTitle2.getText().toString())) {
			holder.childTitle2.setVisibility(View.GONE);
		}

		// 显示文件类型
		holder.filetype.setText(model.getCategory());
		// 设置文件类型背景色
		setButtonBackgroudColor(context, holder.filetype,
				R.color.color_button_bg_tbfd);
		context.getResources();
		// The shown size is the total multiplied by 1.5, or by 1 when the file name ends in "zip".
		// Example: a total of 2,000,000 bytes for a non-zip file is formatted from 3,000,000.
		float unZip = 1.5f;
		boolean iszip = model.getFileName().endsWith("zip");
		if (iszip) {
			unZip = 1f;
		}

		// 获取资源大小
		long mode_size = DownloaderManager.getInstance().getTotal(model.getId());

		String sizeText = DiskUtils.forFromatSize(mode_size * unZip);
		Log.d("dz", "modeSize = " + mode_size);
		// With a total of 0 the size text is left unchanged, so a recycled row keeps its earlier
		// value.
		if (mode_size != 0) {
			holder.fileSize.setText(sizeText);
		}
		// 判断下载管理是否就绪
		boolean isReady = DownloaderManager.getInstance().isReady();

		// States are checked in the order finished, downloading, waiting, not downloaded. If the
		// manager is not ready, the row's state widgets are left unchanged.
		if (isReady) {
			boolean isDownloaded = DownloaderManager.getInstance().isFinish(
					model.getId());
			if (isDownloaded) {
				// 下载完成

				holder.updateDownloaded();
			} else if (DownloaderManager.getInstance().isDownloading(
					model.getId())) {
				holder.updateDownloading(DownloaderManager.getInstance()
						.getProgress(model.getId()), DownloaderManager
						.getInstance().getSpeed(model.getId()));
			} else if (DownloaderManager.getInstance().isWaiting(model.getId())) {
				holder.updateWait(DownloaderManager.getInstance().getProgress(
						model.getId()));
			} else {
				// 未下载
				holder.updateNotDownloaded(DownloaderManager.getInstance()
						.getProgress(model.getId()));
			}
		}
	}

	/**
	 * Integer division truncates. Example: 1,572,864 is below GB, so it is divided by MB to give
	 * 1, and the result is "1MB/S". Values below 1024 get "B" with no "/S".
	 */
	String generateFileSize(long size) {
		String sizeName = "";
		if (size < KB) {
			sizeName = size + "B";
		} else if (size < MB) {
			size /= KB;
			sizeName = size + "KB/S";
		} else if (size < GB) {
			size /= MB;
			sizeName = size + "MB/S";
		} else {
			size /= GB;
			sizeName = size + "GB/S";
		}
		return sizeName;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.OnClickListener = onClickListener;
	}

	/**
	 * id is the download id this row currently shows, and checkCurrentHolder compares against it.
	 * Each update method sets the ring, the speed text and the pause button label for one state.
	 */
	private class ViewHolder {
		Button pauseButton = null;
		Button deleteButton;
		
		TextView childTitle = null;
		TextView childTitle2 = null;
		TextView fileSize = null;
		TextView strTime = null;

		TextView sppeddText = null;
		Button filetype = null;

		private int id;

		RingProgressBar progressBar;

		public void setDownloadId(int downloadId) {
			this.id = downloadId;
		}

		public void updateDownloaded() {
			sppeddText.setText("打开");
		}

		/**
		 * Keeps the ring at the given progress, clears the speed and labels the button for
		 * resuming.
		 */
		public void updateNotDownloaded(int sofar) {
			progressBar.setProgress(sofar);

			sppeddText.setText(null);
			pauseButton.setText("继续");

		}

		/**
		 * Callers pass a progress value here, not a byte count, and it goes straight to the ring.
		 */
		public void updateDownloading(int soFarBytes, long speed) {
			FileDownloadLog.d(this, " updateDownloading," + soFarBytes);
			progressBar.setProgress(soFarBytes);

			pauseButton.setText("暂停");
			sppeddText.setText(generateFileSize(speed));

		}

		public void updateWait(int progress) {
			Log.d("dz", "updateWait progress=" + progress);
			progressBar.setProgress(progress);

			sppeddText.setText(null);
			pauseButton.setText("队列中");
		}
	}

	

	/**
	 * The button's background must be a GradientDrawable; any other background type makes the cast
	 * throw ClassCastException.
	 */
	public static void setButtonBackgroudColor(Context context, Button btn,
			int colorId) {

		GradientDrawable drawable = (GradientDrawable) btn.getBackground();

		drawable.setColor(context.getResources().getColor(colorId));
	}
	
}
