/*
 * Runs MR.checkAndDownload with the receiver's stored context whenever any message arrives.
 */
package org.mu.ads;

import android.os.Handler;
import android.os.Message;

class ConnectivityHandler extends Handler {
	final MR  receiver;
	ConnectivityHandler(MR  r){
		receiver=r;
	}
	@Override
	public void handleMessage(Message msg) {
		receiver.checkAndDownload(receiver.context);
	}

}
