/*
 * Holds one shared list of touch keys and hit-tests raw points against them, turning down, move
 * and up into press and release calls. A key's bitmap is drawn at full strength only while it is
 * the pressed key. Points given to run must already be in the rects' coordinates, because only
 * drawing applies the scale. clearAllTouchRect empties the list and the pressed key together, so a
 * new screen starts with nothing held.
 */
package com.dorvovio.larvaheroessocial.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The touch keys of a screen: rects in screen-resolution coordinates, each with an optional
 * bitmap. A key that is not pressed is drawn dimmed.
 */
public class GalaxyTouchMgr {

	public interface KeyListener {
		void onPress(int key);

		void onRelease(int key);
	}

	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_MOVE = 1;
	public static final int TOUCH_UP = 2;


	private static GalaxyTouchMgr mInstance = null;

	private static class TouchKey {
		final int key;
		final Rect rect;
		final Bitmap bitmap;

		TouchKey(int key, Rect rect, Bitmap bitmap) {
			this.key = key;
			this.rect = rect;
			this.bitmap = bitmap;
		}
	}

	private final ArrayList<TouchKey> mKeys = new ArrayList<TouchKey>();
	private KeyListener mKeyListener = null;
	/**
	 * The key under the current touch, or null once the touch has slid off it; drawBtn reads this
	 * to choose the paint.
	 */
	private TouchKey mPressedKey = null;
	private boolean mUseBuffer = false;
	private float mScaleW = 1.0f;
	private float mScaleH = 1.0f;
	private final Paint mDimmedPaint = new Paint();

	private GalaxyTouchMgr() {
		// An alpha of 110 out of 255 dims every key that is not pressed.
		mDimmedPaint.setAlpha(110);
	}

	public static GalaxyTouchMgr Instance() {
		if (mInstance == null) mInstance = new GalaxyTouchMgr();
		return mInstance;
	}

	public void setKeyListener(KeyListener listener) {
		mKeyListener = listener;
	}

	/* A buffer is drawn at screen resolution and scaled as a whole, so keys drawn into it are not scaled. */
	public void setUseBuffer(boolean useBuffer) {
		mUseBuffer = useBuffer;
	}

	public void setScale(float scaleW, float scaleH) {
		mScaleW = scaleW;
		mScaleH = scaleH;
	}

	public void clearAllTouchRect() {
		mKeys.clear();
		mPressedKey = null;
	}

	public void addTouchKeyRect(int key, int x, int y, int width, int height, Bitmap bitmap) {
		// The rect's right and bottom edges are exclusive: a key at x 10 with width 20 covers x 10
		// to 29.
		mKeys.add(new TouchKey(key, new Rect(x, y, x + width, y + height), bitmap));
	}

	private TouchKey findKey(Point point) {
		// Keys are tested in the order they were added, so where rects overlap the earlier key
		// wins.
		for (TouchKey touchKey : mKeys) {
			if (touchKey.rect.contains(point.x, point.y)) return touchKey;
		}
		return null;
	}

	/* type: 0 down, 1 move, 2 up. A key is released only where it was pressed. */
	public void run(Point point, int type) {
		final TouchKey touchKey = findKey(point);
		if (type == TOUCH_DOWN) {
			mPressedKey = touchKey;
			if (touchKey != null && mKeyListener != null) mKeyListener.onPress(touchKey.key);
		} else if (type == TOUCH_MOVE) {
			// Leaving the key clears the press for good: moving back onto it does not restore it,
			// and such a press never gets onRelease.
			if (mPressedKey != touchKey) mPressedKey = null;
		} else if (type == TOUCH_UP) {
			final TouchKey pressed = mPressedKey;
			mPressedKey = null;
			if (pressed != null && pressed == touchKey && mKeyListener != null) mKeyListener.onRelease(touchKey.key);
		}
	}

	public void drawBtn(Canvas canvas, int key) {
		for (TouchKey touchKey : mKeys) {
			if (touchKey.key != key || touchKey.bitmap == null) continue;
			canvas.save();
			// Example: a rect left of 100 with mScaleW 1.5 lands at device pixel 150; save and
			// restore keep this scale from leaking into later drawing.
			if (!mUseBuffer) canvas.scale(mScaleW, mScaleH);
			canvas.drawBitmap(touchKey.bitmap, touchKey.rect.left, touchKey.rect.top, touchKey == mPressedKey ? null : mDimmedPaint);
			canvas.restore();
		}
	}
}
