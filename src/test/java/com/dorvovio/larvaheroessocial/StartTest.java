package com.dorvovio.larvaheroessocial;

import static com.dorvovio.larvaheroessocial.LarvaDownloadView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.dorvovio.larvaheroessocial.ui.GalaxyWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	private static String url(GalaxyWebView page) {
		return shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startRunsThroughDownloadAndTermsToTheGame() throws Exception {
		server = AppRun.serve(ResourceServer.FOLDER);
		AppRun app = new AppRun();
		app.runUntilState(DOWNLOAD_STATE_AGREEMENT);
		assertEquals(Arrays.asList(DOWNLOAD_STATE_CHANNELING_LOGO, DOWNLOAD_STATE_LOGO, DOWNLOAD_STATE_UPDATE_CHECK,
				DOWNLOAD_STATE_NOTICE_CHECK, DOWNLOAD_STATE_ZIP, DOWNLOAD_STATE_UNZIP, DOWNLOAD_STATE_AGREEMENT), app.states);

		File dir = app.activity.getFilesDir();
		assertArrayEquals(new String[] { "http://127.0.0.1:18080/terms/agreement.html", "http://127.0.0.1:18080/terms/private.html" },
				Natives.mNoticeUrl);
		assertEquals("1.0.0\n", new String(Files.readAllBytes(new File(dir, "res/version.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(dir, "res/res/data/stage2.txt").isFile());
		assertEquals("resource.zip", new String(Files.readAllBytes(new File(dir, "resource_check.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dir, "resource.zip").exists());
		assertFalse(new File(dir, "resource.zip.tmp").exists());

		GalaxyWebView terms = (GalaxyWebView) app.layout().getChildAt(1);
		GalaxyWebView privacy = (GalaxyWebView) app.layout().getChildAt(2);
		assertEquals("http://127.0.0.1:18080/terms/agreement.html", url(terms));
		assertEquals("http://127.0.0.1:18080/terms/private.html", url(privacy));

		app.tap(161, 384);
		assertEquals(DOWNLOAD_STATE_AGREEMENT, AppRun.state());
		app.tap(506, 384);
		assertEquals(DOWNLOAD_STATE_FINISH, AppRun.state());
		assertTrue(app.activity.getSharedPreferences("com.dorvovio.larvaheroessocial.agreement", Context.MODE_PRIVATE)
				.getBoolean("LarvaConfirmAgreement", false));
		assertNull(app.view().getParent());
		assertEquals("about:blank", url(terms));

		AppRun second = new AppRun();
		second.runUntilState(DOWNLOAD_STATE_FINISH);
		assertFalse(second.states.contains(DOWNLOAD_STATE_AGREEMENT));
	}
}
