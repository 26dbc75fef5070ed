package org.fz.download;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.fz.download.util.BitmapLoader;

/**
 * Sets a finished icon download on the list row whose view tag equals the message's "tag".
 */
public class RowIconLoadHandler extends Handler
{
  private DownloadItemView target;
  final AppListAdapter host;

  public RowIconLoadHandler(AppListAdapter paramAppListAdapter, DownloadItemView paramDownloadItemView)
  {
    this.host = paramAppListAdapter;
    this.target = paramDownloadItemView;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    Bundle localBundle = paramMessage.getData();
    int i = localBundle.getInt("tag");
    try
    {
      // The row is looked up again when the message arrives, because the original row may have
      // been recycled or scrolled away. In that case it is null and nothing is set.
      DownloadItemView localDownloadItemView = (DownloadItemView)this.host.listView.findViewWithTag(Integer.valueOf(i));
      String str = localBundle.getString("filePath");
      File localFile = new File(str);
      // Nothing happens if the file is missing or cannot be decoded. Any exception, including a
      // missing "filePath", is swallowed.
      if (localFile.exists())
      {
        Drawable localDrawable = BitmapLoader.loadDrawable(this.host.context, localFile.getAbsolutePath());
        if ((localDrawable != null) && (localDownloadItemView != null))
          localDownloadItemView.setIcon(localDrawable);
      }
    }
    catch (Exception localException)
    {
    }
  }
}
