/*
 * Callback that receives one AdInfo through onResponse.
 */
package org.fz.download;

public interface ResponseListener
{
  public void onResponse(AdInfo info);
}
