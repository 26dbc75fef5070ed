/*
 * Turns every message, whatever its content, into a refreshDownloads call on the owning receiver
 * with that receiver's context.
 */
package org.fz.download;

import android.os.Handler;
import android.os.Message;

class ReceiverHandler extends Handler
{
  final MyKReceiver receiver;

  ReceiverHandler(MyKReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public void handleMessage(Message msg)
  {
    this.receiver.refreshDownloads(this.receiver.context);
  }
}
