package org.fz.download;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import org.fz.ui.download.DownloadTask;

/**
 * Shows one task's detail view and starts the downloads of its main file and its list of extra
 * files. Registers itself so that later install, remove and update events for the same task change
 * its state.
 */
public class DownloadView
  implements ItemCallback
{
  Activity activity;
  View.OnClickListener clickListener;
  MessageView contentView;
  AppEntry task;
  int taskCount = 0;
  private Handler handler;
  boolean autoStart;
  private DownloadListener downloadListener;

  public DownloadView(Activity paramActivity, AppEntry paramDownloadTask2, boolean paramBoolean) {
    // The handler and click listener are created before anything else because the download
    // listener and the view both take them.
    this.handler = new DetailImageLoadHandler(this);
    this.clickListener = new ActionClickListener(this);
    this.activity = paramActivity;
    this.task = paramDownloadTask2;
    this.autoStart = paramBoolean;
    this.downloadListener = new DownloadListener(paramActivity, paramDownloadTask2, this.handler);
    String str1 = paramDownloadTask2.url.substring(1 + paramDownloadTask2.url.lastIndexOf("/")) + ".dat";
    File localFile = AppHelper.getStorageFile(paramActivity, str1, paramDownloadTask2.taskId, paramDownloadTask2.groupId);
    DownloadTask localDownloadTask1 = new DownloadTask(paramDownloadTask2.url, localFile, 0);
    // Tag -1 marks the main file. The files from urlList are tagged with their index from 0 up, so
    // the listener can tell them apart.
    localDownloadTask1.setTag(Integer.valueOf(-1));
    DownloadUtils.startDownload(paramActivity, localDownloadTask1, this.downloadListener);
    // urlList is split on ";". A null split leaves taskCount at 0, so only the main file is
    // fetched.
    String[] arrayOfString = AppHelper.splitString(paramDownloadTask2.urlList, ";");
    if (arrayOfString != null)
      this.taskCount = arrayOfString.length;
    // The view must exist before the loop finishes, because refresh() posts work that uses
    // contentView.
    setupView();
    for (int i = 0; ; i++) {
      // Once every extra file has been started, the install state is worked out from the installed
      // packages. The view is then refreshed and registered for later events.
      if (i >= this.taskCount) {
        this.task.state = AppHelper.getTaskStatus(this.activity, this.task, AppHelper.getInstalledPackageNames(this.activity));
        refresh();
        ListenerRegistry.add(this);
        return;
      }
      String str2 = arrayOfString[i].substring(1 + arrayOfString[i].lastIndexOf("/")) + ".dat";
      File localFile2 = AppHelper.getStorageFile(paramActivity, str2, paramDownloadTask2.taskId, paramDownloadTask2.groupId);
      DownloadTask localDownloadTask2 = new DownloadTask(arrayOfString[i], localFile2, 0);
      localDownloadTask2.setTag(Integer.valueOf(i));
      DownloadUtils.startDownload(this.activity, localDownloadTask2, this.downloadListener);
    }
  }

  /**
   * Posts the redraw to the handler, so callers on any thread update the view on the handler's
   * thread.
   */
  private void refresh()
  {
    this.handler.post(new RefreshRunnable(this));
  }
  private void setupView()
  {
    this.contentView = new MessageView(this.activity, this.task.style);
    this.contentView.setImageCount(this.taskCount);
    this.contentView.setDescription(this.task.name);
    this.contentView.setTitle(this.task.title);
    this.contentView.setSummary(this.task.summary);
    this.contentView.setSubtitle(this.task.remark);
    this.contentView.setActionClickListener(this.clickListener);
    this.contentView.setExtra(this.task.hint);
    this.contentView.setDate(this.task.coverUrl);
    this.contentView.setSize((float) this.task.fileSize / 1024);
    this.contentView.onPrimaryAction(this.task.buttonText);
    this.contentView.onSecondaryAction(this.task.hintText);
  }
  /**
   * Both taskId and groupId must match. Events for other tasks are ignored.
   */
  @Override
  public void addItem(AppEntry paramDownloadTask2) {
    if ((paramDownloadTask2.taskId == this.task.taskId) && (paramDownloadTask2.groupId == this.task.groupId)) {
      this.task.state = 1;
      refresh();
    }
  }

  public boolean handleKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    return this.contentView.onKeyDown(paramInt, paramKeyEvent);
  }

  protected void showContent() {
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
    this.activity.setContentView(this.contentView, localLayoutParams);
  }

  @Override
  public int getItemCount()
  {
    // Always 4, whatever the task holds.
    return 4;
  }

  @Override
  public void removeItem(AppEntry paramDownloadTask2)
  {
    if ((paramDownloadTask2.taskId == this.task.taskId) && (paramDownloadTask2.groupId == this.task.groupId)) {
      this.task.state = 2;
      refresh();
    }
  }

  @Override
  public void updateItem(AppEntry paramDownloadTask2)
  {
    if ((paramDownloadTask2.taskId == this.task.taskId) && (paramDownloadTask2.groupId == this.task.groupId)) {
      this.task.state = 4;
      refresh();
    }
  }
}
