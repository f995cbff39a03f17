/*
 * Checks how BKPluginsSDK works with a separate plugin app. auth prompts to install or update it,
 * and an accepted prompt downloads it through DownloadManager and opens the installer. Login,
 * share and pay start the plugin app with one action per request. The login request names its
 * answer action as the package name plus ".PLUGINS_RET_1"; answer() builds such an action for any
 * n, and the tests check which native callback each answer reaches.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;

import cn.pelvovex.BKPluginsSDK.BKPluginsSDK;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PluginsTest extends GameClientTestBase {
	/**
	 * The system download provider's package. The download tests install it; when it is disabled,
	 * the accepted prompt opens its settings page instead.
	 */
	private static final String DOWNLOADS = "com.android.providers.downloads";

	private static void install(GameClient client, String package_name, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = package_name;
		info.versionCode = version;
		// Later installs of the same name are how the tests move the plugin's version from 1 to 2.
		shadowOf(client.getPackageManager()).installPackage(info);
	}

	/** Waits until BKPluginsSDK has the plugin info server's answer. */
	private static void await_plugins_info() throws Exception {
		// int_plugins_version is private, so it is read by reflection; it holds -1 until the info
		// server's answer arrives asynchronously.
		Field version = BKPluginsSDK.class.getDeclaredField("int_plugins_version");
		version.setAccessible(true);
		// Polls at most 500 times, 10 ms apart, about 5 seconds in all. On timeout it returns
		// quietly, and the assertions that follow fail instead.
		for (int i = 0; i < 500 && version.getInt(Cocos2dxActivity.pluginssdk) == -1; i++) {
			Thread.sleep(10);
		}
	}

	private static AlertDialog install_prompt() {
		// The prompt is posted, so the looper runs first.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Delivers the plugin app's answer as it would start it: it must resolve to GameClient. */
	private static void answer(ActivityController<GameClient> controller, int n, int code, String msg, String data) {
		Intent answer = new Intent(controller.get().getPackageName() + ".PLUGINS_RET_" + n);
		Bundle extras = new Bundle();
		extras.putInt("code", code);
		extras.putString("msg", msg);
		extras.putString("data", data);
		answer.putExtras(extras);
		// MATCH_DEFAULT_ONLY resolves only through a manifest filter carrying the DEFAULT
		// category. newIntent then hands the intent to the running activity.
		assertEquals(GameClient.class.getName(), controller.get().getPackageManager()
				.resolveActivity(answer, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		controller.newIntent(answer);
	}

	private static ActivityController<GameClient> launch_with_plugin() {
		ActivityController<GameClient> controller = launch(link("pelvovexmj://open"));
		// Version 2 is the version that check_asks_to_install_or_update_the_plugin finds enough
		// for auth.
		install(controller.get(), "cn.pelvovex.Plugins", 2);
		// init_wechat's three values reach the plugin app as the appid, mchid and appkey extras.
		Cocos2dxActivity.pluginssdk.init_wechat("wx_app", "mch_1", "key_1");
		return controller;
	}

	@Test
	public void check_asks_to_install_or_update_the_plugin() throws Exception {
		GameClient client = launch(link("pelvovexmj://open")).get();
		// Without the wait, auth could run before int_plugins_version is set.
		await_plugins_info();
		assertFalse(Cocos2dxActivity.pluginssdk.auth());
		// With no plugin installed, the positive button carries the install text. With version 1
		// it carries the update text, and with version 2 auth returns true.
		assertEquals("马上安装", install_prompt().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		install(client, "cn.pelvovex.Plugins", 1);
		assertFalse(Cocos2dxActivity.pluginssdk.auth());
		assertEquals("马上更新", install_prompt().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		install(client, "cn.pelvovex.Plugins", 2);
		assertTrue(Cocos2dxActivity.pluginssdk.auth());
	}

	@Test
	public void accepted_install_downloads_then_opens_the_installer() throws Exception {
		GameClient client = launch(link("pelvovexmj://open")).get();
		// The provider is installed and enabled here, so the accepted prompt enqueues a download
		// rather than opening its settings.
		install(client, DOWNLOADS, 1);
		await_plugins_info();
		Cocos2dxActivity.pluginssdk.auth();
		install_prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		DownloadManager downloads = (DownloadManager) client.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The single enqueued request is found by querying all downloads and looking up its id.
		Cursor enqueued = downloads.query(new DownloadManager.Query());
		enqueued.moveToFirst();
		long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals(PLUGINS_URL, shadowOf(request).getUri().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在下载"));

		// Marks the download finished and broadcasts the completion with its id. The SDK answers
		// by opening the APK with the package-archive MIME type.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		client.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		Intent installer = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void disabled_download_service_opens_its_settings() throws Exception {
		GameClient client = launch(link("pelvovexmj://open")).get();
		install(client, DOWNLOADS, 1);
		// A disabled provider leads to a toast and the provider's application details page instead
		// of a download.
		client.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		await_plugins_info();
		Cocos2dxActivity.pluginssdk.auth();
		install_prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载服务不可用"));
		Intent settings = shadowOf(client).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + DOWNLOADS, settings.getDataString());
	}

	@Test
	public void wechat_login_goes_through_the_plugin_app() {
		ActivityController<GameClient> controller = launch_with_plugin();
		assertTrue(Cocos2dxActivity.pluginssdk.auth());

		// With the plugin at version 2, auth also starts the login request: action PLUGINS1, the
		// appid, and the answer action for request 1.
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("cn.pelvovex.action.PLUGINS1", started.getAction());
		assertEquals("wx_app", started.getStringExtra("appid"));
		assertEquals(controller.get().getPackageName() + ".PLUGINS_RET_1", started.getStringExtra("action"));

		// Code 0, with data carrying the openid.
		answer(controller, 1, 0, "ok", "openid_1");
		assertEquals(Arrays.asList("nativewechatlogincallback(0, \"openid_1\")"), engine_calls());
	}

	@Test
	public void share_goes_through_the_plugin_app() {
		ActivityController<GameClient> controller = launch_with_plugin();
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertTrue(Cocos2dxActivity.pluginssdk.share("来打麻将", "房间 1", "http://www.example.com/room/1", icon, 1));
		Intent share = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("cn.pelvovex.action.PLUGINS2", share.getAction());
		assertEquals(Arrays.asList("来打麻将", "房间 1", "http://www.example.com/room/1"),
				Arrays.asList(share.getStringExtra("title"), share.getStringExtra("message"), share.getStringExtra("url")));
		assertEquals(1, share.getIntExtra("type", -1));
		// The icon travels compressed; its first bytes are the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(share.getByteArrayExtra("icon"), 4));

		assertTrue(Cocos2dxActivity.pluginssdk.share_image(icon, 0));
		assertEquals("cn.pelvovex.action.PLUGINS5", shadowOf(controller.get()).getNextStartedActivity().getAction());

		// Answers to requests 2 and 5 both reach nativesharewechatcallback with their code and
		// msg; the -2 passes through unchanged.
		answer(controller, 2, 0, "shared", null);
		answer(controller, 5, -2, "cancelled", null);
		assertEquals(Arrays.asList("nativesharewechatcallback(0, \"shared\")", "nativesharewechatcallback(-2, \"cancelled\")"),
				engine_calls());
	}

	@Test
	public void pay_goes_through_the_plugin_app() {
		ActivityController<GameClient> controller = launch_with_plugin();
		// Type 1 starts PLUGINS3, and the price "6" arrives as "600".
		assertTrue(Cocos2dxActivity.pluginssdk.pay("60金币", "order_1", "6", 1, 0));
		Intent wechat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("cn.pelvovex.action.PLUGINS3", wechat.getAction());
		assertEquals(Arrays.asList("mch_1", "key_1", "600"),
				Arrays.asList(wechat.getStringExtra("mchid"), wechat.getStringExtra("appkey"), wechat.getStringExtra("price")));

		// Type 2 starts PLUGINS4 and passes the last argument as channel.
		assertTrue(Cocos2dxActivity.pluginssdk.pay("60金币", "order_2", "6", 2, 3));
		Intent alipay = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("cn.pelvovex.action.PLUGINS4", alipay.getAction());
		assertEquals(3, alipay.getIntExtra("channel", -1));

		// Type 3 returns false and starts nothing.
		assertFalse(Cocos2dxActivity.pluginssdk.pay("60金币", "order_3", "6", 3, 0));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Answer 3 reaches nativeweixinpaycallback and answer 4 reaches nativealipaycallback, each
		// with msg only.
		answer(controller, 3, 0, "wechat paid", null);
		answer(controller, 4, 0, "alipay paid", null);
		assertEquals(Arrays.asList("nativeweixinpaycallback(\"wechat paid\")", "nativealipaycallback(\"alipay paid\")"),
				engine_calls());
	}
}
