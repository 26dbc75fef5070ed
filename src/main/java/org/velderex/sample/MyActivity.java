/*
 * Extends MDActivity and only forwards onCreate to it unchanged.
 */
package org.velderex.sample;

import android.os.Bundle;

import org.mu.ads.MDActivity;

public class MyActivity extends MDActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
