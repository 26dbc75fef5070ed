package org.fz.download;

/**
 * Receives a parsed AdInfo response.
 */
public abstract interface ResponseListener
{
  public abstract void onResponse(AdInfo paramAdInfo);
}
