/*
 * Feeds each MotionEvent to the scale detector (when enabled) and the fling detector first. It
 * then tracks each pointer by id in mLastPoints and reports each move as a delta from that
 * pointer's previous position. A pointer's point is stored on down, updated on every move and
 * removed on up or cancel. The listener therefore sees down, then scrolls, then up for each id.
 */
package com.dorvovio.larvaheroessocial.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a view's MotionEvents into per-pointer down, scroll and up calls, flings and, when
 * enabled, pinch scales.
 */
public class GalaxyGestureRecognizer {

	public interface Listener {
		void onDown(int idx, int x, int y);

		boolean onScroll(int idx, int dx, int dy, int lx, int ly);

		void onUp(int idx, int x, int y);

		boolean onFling(float velocityX, float velocityY);

		boolean onScale(float focusX, float focusY, float scale);
	}

	private final Listener mListener;
	private final GestureDetector mFlingDetector;
	private final ScaleGestureDetector mScaleDetector;
	private boolean mEnableScaleDetector = true;
	/**
	 * Keyed by pointer id, not index, because a pointer's index can change as other fingers go
	 * down or up.
	 */
	private final SparseArray<Point> mLastPoints = new SparseArray<Point>();

	public GalaxyGestureRecognizer(Context context, Listener listener) {
		mListener = listener;
		mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return mListener.onFling(velocityX, velocityY);
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return mListener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
			}
		});
	}

	public void setEnableScaleDetector(boolean enable) {
		mEnableScaleDetector = enable;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mEnableScaleDetector) mScaleDetector.onTouchEvent(event);
		mFlingDetector.onTouchEvent(event);

		// For MOVE events the action index is 0 and these values go unused; the loop below reads
		// every pointer instead.
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final int x = (int) event.getX(index);
		final int y = (int) event.getY(index);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastPoints.put(id, new Point(x, y));
			mListener.onDown(id, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				Point last = mLastPoints.get(event.getPointerId(i));
				// Skips pointers whose down this recognizer never saw.
				if (last == null) continue;
				final int lx = (int) event.getX(i);
				final int ly = (int) event.getY(i);
				// Example: pointer 0 stored at (100, 200) and moving to (110.7, 195.2) reports dx
				// 10 and dy -5 at (110, 195). Coordinates are truncated before the difference is
				// taken.
				mListener.onScroll(event.getPointerId(i), lx - last.x, ly - last.y, lx, ly);
				last.set(lx, ly);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPoints.remove(id);
			mListener.onUp(id, x, y);
			break;
		}
		return true;
	}
}
