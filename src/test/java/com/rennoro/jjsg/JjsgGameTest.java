/*
 * Robolectric tests that drive JjsgGame the way the native engine does and check what comes back.
 * engineCalls looks up a JjsgJniHelper method by name, invokes it and drains the main looper;
 * results are read from the shadow's recorded calls, started intents, dialogs and toasts. start
 * rebuilds the activity and clears the recorded calls before each test, and stopServer undoes the
 * upload setup afterwards. The upload tests run a local UploadServer and poll with waitFor,
 * because the upload finishes on another thread.
 */
package com.rennoro.jjsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.uc.gamesdk.jni.UCGameSdk;
import cocos2dcpp.ShadowJjsgJniHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uploadphp.UploadServer;

/**
 * Each job as the engine starts it: JjsgJniHelper's private static methods are called by
 * reflection, then the main looper runs what they sent.
 */
@RunWith(RobolectricTestRunner.class)
public class JjsgGameTest {
	/**
	 * Gives each test fresh files and folders, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<JjsgGame> controller;
	private JjsgGame game;
	/**
	 * Only the upload tests set this; it stays null elsewhere, hence the check in stopServer.
	 */
	private UploadServer server;

	@Before
	public void start() {
		// calls is static, so without clearing it, one test's native calls would show up in the
		// next.
		ShadowJjsgJniHelper.calls.clear();
		controller = Robolectric.buildActivity(JjsgGame.class).setup();
		game = controller.get();
	}

	@After
	public void stopServer() {
		// Cleared so a later test does not post to a server that has stopped.
		System.clearProperty("jjsg.upload.url");
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Every declared method with that name is invoked with the same args; one whose parameters
	 * don't match them would throw.
	 */
	private static void engineCalls(String name, Object... args) throws Exception {
		for (Method method : JjsgJniHelper.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				// Needed because the methods are private.
				method.setAccessible(true);
				// The receiver is null because the methods are static.
				method.invoke(null, args);
			}
		}
		// Runs whatever the call posted to the main looper, so its effects are visible on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart (about 10 s), then returns without failing; the
		// assertion after it reports a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherStartsGameOverEngineViewAndDestroyExitsSdk() {
		Intent launch = game.getPackageManager().getLaunchIntentForPackage("com.rennoro.jjsg");
		assertEquals(JjsgGame.class.getName(), launch.getComponent().getClassName());
		ViewGroup frame = game.findViewById(android.R.id.content);
		// The engine view is the first content child and m_webLayout the second, stacked above it.
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(game.m_webLayout, frame.getChildAt(1));
		assertSame(game, UCGameSdk.currentActivity);

		controller.pause().stop().destroy();
		assertNull(UCGameSdk.currentActivity);
	}

	@Test
	public void tipDialogOkExitsAppAndCancelOnlyCloses() throws Exception {
		engineCalls("showTipDialog", "提示", "确定退出游戏吗？");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
		// Cancel only dismisses the dialog: no native call may be recorded.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Collections.emptyList(), ShadowJjsgJniHelper.calls);

		engineCalls("showTipDialog", "提示", "确定退出游戏吗？");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button must record exitApp exactly once.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("exitApp"), ShadowJjsgJniHelper.calls);
	}

	@Test
	public void openURLStartsView() throws Exception {
		engineCalls("openURL", "http://jjsg.example/news");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://jjsg.example/news"), intent.getData());
	}

	@Test
	public void webViewIsPlacedLoadsAndIsRemoved() throws Exception {
		// The arguments arrive as left and top margins, then width and height.
		engineCalls("initWebView", 10, 20, 300, 200);
		WebView webView = (WebView) game.m_webLayout.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {params.leftMargin, params.topMargin, params.width, params.height});

		engineCalls("showURL", "http://jjsg.example/notice");
		assertEquals("http://jjsg.example/notice", shadowOf(webView).getLastLoadedUrl());

		engineCalls("removeWebView");
		assertEquals(0, game.m_webLayout.getChildCount());
		// Removal both detaches the WebView and destroys it.
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void showVersionIsManifestVersionName() throws Exception {
		engineCalls("getShowVersion");
		// "1.0" has to match the versionName the manifest declares.
		assertEquals(Arrays.asList("setShowVersion 1.0"), ShadowJjsgJniHelper.calls);
	}

	@Test
	public void yuanbaoSyncsAboutFiveSecondsLater() throws Exception {
		JjsgGame.syncYuanbao();
		// Nothing is recorded after 4 s, so the sync is not immediate; waitFor then waits for it.
		Thread.sleep(4000);
		assertEquals(Collections.emptyList(), ShadowJjsgJniHelper.calls);
		waitFor(() -> !ShadowJjsgJniHelper.calls.isEmpty());
		assertEquals(Arrays.asList("syncYuanbaoData"), ShadowJjsgJniHelper.calls);
	}

	/** Stands in for the device's media store: answers each query with the path it is given. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set through pick; when null, query returns an empty cursor.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// One column, MediaStore's DATA, holding the path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null) cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private void pick(String path) throws Exception {
		// Each call registers a new provider under jjsg.media; path is set on the instance it
		// returns.
		Robolectric.setupContentProvider(MediaProvider.class, "jjsg.media").path = path;
		engineCalls("openGalley");
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(MsgDefine.PHOTO_PICKED_WITH_DATA, request.requestCode);
		// The result URI names the jjsg.media authority, so the game's lookup reaches
		// MediaProvider.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://jjsg.media/images/1")));
	}

	@Test
	public void pickedPhotoIsUploadedAndItsUrlReachesNative() throws Exception {
		server = new UploadServer(tmp.newFolder());
		System.setProperty("jjsg.upload.url", server.uploadURL());
		File photo = tmp.newFile("head.jpg");
		byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0x0D, 0x0A, 0x00, (byte) 0xFF, (byte) 0xD9};
		Files.write(photo.toPath(), bytes);

		pick(photo.getPath());
		waitFor(() -> !ShadowJjsgJniHelper.calls.isEmpty());
		// Compared byte for byte with what was written, so any change to the bytes in transit
		// fails here.
		assertArrayEquals(bytes, server.parts.get("HJFILE"));
		assertEquals("11111", new String(server.parts.get("orderId"), "UTF-8"));
		assertEquals(Arrays.asList("headUploadDone " + server.uploadURL().replace("upload.php", "uploads/head.jpg")), ShadowJjsgJniHelper.calls);
	}

	@Test
	public void uploadErrorsShowToastsAndReachNoNative() throws Exception {
		server = new UploadServer(tmp.newFolder());
		// The server has no context for missing.php, so the JDK server answers 404 and the upload
		// returns null.
		System.setProperty("jjsg.upload.url", server.uploadURL().replace("upload.php", "missing.php"));
		ShadowActivity.IntentForResult request;

		engineCalls("openGalley");
		request = shadowOf(game).getNextStartedActivityForResult();
		// A result with no data intent must give the picking-error toast.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());

		// A .gif is rejected before any upload; the empty parts map confirms nothing was posted.
		pick(tmp.newFile("head.gif").getPath());
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(server.parts.isEmpty());

		pick(tmp.newFile("head.png").getPath());
		// This toast comes from the upload thread, so the test polls for it.
		waitFor(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());

		// An empty cursor yields no path and the same rejection toast.
		pick(null);
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		// None of the failing cases may reach native code.
		assertEquals(Collections.emptyList(), ShadowJjsgJniHelper.calls);
	}
}
