/*
 * Builds and runs the detail screen for one AppEntry. The constructor queues downloads for the
 * entry's main file (tag -1) and for each ';'-separated image URL (tags 0, 1, ...). All of them
 * report to one DownloadListener that posts to this view's handler. It then builds a MessageView
 * from the entry's fields, computes the entry's status from the installed packages and registers
 * itself in ListenerRegistry. Later addItem, removeItem and updateItem calls for the same task and
 * group set the state to 1, 2 or 4 and post a refresh; showContent puts the view into the
 * activity.
 */
package org.fz.download;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import org.fz.ui.download.DownloadTask;

public class DownloadView
  implements ItemCallback
{
  Activity activity;
  View.OnClickListener clickListener;
  MessageView contentView;
  /**
   * This is the caller's own AppEntry, not a copy, so state written here is seen by anyone else
   * holding it.
   */
  AppEntry task;
  /**
   * Number of image URLs; it stays 0 when urlList splits to null.
   */
  int taskCount = 0;
  private Handler handler;
  boolean autoStart;
  private DownloadListener downloadListener;

  public DownloadView(Activity activity, AppEntry entry, boolean autoStart) {
    // The handler and listener are created before any download starts, because startDownload may
    // call the listener's onStateChanged at once for a task that already exists.
    this.handler = new DetailImageLoadHandler(this);
    this.clickListener = new ActionClickListener(this);
    this.activity = activity;
    this.task = entry;
    this.autoStart = autoStart;
    this.downloadListener = new DownloadListener(activity, entry, this.handler);
    // The local name is the text after the last '/' plus ".dat": a URL ending in /files/app.apk
    // gives app.apk.dat. A URL with no '/' uses the whole string, since -1 + 1 is 0.
    String fileName = entry.url.substring(1 + entry.url.lastIndexOf("/")) + ".dat";
    File file = AppHelper.getStorageFile(activity, fileName, entry.taskId, entry.groupId);
    DownloadTask mainDownload = new DownloadTask(entry.url, file, 0);
    mainDownload.setTag(Integer.valueOf(-1));
    DownloadUtils.startDownload(activity, mainDownload, this.downloadListener);
    String[] urls = AppHelper.splitString(entry.urlList, ";");
    if (urls != null)
      this.taskCount = urls.length;
    setupView();
    // The loop exits only through the return once every image is queued; with no image URLs it
    // goes straight there.
    for (int i = 0; ; i++) {
      if (i >= this.taskCount) {
        // Status is computed only after all downloads are queued and the view exists, and is
        // followed by a posted refresh.
        this.task.state = AppHelper.getTaskStatus(this.activity, this.task, AppHelper.getInstalledPackageNames(this.activity));
        refresh();
        ListenerRegistry.add(this);
        return;
      }
      String imageName = urls[i].substring(1 + urls[i].lastIndexOf("/")) + ".dat";
      File imageFile = AppHelper.getStorageFile(activity, imageName, entry.taskId, entry.groupId);
      DownloadTask imageDownload = new DownloadTask(urls[i], imageFile, 0);
      imageDownload.setTag(Integer.valueOf(i));
      DownloadUtils.startDownload(this.activity, imageDownload, this.downloadListener);
    }
  }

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
    // Shown in KiB as a float: 1536 bytes gives 1.5.
    this.contentView.setSize((float) this.task.fileSize / 1024);
    this.contentView.onPrimaryAction(this.task.buttonText);
    this.contentView.onSecondaryAction(this.task.hintText);
  }
  @Override
  public void addItem(AppEntry entry) {
    // A callback applies only when both taskId and groupId match this view's entry.
    if ((entry.taskId == this.task.taskId) && (entry.groupId == this.task.groupId)) {
      this.task.state = 1;
      refresh();
    }
  }

  public boolean handleKeyDown(int keyCode, KeyEvent event)
  {
    // Returns whatever the content view reports for the key.
    return this.contentView.onKeyDown(keyCode, event);
  }

  protected void showContent() {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.activity.setContentView(this.contentView, params);
  }

  @Override
  public int getItemCount()
  {
    return 4;
  }

  @Override
  public void removeItem(AppEntry entry)
  {
    if ((entry.taskId == this.task.taskId) && (entry.groupId == this.task.groupId)) {
      this.task.state = 2;
      refresh();
    }
  }

  @Override
  public void updateItem(AppEntry entry)
  {
    if ((entry.taskId == this.task.taskId) && (entry.groupId == this.task.groupId)) {
      this.task.state = 4;
      refresh();
    }
  }
}
