/*
 * Starts one DownloadThread per task and keeps the task's listener in a map until that thread
 * calls finish.
 */
package com.galtenor.lebian.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理：每个任务一个下载线程，结束时把任务交还给启动者
 */
public class DownloadManager {

	/** 任务结束（完成、失败或停止）时在下载线程中回调 */
	public interface Listener {
		void onFinish(DownloadTask task);
	}

	private final Context context;
	private final Map<DownloadTask, Listener> listeners = new HashMap<>();

	public DownloadManager(Context context) {
		this.context = context;
	}

	public synchronized void start(DownloadTask task, Listener listener) {
		listeners.put(task, listener);
		new DownloadThread(this, task, context).start();
	}

	/** 由下载线程在结束时调用 */
	void finish(DownloadTask task) {
		Listener listener;
		synchronized (this) {
			// Removing under the lock and calling outside it means a repeated finish for the same
			// task finds no listener and calls nobody.
			listener = listeners.remove(task);
		}
		if(listener != null)
			listener.onFinish(task);
	}
}
