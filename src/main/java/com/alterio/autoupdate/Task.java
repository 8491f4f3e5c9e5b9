package com.alterio.autoupdate;

import android.os.Handler;

/**
 * One step of an update run by ResourceLoader: its events go on to the loader, and its
 * progress (0..100) is weighted by its share of the whole (totalProcess).
 */
public abstract class Task {
	public int taskId;
	/** Id of the task that must be completed first, or -1. */
	public int needTaskId = -1;
	public int taskType;
	public String tipText;
	public String errorText;
	public boolean started;
	public boolean completed;
	public boolean stoped;
	public Handler mHandler;

	private int currentProcess;
	private int currenttotalProcess;
	private int totalProcess;

	public Task(int taskId) {
		this.taskId = taskId;
		// The handler is captured once here; errorCallBack always posts to it.
		this.mHandler = ResourceLoader.getInstance().mHandler;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		stoped = true;
		ResourceLoader.getInstance().stopedCallBack(this);
	}

	/**
	 * Only completed and stoped are cleared; started stays set.
	 */
	public void retry() {
		completed = false;
		stoped = false;
	}

	public abstract void doing();

	public abstract void update();

	/**
	 * completed is set before the loader is told, so the loader sees the task done.
	 */
	public void completedCallBack() {
		completed = true;
		ResourceLoader.getInstance().completedCallBack(this);
	}

	/**
	 * Posts the error code with this task to the loader's handler, which shows the error.
	 */
	public void errorCallBack(int code) {
		// The code becomes the message's what and the task its obj, so an error raised on a loader
		// thread, e.g. 10000017, is handled on the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(code, this));
	}

	public int getCurrentProcess() {
		return currentProcess;
	}

	public void setCurrentProcess(int currentProcess) {
		this.currentProcess = currentProcess;
	}

	public int getCurrenttotalProcess() {
		return currenttotalProcess;
	}

	public void setCurrenttotalProcess(int currenttotalProcess) {
		this.currenttotalProcess = currenttotalProcess;
	}

	public int getTotalProcess() {
		return totalProcess;
	}

	public void setTotalProcess(int totalProcess) {
		this.totalProcess = totalProcess;
	}
}
