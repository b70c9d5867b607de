/*
 * Runs the whole start flow against ResourceServer serving its default folder and saves a PNG of
 * the screen at every download state. The server is stopped in finally so its port is free for the
 * next run.
 */
package com.dorvovio.larvaheroessocial;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.ResourceServer;

/**
 * The start command (README): the resource-server stand-in, then Natives at 800x480 landscape,
 * frame by frame, with each state change printed and a PNG of each screen in target/screens/.
 * It ends at the terms screen, with one more PNG after a tap on the first check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Indexed by state value, so the order must match the LarvaDownloadView state numbers 0 to 8.
	 */
	private static final String[] NAMES = { "none", "channeling-logo", "developer-logo", "update-check", "notice-check",
			"download", "unzip", "terms", "finish" };
	private static final File SCREENS = new File("target/screens");

	private static void save(AppRun app, String name) {
		File file = new File(SCREENS, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			app.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("  screen: " + file);
	}

	@Test
	public void start() throws Exception {
		SCREENS.mkdirs();
		HttpServer server = ResourceServer.start(ResourceServer.FOLDER);
		try {
			final AppRun app = new AppRun();
			app.onState = state -> {
				System.out.println("state " + state + ": " + NAMES[state]);
				save(app, state + "-" + NAMES[state]);
			};
			// The constructor recorded the first state before onState was set, so that state is
			// reported by hand.
			app.onState.accept(AppRun.state());
			app.runUntilState(LarvaDownloadView.DOWNLOAD_STATE_AGREEMENT);
			// One extra frame runs the tasks still pending after the state change, before the
			// screen is saved.
			app.frame();
			save(app, "7-terms");
			app.tap(161, 384);
			save(app, "7-terms-one-checked");
		} finally {
			server.stop(0);
		}
	}
}
