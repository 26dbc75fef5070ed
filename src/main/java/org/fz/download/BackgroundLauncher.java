package org.fz.download;

import android.content.Context;

/**
 * Runs a FetchThread with the given text and group id.
 */
public class BackgroundLauncher
{
  Context context;

  public BackgroundLauncher(Context paramContext)
  {
    this.context = paramContext;
  }

  public void startBackground(String paramString, int paramInt)
  {
    new FetchThread(this, paramString, paramInt).start();
  }
}
