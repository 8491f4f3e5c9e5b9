/*
 * Keeps one shared list of update tasks, such as downloads and extractions, runs them one after
 * another, and turns their progress into one 0–100 figure and a byte count for the update dialog.
 * A caller passes the tasks and an outside Handler to init, and reComputeSize splits the 100
 * points among the tasks. reComputeSize also marks that confirmation is needed when any
 * DownloadTask is present. Message 10000037 on mHandler shows the confirmation once every download
 * knows its size, and confirming calls start, which runs the first task and a one-second timer.
 * Each finished task calls completedCallBack, which starts the next task, and results go back to
 * the outside Handler as message codes.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alterio.util.Strings;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ResourceLoader {

	/**
	 * Created by the first getInstance call, which builds the shared retry dialog from
	 * AutoUpdate.activity, so that activity must already be set.
	 */
	private static ResourceLoader instance;

	private Vector<Task> allTask;
	private Handler externalHandler;
	/**
	 * True while a DownloadTask waits for the user's consent; public start does nothing until it
	 * is false.
	 */
	private boolean needConfirm = false;
	private long totalBytes;
	private long curDownSize;
	private AlertDialog alertDialog;
	private Timer timer;
	/**
	 * Holds only the last percent reported, so a value that comes back after a different one was
	 * reported is sent again.
	 */
	private int lastReportedProcess = 0;

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
			instance.alertDialog = new AlertDialog(
					AutoUpdate.activity);
			instance.alertDialog.initDialog();
			instance.alertDialog
					.setTitle(AutoUpdate.activity
							.getResources()
							.getString(
									ResourceUtil.getStringId(AutoUpdate.activity, "l5_app_name")));
		}
		return instance;
	}

	public void init() {
		setCurrentProcess(0);
		allTask = new Vector<Task>();
	}

	/**
	 * When allTask is null, init() puts in an empty Vector and zeroes progress, so the loops
	 * elsewhere never meet null.
	 */
	public void init(Vector<Task> allTask, Handler externalHandler) {
		this.allTask = allTask;
		this.externalHandler = externalHandler;
		if (this.allTask == null) {
			init();
		}
		reComputeSize();
	}
	
	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	public void addTask(Task task) {
		if (task != null) {
			// One past the highest id, so an id freed by removeTask is not handed out twice.
			task.taskId = 0;
			for (Task t : allTask) {
				task.taskId = Math.max(task.taskId, t.taskId + 1);
			}
			allTask.add(task);
			reComputeSize();
		}
	}

	/**
	 * 重新计算下载或解压任务，根据总任务重新计算每一项任务的总进度
	 */
	private void reComputeSize() {
		if (allTask != null && allTask.size() != 0) {
			// Integer split: with 3 tasks each gets 33 and the last gets 100 - 2*33 = 34, so the
			// shares always add up to 100. An empty list skips all of this and keeps the old
			// totals.
			int processAvg = 100 / allTask.size();

			totalBytes = 0;
			curDownSize = 0;
			// Rebuilt on every call: any DownloadTask in the list turns it back on, even after
			// setNeedConfirm(false).
			needConfirm = false;
			for (int i = 0; i < allTask.size(); i++) {
				Task t = allTask.get(i);
				if (i == allTask.size() - 1) {
					t.setTotalProcess(100 - (allTask.size() - 1) * processAvg);
				} else {
					t.setTotalProcess(processAvg);
				}
				if (t instanceof DownloadTask) {
					DownloadTask downTask = (DownloadTask) t;
					needConfirm = true;
					downTask.computeTotalSize();
					downTask.computeDownloadedSize();
				}
			}

		}
	}
	
	/**
	 * 获取当前已经下载的总字节数
	 */
	private long getCurDownSize() {
		// Counts from 0 on each call, so a refresh after the confirmation adds nothing twice.
		curDownSize = 0;
		for (Task t : allTask) {
			if (t instanceof DownloadTask) {
				DownloadTask downTask = (DownloadTask) t;
				curDownSize += downTask.getDownloadedBytes();
			}
		}
		return curDownSize;
	}

	/**
	 * 提示用户确认更新
	 */
	public void confirmUpdate() {
		final AlertDialog ab = new AlertDialog(
				AutoUpdate.activity);
		ab.initDialog();
		ab.setMessage(AutoUpdate.activity.getResources().getString(
				ResourceUtil.getStringId(AutoUpdate.activity, "l5_new_res_why"),
				Strings.getUnitFileSize(totalBytes - getCurDownSize())));

		Button yes = ab.getButtonYes();
		yes.setText(AutoUpdate.activity.getResources().getString(
				ResourceUtil.getStringId(AutoUpdate.activity, "l5_confirm")));
		// By this point needConfirm is already false, because case 10000037 clears it before it
		// opens this dialog, so start really runs.
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ab.myDialogCancel();
				start();
				AutoUpdate.dialog.showProcess();
			}
		});
		Button no = ab.getButtonNo();
		no.setText(AutoUpdate.activity.getResources().getString(
				ResourceUtil.getStringId(AutoUpdate.activity, "l5_cancel")));
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ab.myDialogCancel();
				// Declining ends the whole process; it does not skip the update.
				System.exit(0);
			}
		});
		ab.myDialogShow();
	}

	public void removeTask(int taskId) {
		Task rTask = null;
		for (Task t : allTask) {
			if (t.taskId == taskId) {
				rTask = t;
				break;
			}
		}
		if (rTask != null) {
			allTask.remove(rTask);
		}
		reComputeSize();
	}

	private volatile int currentProcess;

	public synchronized void update() {
		// Each task's getCurrenttotalProcess is already scaled to its share: the first of three
		// 33-point tasks at half done adds 16. This only works if currentProcess is 0 on entry,
		// which the resets here and in case 10000038 ensure.
		for (Task t : allTask) {
			setCurrentProcess(getCurrentProcess() + t.getCurrenttotalProcess());
		}
		
		// Reports an analytics event at 1% and each 10% step, once per value; lastReportedProcess
		// keeps the same percent from being sent twice.
		if ((currentProcess % 10 == 0 || currentProcess == 1) && currentProcess != 0 && 
				currentProcess <= 100 && currentProcess != lastReportedProcess){
			lastReportedProcess = currentProcess;
			Log.d("Unity", "====Event : xzjd= " + currentProcess);
			AutoUpdate.eventCount("xzjd_" + currentProcess);
			Map<String,String> map = new HashMap<String,String>();
			map.put("xzjd_" + currentProcess,"下载进度_" + currentProcess);
			TalkingDataGA.onEvent("xzjd_" + currentProcess, map);
		}
		AutoUpdate.dialog.setProgress(currentProcess);
		// 清除掉，防止重复添加
		setCurrentProcess(0);
	}

	public void completedCallBack(Task t) {
		int completedCount = 0;
		// Walks the list in order. Completed tasks are counted and started ones are skipped, and
		// only the first task that is neither is looked at before the loop stops, so tasks run one
		// at a time. completedCount can equal the size only when no break happens, that is, when
		// every task is completed.
		for (Task task : allTask) {
			if (task.started || task.completed) {
				if (task.completed)
					completedCount++;
			} else {
				// The task about to start waits for its own dependency; one whose id is gone
				// (getTask gives null) no longer holds it back.
				if (task.needTaskId >= 0) {
					Task needTask = getTask(task.needTaskId);
					if (needTask == null || needTask.completed) {
						start(task);
					}
				} else {
					start(task);
				}
				// Breaks even when the dependency is unfinished, which leaves that task for a
				// later call.
				break;
			}
		}
		if (completedCount == allTask.size()) {
			externalHandler.sendEmptyMessage(10000015);
		}
		
		
	}

	private void start(Task t) {
		if (!t.started && !t.completed) {
			t.started = true;
			t.start();
		}
		// Posted even for a task that is already running, so the dialog shows this task's tipText.
		Message msg = new Message();
		msg.what = 10000033;
		msg.obj = t;
		mHandler.sendMessage(msg);
	}

	public void start() {
		if (!needConfirm) {
			Log.d("Unity", "====Event : GXKS");
			AutoUpdate.eventCount("gxks");
			Map<String,String> map = new HashMap<String,String>();
			map.put("gxks","更新开始");
			TalkingDataGA.onEvent("gxks", map);
			// Only the first task starts here; the others follow through completedCallBack.
			for (Task t : allTask) {
				start(t);
				break;
			}
			// 10000039 starts the byte-count timer, and update() then shows the starting percent.
			mHandler.sendEmptyMessage(10000039);
			update();
		}
	}

	public void retry(Task t) {
		Message msg = new Message();
		msg.what = 10000033;
		msg.obj = t;
		mHandler.sendMessage(msg);
		// The tip is posted before t.retry(), so the dialog names the task being retried.
		t.retry();
	}
	
	public void stop() {
		for (Task t : allTask) {
			t.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
	
	void stopedCallBack(Task t) {
		int stopCount = 0;
		for (Task task : allTask) {
			if (task.stoped || task.completed) {
				stopCount++;
			
				Log.d("Unity", "stopedCallBack stopCount2:" + task.stoped);
			}
		}
		// Only when every task is stopped or completed does the outside Handler get 10000035. The
		// list is then emptied, so tasks must be added again before another run.
		if (stopCount == allTask.size()) {
			externalHandler.sendEmptyMessage(10000035);
			allTask.clear();
		}
	}

	private Task getTask(int taskId) {
		for (Task t : allTask) {
			if (t.taskId == taskId)
				return t;
		}
		return null;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean res = false;
		// Any exception from the system service is printed and counts as no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					res = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void networkMessageBox(final Task t) {
		// The retry prompt appears only without a connection; with a connection this message does
		// nothing.
		if (!isNetworkAvailable(AutoUpdate.activity)) {
			this.DDLRetryMessageBox(t);
		}
	}

	/**
	 * 是否重新下载
	 */
	private void DDLRetryMessageBox(final Task t) {
		// All retry prompts share one dialog, so a prompt that arrives while it is showing is
		// dropped; several failing tasks give one prompt, for the first of them.
		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.setMessage(t.errorText);
			Button yes = alertDialog.getButtonYes();
			yes.setText(AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity, "l5_retry")));
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.myDialogCancel();
					retry(t);
				}
			});
			
			Button no = alertDialog.getButtonNo();
			no.setText(AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity, "l5_cancel")));
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.myDialogCancel();
					System.exit(0);
				}
			});
			
			alertDialog.myDialogShow();
		}
	}
	
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * singleton. The Timer thread posts here and does not touch the dialog itself.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000033: {// 开始任务
				Task t = (Task) msg.obj;
				AutoUpdate.dialog.setTipMessage(t.tipText);
				break;
			}
			case 10000013:// 结束解压，开始安装
				AutoUpdate.needInstallApk = true;
				break;
			case 10000039:
				if (timer != null) {
					timer.cancel();
				}
				// Any earlier timer is cancelled first, so only one posts 10000038, starting one
				// second after this message and once a second after that.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(10000038);
					}
				}, 1000, 1000);
				break;
			case 10000038:// 更新下载大小
				getCurDownSize();
				AutoUpdate.dialog.setDownUpdate(curDownSize, totalBytes);
				curDownSize = 0;
				setCurrentProcess(0);
				break;
			case 10000037:// 计算总共要下载的大小
				int computeTotalDownTaskCount = 0;
				int downTaskCount = 0;
				totalBytes = 0;
				for (Task t : allTask) {
					if (t instanceof DownloadTask) {
						DownloadTask downTask = (DownloadTask) t;
						// A size of 0 or less means that download does not know its size yet. For
						// example, once two downloads report 3 MB and 5 MB, totalBytes is 8 MB and
						// the dialog opens. Clearing needConfirm first means repeated 10000037
						// messages show the dialog only once.
						if (downTask.getTotalBytes() > 0) {
							computeTotalDownTaskCount += 1;
							totalBytes += downTask.getTotalBytes();
						}
						downTaskCount += 1;
					}
				}
				if (downTaskCount == computeTotalDownTaskCount && needConfirm) {
					needConfirm = false;
					confirmUpdate();
				}
				break;
			case 10000022:
				AutoUpdate.dialog.setTipMessage(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, 
									"l5_checking_file")));
				break;
			case 10000021:
				DDLRetryMessageBox((Task) msg.obj);
				break;
			case 10000017:
				// Marks a download failure: it logs an analytics event, then opens the same retry
				// prompt as 10000021.
				AutoUpdate.eventCount("sbxz");
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("sbxz","下载失败");
				TalkingDataGA.onEvent("sbxz", map);
				DDLRetryMessageBox((Task) msg.obj);
				break;
			case 10000023:
				networkMessageBox((Task) msg.obj);
				break;
			case 10000024:
				update();
				break;
			case 10000036:
				// Passed on unchanged to the outside Handler.
				externalHandler.sendEmptyMessage(10000036);
				break;
			default:
				break;
			}
		}
	};

	public synchronized int getCurrentProcess() {
		return currentProcess;
	}

	public synchronized void setCurrentProcess(int currentProcess) {
		this.currentProcess = currentProcess;
	}
}
