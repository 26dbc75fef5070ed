package org.fz.download;

/**
 * Single-method callback that passes an untyped result.
 */
public abstract interface ResultCallback2
{
  public abstract void onResult(Object paramObject);
}
