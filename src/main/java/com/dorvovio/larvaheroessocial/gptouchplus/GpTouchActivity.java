/*
 * Keeps the last created activity in a static so that engine-facing static code can reach it; the
 * static stays null until onCreate runs.
 */
package com.dorvovio.larvaheroessocial.gptouchplus;

import android.app.Activity;
import android.os.Bundle;

/**
 * The engine's activity: the one the engine's Java side runs its UI work on.
 */
public class GpTouchActivity extends Activity {
	public static Activity myActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
	}
}
