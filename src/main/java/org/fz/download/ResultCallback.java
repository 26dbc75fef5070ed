package org.fz.download;

/**
 * Single-method callback that passes an untyped result.
 */
public abstract interface ResultCallback
{
  public abstract void onResult(Object paramObject);
}
