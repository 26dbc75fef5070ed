/*
 * Keeps a Context and, on each startBackground call, starts a new FetchThread with the given text
 * and group id.
 */
package org.fz.download;

import android.content.Context;

public class BackgroundLauncher
{
  Context context;

  public BackgroundLauncher(Context context)
  {
    this.context = context;
  }

  public void startBackground(String text, int groupId)
  {
    new FetchThread(this, text, groupId).start();
  }
}
