/*
 * Runs the start flow of Natives against ResourceServer and checks where it ends. The cases are:
 * the full path from the logos through download, unzip and terms to the game; an update dialog
 * when the server's version differs; a missing notice list; a server that is down; the back key; a
 * terms screen with only one check; and a zip entry that climbs out of its folder. Tests that
 * change server files work on a temporary copy of the served folder, and stopServer frees the port
 * after each test.
 */
package com.dorvovio.larvaheroessocial;

import static com.dorvovio.larvaheroessocial.LarvaDownloadView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorvovio.larvaheroessocial.ui.GalaxyWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// The server is null when a test runs without one, as
		// serverDownGivesTheErrorDialogInTheLocalesLanguage does.
		if (server != null) server.stop(0);
	}

	private static String url(GalaxyWebView page) {
		// Child 0 of a GalaxyWebView is its WebView.
		return shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startRunsThroughDownloadAndTermsToTheGame() throws Exception {
		server = ResourceServer.start(ResourceServer.FOLDER);
		AppRun app = new AppRun();
		app.runUntilState(DOWNLOAD_STATE_AGREEMENT);
		// Every state is passed once, in order; AppRun records each change between looper tasks.
		assertEquals(Arrays.asList(DOWNLOAD_STATE_CHANNELING_LOGO, DOWNLOAD_STATE_LOGO, DOWNLOAD_STATE_UPDATE_CHECK,
				DOWNLOAD_STATE_NOTICE_CHECK, DOWNLOAD_STATE_ZIP, DOWNLOAD_STATE_UNZIP, DOWNLOAD_STATE_AGREEMENT), app.states);

		File dir = app.activity.getFilesDir();
		assertArrayEquals(new String[] { "http://127.0.0.1:18080/terms/agreement.html", "http://127.0.0.1:18080/terms/private.html" },
				Natives.mNoticeUrl);
		// After the flow, the files dir holds the version file, the unpacked resources and
		// resource_check.txt naming the zip, while the zip and its .tmp download are gone.
		assertEquals("1.0.0\n", new String(Files.readAllBytes(new File(dir, "res/version.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(dir, "res/res/data/stage2.txt").isFile());
		assertEquals("resource.zip", new String(Files.readAllBytes(new File(dir, "resource_check.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dir, "resource.zip").exists());
		assertFalse(new File(dir, "resource.zip.tmp").exists());

		// Child 0 of the layout is the download view; the terms and privacy pages sit above it as
		// children 1 and 2.
		GalaxyWebView terms = (GalaxyWebView) app.layout().getChildAt(1);
		GalaxyWebView privacy = (GalaxyWebView) app.layout().getChildAt(2);
		assertEquals("http://127.0.0.1:18080/terms/agreement.html", url(terms));
		assertEquals("http://127.0.0.1:18080/terms/private.html", url(privacy));

		// Tapping only the first check keeps the terms screen; the second check, at (506, 384),
		// completes the pair and the flow reaches FINISH.
		app.tap(161, 384);
		assertEquals(DOWNLOAD_STATE_AGREEMENT, AppRun.state());
		app.tap(506, 384);
		assertEquals(DOWNLOAD_STATE_FINISH, AppRun.state());
		assertTrue(app.activity.getSharedPreferences("com.dorvovio.larvaheroessocial.agreement", Context.MODE_PRIVATE)
				.getBoolean("LarvaConfirmAgreement", false));
		// The download view is detached and the terms page is blanked once the terms are accepted.
		assertNull(app.view().getParent());
		assertEquals("about:blank", url(terms));

		// A second run on the same files dir finds the saved agreement and skips the terms screen.
		AppRun second = new AppRun();
		second.runUntilState(DOWNLOAD_STATE_FINISH);
		assertFalse(second.states.contains(DOWNLOAD_STATE_AGREEMENT));
	}

	private static File copyOfServerFolder() throws Exception {
		File folder = Files.createTempDirectory("resource-server").toFile();
		// Copies only the files the flow fetches, so a test can change or delete one without
		// touching ResourceServer.FOLDER.
		for (String name : new String[] { "res/resource.xml", "res/notice.xml", "res/resource.zip", "terms/agreement.html", "terms/private.html" }) {
			File target = new File(folder, name);
			target.getParentFile().mkdirs();
			Files.copy(new File(ResourceServer.FOLDER, name).toPath(), target.toPath());
		}
		return folder;
	}

	private static ShadowAlertDialog latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anotherVersionOnTheServerGivesTheUpdateDialog() throws Exception {
		File folder = copyOfServerFolder();
		File xml = new File(folder, "res/resource.xml");
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
				.replace("version=\"1.0.0\"", "version=\"1.0.1\"").getBytes(StandardCharsets.UTF_8));
		server = ResourceServer.start(folder);
		AppRun app = new AppRun();
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Update", latestDialog().getTitle());
		assertEquals(DOWNLOAD_STATE_UPDATE_CHECK, AppRun.state());
		// The negative button ends the app rather than updating.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.frame();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void missingNoticeListMovesOnOnlyFromTheMainThread() throws Exception {
		File folder = copyOfServerFolder();
		new File(folder, "res/notice.xml").delete();
		server = ResourceServer.start(folder);
		List<Thread> tasks = new CopyOnWriteArrayList<Thread>();
		// AsyncTasks run on real threads here, so the check below shows that their ending alone
		// does not move the state.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			Thread task = new Thread(command);
			tasks.add(task);
			task.start();
		});
		AppRun app = new AppRun();
		app.runUntilState(DOWNLOAD_STATE_NOTICE_CHECK);
		// All background work is done, yet the state holds until the main looper runs the posted
		// step.
		for (Thread task : tasks) task.join();
		assertEquals(DOWNLOAD_STATE_NOTICE_CHECK, AppRun.state());
		app.runUntilState(DOWNLOAD_STATE_AGREEMENT);
	}

	@Test
	public void serverDownGivesTheErrorDialogInTheLocalesLanguage() {
		AppRun app = new AppRun();
		// No server was started, so the update check fails.
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("An error happened while checking the update.", latestDialog().getMessage());
		assertEquals("Exit", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			// Cleared so the next wait finds the new app's dialog, not the English one.
			ShadowAlertDialog.reset();
			new AppRun().runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("버전 정보 확인중 오류가 발생하였습니다. 네트웍 접속 확인 후 다시 시도 바랍니다.", latestDialog().getMessage());
			assertEquals("종료", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		} finally {
			// Restored because the default locale is process-wide and later tests read it.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void backKeyWhileTheFlowRunsAsksToExit() {
		AppRun app = new AppRun();
		// Back during the flow is consumed, and the exit dialog appears in its place.
		assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Game Exit", latestDialog().getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.frame();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void oneCheckAloneKeepsTheTermsScreenAndASecondTapUnchecksIt() throws Exception {
		server = ResourceServer.start(ResourceServer.FOLDER);
		AppRun app = new AppRun();
		app.runUntilState(DOWNLOAD_STATE_AGREEMENT);
		app.tap(161, 384);
		// The second tap on the same point unchecks the first box, so the tap at (506, 384) leaves
		// only one box checked.
		app.tap(161, 384);
		app.tap(506, 384);
		assertEquals(DOWNLOAD_STATE_AGREEMENT, AppRun.state());
		assertFalse(app.activity.getSharedPreferences("com.dorvovio.larvaheroessocial.agreement", Context.MODE_PRIVATE)
				.getBoolean("LarvaConfirmAgreement", false));
		// The download view stays attached, so the flow did not finish.
		assertNotNull(app.view().getParent());
	}

	@Test
	public void zipEntryLeavingTheUnzipFolderEndsInTheErrorDialog() throws Exception {
		File folder = copyOfServerFolder();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "res/resource.zip")))) {
			// The entry's path climbs two folders above the unzip folder.
			zip.putNextEntry(new ZipEntry("../../escaped.txt"));
			zip.write("outside".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		server = ResourceServer.start(folder);
		AppRun app = new AppRun();
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("An error happened while unzipping the resources.", latestDialog().getMessage());
		assertEquals(DOWNLOAD_STATE_UNZIP, AppRun.state());
		// Checked in the files dir's parent, where the entry's path points.
		assertFalse(new File(app.activity.getFilesDir().getParentFile(), "escaped.txt").exists());
	}
}
