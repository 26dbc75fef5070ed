/*
 * Applies a downloaded icon file to a list row. Each message carries a row tag and a file path.
 * The handler finds the row in the adapter's list view by that tag when the message arrives, and
 * sets the icon if the file exists and decodes.
 */
package org.fz.download;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.fz.download.util.BitmapLoader;

public class RowIconLoadHandler extends Handler
{
  private DownloadItemView target;
  final AppListAdapter host;

  public RowIconLoadHandler(AppListAdapter adapter, DownloadItemView row)
  {
    this.host = adapter;
    this.target = row;
  }

  @Override
  public void handleMessage(Message msg)
  {
    Bundle data = msg.getData();
    int tag = data.getInt("tag");
    try
    {
      // The lookup happens at delivery time, so when no visible row holds the tag any more, the
      // row is null and the icon is dropped.
      DownloadItemView row = this.host.listView.findViewWithTag(Integer.valueOf(tag));
      String filePath = data.getString("filePath");
      File file = new File(filePath);
      if (file.exists())
      {
        Drawable icon = BitmapLoader.loadDrawable(this.host.context, file.getAbsolutePath());
        if ((icon != null) && (row != null))
          row.setIcon(icon);
      }
    }
    catch (Exception e)
    {
    }
  }
}
