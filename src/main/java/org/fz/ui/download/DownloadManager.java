/*
 * A process-wide singleton that keeps the in-memory list of DownloadTasks, mirrors each one into
 * DownloadDao and hands its request to a RequestQueue. Creating it through getOrCreate loads the
 * saved records. Records in state 4, records with a blank URL and records older than thirty days
 * are deleted; those in states 1 to 3 are kept and marked 5. DownloadTask constructors read the
 * manager through getInstance, so getOrCreate must have run before any task is built. The methods
 * that change the list or its records lock on the list itself.
 */
package org.fz.ui.download;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.fz.ui.net.RequestQueue;
import org.fz.ui.util.Logger;

public class DownloadManager {
	private static DownloadManager instance;
	private RequestQueue queue;
	private LinkedList tasks;
	private boolean completeEnabled;
	private boolean failureEnabled;
	private DownloadDao dao;
	Context appContext;

	private DownloadManager(Context context) {
		Logger.log("DownloadManager实例化");
		long currentTime = System.currentTimeMillis();
		// Assigned before records are loaded, so the DownloadTask(context, info) calls below find
		// this manager through getInstance.
		instance = this;
		this.appContext = context;
		queue = new RequestQueue();
		tasks = new LinkedList();
		dao = new DownloadDao(context);
		List list = dao.queryAll();

		// drop finished, blank and month-old records; interrupted ones become failed
		Iterator it = list.iterator();
		while (it.hasNext()) {
			DownloadInfo info = (DownloadInfo) it.next();
			DownloadTask task = new DownloadTask(context, info);

			final int state = task.getState();
			if (state == 4
					|| (task.getUrl() != null && "".equals(task.getUrl().trim()))) {
				deleteRecord(task);
				continue;
			}
			final long createTime = task.getCreateTime();
			// Thirty days is 2,592,000,000 ms, which exceeds the int range; the L keeps the
			// product in long arithmetic.
			if (currentTime - createTime > 30L * 24 * 60 * 60 * 1000) {
				deleteRecord(task);
				continue;
			}
			
			switch (state) {
			case 1:
			case 2:
			case 3:
				// States 1-3 cannot still be running after a restart, so they are marked 5 (and
				// stored so, as updateRecord only knows tasks already in the list).
				task.setState(5);
				dao.update(toInfo(task));
				break;
			}
			tasks.add(task);

		}
		Logger.log("task size == "+tasks.size());
		Iterator it2 = tasks.iterator();
		while(it2.hasNext()) {
			DownloadTask t = (DownloadTask) it2.next();
			Logger.log(t.toString());
		}
	}

	public static DownloadManager getInstance() {
		return DownloadManager.instance;
	}

	public static synchronized DownloadManager getOrCreate(Context context) {
		if (DownloadManager.instance == null) {
			// The application context lives as long as the process, unlike the caller's context,
			// so the singleton holds that one.
			Context appContext = context.getApplicationContext();
			instance = new DownloadManager(appContext);
		}
		return DownloadManager.instance;
	}

	private DownloadInfo toInfo(DownloadTask task) {
		DownloadInfo info = new DownloadInfo();
		info.url = task.getUrl();
		Logger.log("task.getfile -- "+task.getFile());
		// A null file is stored as an empty string, giving the url and file match in DownloadDao a
		// non-null value.
		info.file = task.getFile() == null ? "" : task.getFile().toString();
		info.state = task.getState();
		info.totalSize = task.getTotalSize();
		info.size = task.getDownloadedBytes();
		info.fileName = task.getFileName();
		info.networkInfo = task.getNetworkInfo();
		info.downloadMode = task.getDownloadMode();
		info.eTag = task.getETag();
		info.createTime = task.getCreateTime();
		return info;
	}

	/**
	 * contains relies on DownloadTask.equals, so any task with the same url and file counts, not
	 * just this instance.
	 */
	public boolean hasTask(DownloadTask task) {
		return tasks.contains(task);
	}

	/**
	 * Returns the listed instance equal to the argument, which may be a different object from the
	 * one passed in.
	 */
	public DownloadTask findTask(DownloadTask task) {
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask t = (DownloadTask) tasks.get(i);
				if (t.equals(task)) {
					return t;
				}
			}
		}
		return null;
	}

	public boolean isCompleteEnabled() {
		return this.completeEnabled;
	}

	/**
	 * Listed first, then recorded, then queued, all under the list lock.
	 */
	void addTask(DownloadTask task) {
		synchronized (tasks) {
			tasks.add(task);
			dao.insert(toInfo(task));
			queue.add(task.getRequest());
		}
	}

	public boolean isFailureEnabled() {
		return this.failureEnabled;
	}

	/**
	 * Returns the live list itself, not a copy, so callers see later changes.
	 */
	public List getTasks() {
		return this.tasks;
	}

	/**
	 * The record is deleted and the request closed only if the task was actually in the list.
	 */
	public void removeTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.remove(task)) {
				dao.delete(toInfo(task));
				task.getRequest().close();
			}
		}
	}
	
	/**
	 * Unlike removeTask, this works on tasks that are not in the list, such as the stale records
	 * in the constructor.
	 */
	public void deleteRecord(DownloadTask task) {
		synchronized (tasks) {
			dao.delete(toInfo(task));
		}
	}

	/**
	 * Tasks that are no longer listed are not requeued; the request's own reset runs before it
	 * goes back to the queue.
	 */
	void restartTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				task.getRequest().reset();
				queue.add(task.getRequest());
			}
		}
	}

	/**
	 * A task that is not listed is not written, so state changes before addTask or after
	 * removeTask leave the table untouched.
	 */
	public void updateRecord(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				dao.update(toInfo(task));
			}
		}
	}
}
