/*
 * Drives Natives under Robolectric. The constructor creates and resumes the activity. Each frame
 * draws the layout, moves the clock 100 ms and runs the main looper's due tasks one by one, noting
 * each change of the download state in states and passing it to onState. runUntil repeats frames
 * until a condition holds, and tap sends a touch pair to the download view and then runs a frame.
 */
package com.dorvovio.larvaheroessocial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/** Runs the app as the device would: starts Natives, draws frames and lets the clock run. */
public class AppRun {
	public final ActivityController<Natives> controller;
	public final Natives activity;
	public final List<Integer> states = new ArrayList<Integer>();
	/** Called at each state change, as it happens. */
	public IntConsumer onState = state -> {};
	private final Bitmap mScreen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	public AppRun() {
		controller = Robolectric.buildActivity(Natives.class).setup();
		activity = controller.get();
		// The first entry is the state that onCreate set, recorded before onState can be replaced.
		states.add(state());
	}

	public static int state() {
		try {
			// Reads the private static mState by reflection, so renaming that field breaks every
			// test that uses this.
			Field field = LarvaDownloadView.class.getDeclaredField("mState");
			field.setAccessible(true);
			return field.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public FrameLayout layout() {
		return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public LarvaDownloadView view() {
		return LarvaDownloadView.Instance();
	}

	public Bitmap screen() {
		// The bitmap is reused, so it is cleared to transparent before each draw.
		mScreen.eraseColor(0);
		layout().draw(new Canvas(mScreen));
		return mScreen;
	}

	/** One frame: the screen is drawn, 100 ms pass, and the main looper runs what is due, task by task. */
	public void frame() {
		frame(() -> false);
	}

	/** A frame that stops at the first task after which done holds, as an activity's result is taken when it finishes. */
	private boolean frame(BooleanSupplier done) {
		screen();
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		try {
			// Gives threads outside the main looper a moment of real time.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			// Checked between tasks, so each change is recorded in the order it happened.
			if (state() != states.get(states.size() - 1)) {
				states.add(state());
				onState.accept(state());
			}
			if (done.getAsBoolean()) return true;
			if (looper.isIdle()) return false;
			looper.runOneTask();
		}
	}

	public void runUntil(BooleanSupplier done) {
		// At 100 ms per frame, 600 frames allow one minute of clock time.
		for (int i = 0; i < 600; i++) {
			if (frame(done)) return;
		}
		fail("not reached; states " + states);
	}

	public void runUntilState(int state) {
		runUntil(() -> state() == state);
	}

	public void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap.
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}
}
