package org.fz.download;

/**
 * Callback with no arguments, invoked on completion.
 */
public abstract interface FinishCallback
{
  public abstract void onFinished();
}
