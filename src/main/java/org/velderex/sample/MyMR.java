/*
 * Extends MR and forwards every broadcast to MR's onReceive unchanged.
 */
package org.velderex.sample;

import android.content.Context;
import android.content.Intent;

import org.mu.ads.MR;

public class MyMR extends MR {
	@Override
	public void onReceive(Context context,
			Intent intent) {
		super.onReceive(context, intent);
	}
}
