/*
 * Covers MainActivity's three tabs, restoring its fragments after recreation, the signed forum URL
 * after login, the update offer and its download, InstallReceiver, the result of
 * TranslucentActivity's storage-permission request, and the back button. Most tests start the app
 * against the test API server, whose version answer at start-up shows the update dialog, so tests
 * that need it out of the way confirm it first. The version and permission cases feed results
 * straight into onResult and onRequestPermissionsResult rather than going through the server.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Urls;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

public class MainActivityTest extends AppTest {
	@Test
	public void showsThreeTabsThenLoginFormThenForum() {
		MainActivity main = startMain();
		assertTrue(main.findViewById(R.id.id_tab_game_region).isShown());
		assertTrue(main.findViewById(R.id.id_gameregion_list).isShown());
		click(main, R.id.id_tab_user_center);
		assertTrue(main.findViewById(R.id.id_login).isShown());
		assertFalse(main.findViewById(R.id.id_gameregion_list).isShown());
		click(main, R.id.id_tab_interactive);
		WebView forum = (WebView) main.findViewById(R.id.id_interactive_web);
		assertTrue(forum.isShown());
		// Before login, the forum tab loads Urls.BBS_NOT_LOGIN.
		assertEquals(Urls.BBS_NOT_LOGIN, shadowOf(forum).getLastLoadedUrl());
	}

	@Test
	public void recreatedMainKeepsOneOfEachTabAndSwitchesThem() {
		// recreate() tears the activity down and builds it again; a count of three fragments shows
		// the tabs were restored and not added a second time.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
		click(main, R.id.id_tab_user_center);
		assertTrue(main.findViewById(R.id.id_login).isShown());
		assertFalse(main.findViewById(R.id.id_gameregion_list).isShown());
	}

	@Test
	public void forumIsSignedInWhenLoggedIn() {
		MainActivity main = login("player01", "pass1234");
		click(main, R.id.id_tab_interactive);
		String url = shadowOf((WebView) main.findViewById(R.id.id_interactive_web)).getLastLoadedUrl();
		String pid = app().getLoginInfo().getPid();
		assertTrue(url, url.startsWith(Urls.BBS_LOGIN + "&"));
		// replaceAll keeps only the digits after timestamp=; if the URL had no such parameter, the
		// whole URL would come back and the hash check would fail.
		String timestamp = url.replaceAll(".*timestamp=(\\d+).*", "$1");
		assertTrue(url, url.contains("pid=" + pid));
		// The hash is the MD5 of pid, then the timestamp taken from the URL, then the key string,
		// joined together; for example, pid 42 with timestamp 1700 hashes "421700" followed by the
		// key.
		assertTrue(url, url.endsWith("&hash=" + com.mivino.zyx.utils.Utils.getMD5(pid + timestamp + "YOUR_BBS_KEY")));
	}

	@Test
	public void newerVersionOffersDownloadAndKeepsItsReference() {
		MainActivity main = startMain();
		assertEquals("发现有新版本，是否更新？", shadowOf(dialog()).getMessage().toString());
		confirm();
		// The confirmed download's reference is read from the downloadcomplete preferences under
		// the key refernece; -1 means nothing was kept.
		long reference = main.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
		DownloadManager.Request request = ((ShadowDownloadManager) shadowOf(
				(DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE))).getRequest(reference);
		assertEquals(System.getProperty("zyx.api") + "/download/zyx-1.1.apk", shadowOf(request).getUri().toString());
		// The saved file's name is ZYX, then the offered version, then .apk.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/ZYX1.1.apk"));
	}

	@Test
	public void sameOrOlderVersionOrNoAddressOffersNothing() {
		MainActivity main = startMain();
		confirm();
		for (String answer : new String[] { "{\"version\":\"1.0\",\"url\":\"http://x/a.apk\"}",
				"{\"version\":\"0.9\",\"url\":\"http://x/a.apk\"}", "{\"version\":\"2.0\",\"url\":\"\"}" }) {
			HttpResult result = new HttpResult();
			result.what = 3;
			result.obj = answer;
			main.onResult(result);
			// dialog() returns the latest dialog, which is the one already confirmed, so a new
			// offer would replace it and be showing.
			assertFalse(answer, dialog().isShowing());
		}
	}

	@Test
	public void installerStartsOnlyForTheKeptSignedDownload() {
		Context context = app();
		// With reference 7 kept, a completion for id 8 must start nothing; a completion for 7
		// starts nothing either, because the download manager holds no signed archive of this
		// package under it.
		context.getSharedPreferences("downloadcomplete", 0).edit().putLong("refernece", 7).commit();
		InstallReceiver receiver = new InstallReceiver();
		receiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 8L));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the kept reference, but no signed archive of this package behind it
		receiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void permissionScreenAnswersWhetherStorageMayBeWritten() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<TranslucentActivity> granted = Robolectric.buildActivity(TranslucentActivity.class).create();
		// When the permission is already granted, the screen finishes during create and reports
		// PERMISSIONS_RESULT_OK without asking.
		assertTrue(granted.get().isFinishing());
		assertEquals(TranslucentActivity.PERMISSIONS_RESULT_OK, shadowOf(granted.get()).getResultCode());

		shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TranslucentActivity asking = Robolectric.buildActivity(TranslucentActivity.class).create().get();
		assertFalse(asking.isFinishing());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
		asking.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(TranslucentActivity.PERMISSIONS_RESULT_FAIL, shadowOf(asking).getResultCode());
		// a request that is cancelled answers with no permissions at all
		TranslucentActivity cancelled = Robolectric.buildActivity(TranslucentActivity.class).create().get();
		// Empty arrays, as a cancelled request gives, count as a refusal.
		cancelled.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertEquals(TranslucentActivity.PERMISSIONS_RESULT_FAIL, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void backGoesBackInTheForumFirst() {
		MainActivity main = startMain();
		click(main, R.id.id_tab_interactive);
		WebView forum = (WebView) main.findViewById(R.id.id_interactive_web);
		// setCanGoBack makes the WebView report history, so back must call goBack once and show no
		// exit toast.
		shadowOf(forum).setCanGoBack(true);
		int before = toasts();
		main.onBackPressed();
		assertEquals(1, shadowOf(forum).getGoBackInvocations());
		assertEquals(before, toasts());
	}

	@Test
	public void twoBacksWithinThreeSecondsLeaveTheAppAlsoAfterASlowerBack() throws Exception {
		MainActivity main = startMain();
		int before = toasts();
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		// 3.1 seconds is just past the three-second window, so the second back counts as a first
		// press again and shows another toast.
		Thread.sleep(3100);
		main.onBackPressed();
		assertEquals("a slower second back asks again", before + 2, toasts());
		assertFalse(main.isFinishing());
		SecurityManager manager = System.getSecurityManager();
		// This manager lets every permission pass but throws on System.exit, so the exit called by
		// the third back, which comes within the window, turns into a SecurityException carrying
		// its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run without the throwing manager.
			System.setSecurityManager(manager);
		}
		// finish must already have been called before the exit.
		assertTrue(main.isFinishing());
	}
}
