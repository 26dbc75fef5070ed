package org.fz.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Fetches and unpacks a resource archive, unless the folder already exists with all its chunks.
 */
class ExtractRunnable implements Runnable
{
  final DownloadManager owner;
  final Context context;
  final String url;
  final String dirName;

  ExtractRunnable(DownloadManager paramDownloadManager, String paramString1, String paramString2, Context paramContext)
  {
    this.owner = paramDownloadManager;
    this.url = paramString1;
    this.dirName = paramString2;
    this.context = paramContext;
  }

  @Override
  public void run()
  {
    String str1 = Environment.getExternalStorageDirectory() + Constants.STORAGE_DIR;
    File localFile = new File(str1 + this.dirName);
    if ((!localFile.exists()) || (!localFile.isDirectory()) || (!this.owner.hasAllChunks(str1 + this.dirName)))
    {
      String str2 = this.url;
      // The size of the .tmp file is the offset the download resumes from. This avoids fetching
      // the part already received.
      long l = DownloadManager.getFileSize(str1 + this.dirName + ".tar.gz.tmp");
      File localFile1 = DownloadManager.getDownloadFile(this.context, str1, this.dirName + ".tar.gz");
      if (DownloadManager.getInstance().downloadRange(str2, l, localFile1))
      {
        if (!localFile.exists())
        {
          localFile.mkdirs();
        }
        // The archive is only unpacked after downloadRange reports success.
        DownloadManager.unzip(str1 + this.dirName + ".tar.gz", str1 + this.dirName);
      }
    }
  }
}
