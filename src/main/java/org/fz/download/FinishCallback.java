/*
 * Single callback called when some work completes; it passes no result.
 */
package org.fz.download;

public interface FinishCallback
{
  public void onFinished();
}
