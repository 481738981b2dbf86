/*
 * Backs a list of download tasks kept by DownloaderManager, where each row shows a trimmed file
 * name, a scaled size, progress, speed, a pause/resume button and a delete button. Both
 * constructors register myFileDownloadListener with DownloaderManager. Its start, progress, stop,
 * finish and wait events update a row's ViewHolder directly when mViewHolderArray still maps that
 * task id to a holder showing that id; otherwise they send an empty message to mainHandler, which
 * refreshes the whole list. getCount, getItem, getItemId and getView use the same test to choose
 * between a list filtered by category, grade and subject and the full task list. Deletion goes
 * through one reused inner dialog that mRunnable shows on the main looper.
 */
package com.garsavel.newyouer.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownloaderManager;
import com.garsavel.newyouer.video.FileDownloaderCallback;
import com.garsavel.newyouer.video.FileDownloaderModel;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.DiskUtils;
import com.garsavel.newyouer.video.util.ToastUtil;
import com.liulishuo.filedownloader.util.FileDownloadLog;

public class DownloadAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Bound to the activity's main looper, so handleMessage and posted runnables run on the UI
	 * thread; any message, whatever its what value, triggers a full refresh.
	 */
	private Handler mainHandler;
	/**
	 * Only the four-argument constructor sets these, so with the one-argument constructor category
	 * stays null and the filtered branch is never taken.
	 */
	private String category, grade, subject;


	/**
	 * 自定义回调接口监听
	 */
	public interface OnClickListener {

		void onClick();

	}

	/**
	 * Set through setOnClickListener and invoked after confirmed deletes; with the one-argument
	 * constructor it is also invoked on every mainHandler refresh.
	 */
	public OnClickListener OnClickListener;
	/**
	 * Maps a task id to the holder last bound to it. Recycled rows can leave one holder stored
	 * under several ids, which is why checkCurrentHolder compares holder.id before using an entry.
	 */
	private SparseArray<ViewHolder> mViewHolderArray;
	private AlertDialogMesDelFile mDialog = null;

	public DownloadAdapter(Activity context) {
		this.context = context;
		mViewHolderArray = new SparseArray<>();
		// Unlike the four-argument constructor's handler, this one also calls the outer listener
		// after each refresh.
		mainHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
				if (OnClickListener != null)
					OnClickListener.onClick();
			}
		};
		// Created once and reused for every delete; the task to delete is set on it just before
		// each show.
		mDialog = new AlertDialogMesDelFile(context, true,
				context.getResources().getString(R.string.msg));

		//监听文件下载的回调
		DownloaderManager.getInstance().setGlobalDownloadCallback(myFileDownloadListener);
	}

	public DownloadAdapter(Activity context, String label,String grade1, String subject1) {
		this.context = context;
		this.category = label;
		grade = grade1;
		subject = subject1;
		mViewHolderArray = new SparseArray<>();
		mainHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		};

		mDialog = new AlertDialogMesDelFile(context, true,

				context.getResources().getString(R.string.msg));

		//监听文件下载的回调
		DownloaderManager.getInstance().setGlobalDownloadCallback(myFileDownloadListener);
	}

	/**
	 * The same condition appears in getItem, getItemId and getView: a non-empty category and a
	 * customISBN containing "gmyd". All four must stay identical, or positions would index a
	 * different list than the one counted.
	 */
	@Override
	public int getCount() {
		//按分类筛选仅用于 gmyd 版本
		if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
				&& DemoApplication.customISBN.contains("gmyd")){
			return DownloaderManager.getInstance().getTaskCounts(category,grade,subject);
		}
		return DownloaderManager.getInstance().getTaskCounts();

	}

	@Override
	public Object getItem(int position) {

		if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
				&& DemoApplication.customISBN.contains("gmyd")){
			return DownloaderManager.getInstance().getFileDownloaderModelByPostion(position, category,grade,subject);

		}
		return DownloaderManager.getInstance().getFileDownloaderModelByPostion(
				position);
	}

	@Override
	public long getItemId(int position) {


		if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
				&& DemoApplication.customISBN.contains("gmyd")){
			// Returns the task's own id rather than the position.
			return DownloaderManager.getInstance().getFileDownloaderModelByPostion(position, category,grade,subject).getId();

		}
		return DownloaderManager.getInstance().getFileDownloaderModelByPostion(
				position).getId();

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		View view;
		// Standard holder reuse: inflate and look up views only for a new row, then keep the
		// holder in the view's tag.
		if (convertView == null) {
			v = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.download_list, null);
			v.childTitle = (TextView) view
					.findViewById(R.id.fileNameDownloading);

			v.fileSize = (TextView) view
					.findViewById(R.id.fileSizeDownloading);
			v.strTime = (TextView) view.findViewById(R.id.filePressDownloading);
			v.sppeddText = (TextView) view.findViewById(R.id.speedText);
			v.deleteButton = (ImageButton) view
					.findViewById(R.id.delDownloading);
			v.pauseButton = (Button) view
					.findViewById(R.id.stopDownloading);
			v.progressBar = (ProgressBar) view
					.findViewById(R.id.progressBarDownloading);


			view.setTag(v);
		} else {
			view = convertView;
			v = (ViewHolder) view.getTag();
		}

		final FileDownloaderModel model;

		if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN)
				&& DemoApplication.customISBN.contains("gmyd")){

			model = DownloaderManager.getInstance()
					.getFileDownloaderModelByPostion(position, category,grade,subject);

		}else {
			model = DownloaderManager.getInstance()
					.getFileDownloaderModelByPostion(position);

		}
		// With no model at this position the row is returned without rebinding, so a recycled view
		// keeps what it last showed.
		if (model != null) {
			// This must run before the holder is stored and events arrive, because
			// checkCurrentHolder accepts a holder only when its id equals the event's id.
			v.setDownloadId(model.getId());
			// The button carries its holder as a tag, so the click handler can register that
			// holder again under this model's id.
			v.pauseButton.setTag(v);
			v.pauseButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mViewHolderArray.put(model.getId(), (ViewHolder) v.getTag());

							// A task that is neither running nor queued is started; otherwise it
							// is paused and the next queued task is started, so the queue keeps
							// moving.
							if (!DownloaderManager.getInstance().isDownloading(model.getId()) &&
									!DownloaderManager.getInstance().isWaiting(model.getId())) {
								String urlString = model.getUrl();

								try {
									// Expiry check on the URL's t parameter, read as seconds.
									// Example: t=1000 and a current time of 11801 gives 10801,
									// which is above 10800, so a toast is shown and nothing
									// starts. If t is missing or not a number, parseLong throws,
									// the exception is printed and the task still starts.
									if (urlString.contains("t=")) {
										Uri parse = Uri.parse(urlString);
										String t = parse.getQueryParameter("t");
										long time = Long.parseLong(t);
										long currentTime = System.currentTimeMillis() / 1000L;
										time = currentTime - time;
										Log.i("dz", "url=" + urlString + " time=" + time);

										// 链接超过 3 小时视为失效
										if ((time) > 3600 * 3) {
											ToastUtil.showTextToas(context, "该下载链接已失效，请删除任务重新下载！");
											return;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								FileDownloadLog.v(this, model.getId() + "   isDownloading=false" + v.getTag());

								DownloaderManager.getInstance().startTask(model.getId());
							} else {
								FileDownloadLog.v(this, "isDownloading=true");
								//暂停任务
								DownloaderManager.getInstance().pauseTask(model.getId());

								//开始下一个任务
								final FileDownloaderModel fileDownloaderModel = DownloaderManager.getInstance().nextTask();
								if (fileDownloaderModel != null) {
									DownloaderManager.getInstance().startTask(fileDownloaderModel.getId());
								}
							}
							// Redraws the rows right away so button labels reflect the new state
							// before any callback arrives.
							notifyDataSetChanged();
						}
					});
			v.deleteButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (model != null) {
								String fileName = model.getFileName();
								if (fileName.contains("_ISBN")) {
									int i = fileName.indexOf("_ISBN");
									fileName.substring(0, i);
								}
								mDialog.setMsg("确定删除该文件吗？");
							}
							// The task is set before posting so that the sure button deletes this
							// row's task; mRunnable then shows the dialog from the main handler.
							mDialog.setTask(model);
							mainHandler.post(mRunnable);
						}
					});


			//拷贝进去
			mViewHolderArray.put(
					model.getId(), v);

			FileDownloadLog
					.v(this,
							",model=" + model.getId() + ",holder=" + v);

			setData(v, model);

		}

		return view;
	}

	/**
	 * Makes the window background transparent before each show, so the dialog shows only its
	 * login_msg layout.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			Context mContext = mDialog.getContext();
			mDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mDialog.show();

		}
	};

	/**
	 * Each update method sets the progress bar, the pause button text and the speed text together
	 * for one state: finished, paused, running or queued.
	 */
	private class ViewHolder {
		Button pauseButton = null;
		ImageButton deleteButton = null;
		TextView childTitle = null,  fileSize = null, strTime = null;
		TextView sppeddText = null;
		ProgressBar progressBar;

		public void setDownloadId(int id) {
			this.id = id;
		}

		/**
		 * The task id this holder currently displays; it is compared against event ids in
		 * checkCurrentHolder.
		 */
		private int id;


		/**
		 * On finish the bar is filled to its max, the button text is cleared and the speed text is
		 * reused as the open label.
		 */
		public void updateDownloaded() {
			progressBar.setProgress(progressBar.getMax());
			pauseButton.setText(null);
			sppeddText.setText("打开");
		}

		public void updateNotDownloaded(final int progress) {
			progressBar.setProgress(progress);
			sppeddText.setText(null);
			pauseButton.setText("继续");
		}


		/**
		 * The button shows the percentage, so progress 42 gives "42%", and the speed text comes
		 * from generateFileSize.
		 */
		public void updateDownloading(final int progress, final long speed) {
			FileDownloadLog.d(this, " updateDownloading," + progress);
			progressBar.setProgress(progress);
			pauseButton.setText(progress + "%");
			sppeddText.setText(generateFileSize(speed));
		}

		public void updateWait(final int progress) {
			Log.d("dz", "updateWait progress=" + progress);
			progressBar.setProgress(progress);
			sppeddText.setText(null);
			pauseButton.setText("队列中");
		}

	}

	private FileDownloaderCallback myFileDownloadListener = new FileDownloaderCallback() {


		// Returns null both when no holder is stored for the id and when the stored holder has
		// since been rebound to another task.
		private ViewHolder checkCurrentHolder(final int id) {
			ViewHolder tag = mViewHolderArray.get(id);
			if (tag == null || tag.id != id) {
				return null;
			}

			return tag;
		}

		@Override
		public void onProgress(final int id, final long soFarBytes, final long totalBytes, final long speed, final int progress) {
			super.onProgress(id, soFarBytes, totalBytes, speed, progress);
			FileDownloadLog.d(this, id + " onProgress=" + progress + ",speed="+speed);
			ViewHolder holder = checkCurrentHolder(id);
			FileDownloadLog.d(this, "holder=" + holder);
			// With no valid holder, a full refresh lets getView rebind whichever row shows this
			// task.
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}
			try {
				//进度条变化
				holder.updateDownloading(progress,speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart(final int id, long soFarBytes, long totalBytes, final int progress) {
			super.onStart(id, soFarBytes, totalBytes, progress);
			ViewHolder holder = checkCurrentHolder(id);
			FileDownloadLog.d(this, id + " onStart=" + progress + ",holder="+holder);
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}

			// onStart receives no speed, so the manager's current speed is read instead.
			long speed = 0;

			speed = DownloaderManager.getInstance().getSpeed(id);

			try {
				holder.updateDownloading(progress,speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStop(final int id, long soFarBytes, long totalBytes, final int progress) {
			super.onStop(id, soFarBytes, totalBytes, progress);
			FileDownloadLog.d(this, id + " onStop=" + progress);

			//尝试下载下一个
			final FileDownloaderModel model = DownloaderManager.getInstance().nextTask();
			if(model != null){
				DownloaderManager.getInstance().startTask(model.getId());
			}

			ViewHolder holder = checkCurrentHolder(id);
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}
			try {
				//进度条变化
				holder.updateNotDownloaded(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish(final int id, final String path) {
			super.onFinish(id, path);

			// A full refresh is always sent, whether or not a holder matches, and the matching
			// holder is also updated right away. The "VIDEO_DOWNLOAD_FINISH" broadcast lets other
			// receivers refresh their lists.
			mainHandler.sendEmptyMessage(0);

			ViewHolder holder = checkCurrentHolder(id);
			if(holder != null){
				holder.updateDownloaded();
			}

			//发送广播，更新相应的列表

			context.sendBroadcast(new Intent("VIDEO_DOWNLOAD_FINISH"));
		}

		@Override
		public void onWait(int id) {
			super.onWait(id);
			ViewHolder holder = checkCurrentHolder(id);
			// This callback refreshes the list through the main handler.
			if (holder == null) {
				mainHandler.sendEmptyMessage(0);
				return;
			}
			try {
				// onWait receives no progress, so the bar takes the manager's stored progress for
				// the task.
				holder.updateWait(DownloaderManager.getInstance().getProgress(id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};




	/**
	 * Builds the display name. Example: "Lesson1_ISBN123.vks" is cut at "_ISBN" to "Lesson1";
	 * otherwise ".vks", ".MSKT" and ".JXW" are removed before getSimpleFileName.
	 */
	private void setData(ViewHolder v, FileDownloaderModel model) {
		String fileName = model.getFileName();
		if (fileName.contains("_ISBN")) {
			fileName = fileName.substring(0, model.getFileName().indexOf("_ISBN"));
		}
		if(fileName.contains(".vks")){
			fileName = fileName.replace(".vks", "");
		}

		fileName = fileName.replace(".MSKT", "");
		fileName = fileName.replace(".JXW", "");

		v.childTitle.setText(ImageVideoUtil.getSimpleFileName(fileName));

		context.getResources();
		// The shown size is the manager's total times a factor: 1.0 for names ending in "zip" and
		// 1.5 for any other name. A 2,000,000-byte video is formatted as 3,000,000. A zero total
		// leaves the size text untouched.
		float rateZip = 1.0F;
		float rateVideo = 1.5F;
		float rate = 1;
		if ((model.getFileName()).endsWith("zip")) {
			rate = rateZip;
		} else {
			rate = rateVideo;
		}
		long modeSize = DownloaderManager.getInstance().getTotal(model.getId());

		String formatSize = DiskUtils.forFromatSize(modeSize * rate);
		Log.d("dz","modeSize = "+modeSize);
		if (modeSize != 0){
			v.fileSize.setText(formatSize);
		}

		boolean downloaded = false;

		// State is applied only once the manager is ready. The checks run in the order finished,
		// downloading, waiting, then anything else as paused.
		if (DownloaderManager.getInstance().isReady()) {
			//下载完成
			if(DownloaderManager.getInstance().isFinish(model.getId())){
				downloaded = true;
			}
			if (downloaded) {
				v.updateDownloaded();
			} else {

				if(DownloaderManager.getInstance().isDownloading(model.getId())){
					//进度条变化
					long speed = 0;

					speed = DownloaderManager.getInstance().getSpeed(model.getId());

					int progress = DownloaderManager.getInstance().getProgress(model.getId());

					v.updateDownloading(progress,speed);

				}else if(DownloaderManager.getInstance().isWaiting(model.getId())){
					//队列中
					v.updateWait(DownloaderManager.getInstance().getProgress(model.getId()));
				}else {
					int progress = DownloaderManager.getInstance().getProgress(model.getId());

					v.updateNotDownloaded(progress);
				}

			}
		}
	}

	/**
	 * 1024 cubed is 1,073,741,824, which still fits in an int.
	 */
	static final int GB = 1024 * 1024 * 1024;// 定义GB的计算常量
	static final int MB = 1024 * 1024;// 定义MB的计算常量
	static final int KB = 1024;// 定义KB的计算常量

	/**
	 * Uses integer division, so 1,572,864 becomes "1MB/S"; values below 1024 get the bare "B"
	 * suffix.
	 */
	String generateFileSize(long size) {

		if (size < KB) {
			return size + "B";
		} else if (size < MB) {
			return (long) (size / KB) + "KB/S";
		} else if (size < GB) {
			return (long) (size / MB) + "MB/S";
		} else {
			return (long) (size / GB) + "GB/S";
		}
	}



	public void setOnClickListener(OnClickListener onClickListener) {
		OnClickListener = onClickListener;
	}

	/**
	 * A non-static inner class, so it can call the adapter's notifyDataSetChanged and
	 * OnClickListener.
	 */
	class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {

		private String msg = null;
		private TextView msgView = null;
		private Button mSure = null, mCancel = null;
		private FileDownloaderModel task = null;
		/**
		 * Set to true by the cancel listener and reset in show; onClick calls cancel only while it
		 * is false.
		 */
		private boolean flag = false;

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public AlertDialogMesDelFile(Context context, boolean cancelable,
									 final String msg) {

			super(context);
			this.msg = msg;
			setCanceledOnTouchOutside(cancelable);
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					flag = true;
				}
			});
		}

		@Override
		public void show() {
			flag = false;
			super.show();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			// onCreate runs on the first show, so msgView takes whatever msg holds at that moment.
			setContentView(R.layout.login_msg);
			msgView = (TextView) findViewById(R.id.dialog_Msg);
			msgView.setText(msg);
			mSure = (Button) findViewById(R.id.msg_sure);
			mCancel = (Button) findViewById(R.id.msg_cancel);
			mCancel.setOnClickListener(this);
			mSure.setOnClickListener(this);
		}

		public FileDownloaderModel getTask() {
			return task;
		}

		public void setTask(FileDownloaderModel task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.msg_cancel:
					if (!flag)
						this.cancel();
					break;
				case R.id.msg_sure:
					// Deletes the task through deleteTask with true, then refreshes the rows. The
					// outer listener is notified even when no task is set.
					if (task != null) {
						DownloaderManager.getInstance().deleteTask(task.getId(),true);
						notifyDataSetChanged();
					}
					if (OnClickListener != null)
						OnClickListener.onClick();
					if (!flag)
						this.cancel();
					break;
				default:
					break;
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Enter deletes the task like the sure button and notifies the outer listener too.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {

				if (task != null) {
					DownloaderManager.getInstance().deleteTask(task.getId(),true);

					notifyDataSetChanged();
				}
				if (OnClickListener != null) {
					OnClickListener.onClick();
				}

				// Unlike the button path, Enter cancels without checking flag and consumes the
				// key.
				this.cancel();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

	}

}
