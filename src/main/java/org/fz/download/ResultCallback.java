/*
 * Callback that receives an untyped result; implementers must cast it themselves.
 */
package org.fz.download;

public interface ResultCallback
{
  public void onResult(Object result);
}
