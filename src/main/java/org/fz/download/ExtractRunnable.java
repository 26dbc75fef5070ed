/*
 * Makes sure a named resource folder exists under external storage. When the folder is missing, is
 * not a directory, or DownloadManager reports missing chunks, it downloads a .tar.gz archive and
 * unpacks it into the folder.
 */
package org.fz.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

class ExtractRunnable implements Runnable
{
  final DownloadManager owner;
  final Context context;
  final String url;
  final String dirName;

  ExtractRunnable(DownloadManager owner, String url, String dirName, Context context)
  {
    this.owner = owner;
    this.url = url;
    this.dirName = dirName;
    this.context = context;
  }

  @Override
  public void run()
  {
    String storageDir = Environment.getExternalStorageDirectory() + Constants.STORAGE_DIR;
    File dir = new File(storageDir + this.dirName);
    if ((!dir.exists()) || (!dir.isDirectory()) || (!this.owner.hasAllChunks(storageDir + this.dirName)))
    {
      // The size of the partial .tmp file is the byte offset the download resumes from.
      long offset = DownloadManager.getFileSize(storageDir + this.dirName + ".tar.gz.tmp");
      File archive = DownloadManager.getDownloadFile(this.context, storageDir, this.dirName + ".tar.gz");
      // The folder is created and the archive unpacked only when the range download reports
      // success; after a failure nothing is extracted.
      if (DownloadManager.getInstance().downloadRange(this.url, offset, archive))
      {
        if (!dir.exists())
        {
          dir.mkdirs();
        }
        DownloadManager.unzip(storageDir + this.dirName + ".tar.gz", storageDir + this.dirName);
      }
    }
  }
}
