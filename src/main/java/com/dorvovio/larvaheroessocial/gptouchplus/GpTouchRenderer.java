/*
 * Keeps the last purchase outcome in statics, so handlePurchaseState on any instance overwrites
 * what the engine reads next.
 */
package com.dorvovio.larvaheroessocial.gptouchplus;

/**
 * The engine's renderer side: the last purchase outcome, read by the engine.
 */
public class GpTouchRenderer {
	public static int mPurchaseState = 0;
	public static int mPurchaseResult = 0;

	public void handlePurchaseState(int state, int result) {
		mPurchaseState = state;
		mPurchaseResult = result;
	}
}
