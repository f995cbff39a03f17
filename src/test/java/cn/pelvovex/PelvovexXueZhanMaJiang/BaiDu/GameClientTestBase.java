/*
 * Shared setup for the GameClient tests. The plugin info server starts once, link builds
 * ACTION_VIEW intents for the game's scheme, and launch takes GameClient through create, start and
 * resume. engine_calls reads what the native engine was asked.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.PluginsInfoServer;

/** Launches GameClient as Robolectric starts it, with the plugin info server stand-in, and reads what the engine stand-in received. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameClientTestBase {
	static final String PLUGINS_URL = "http://init.plugins.example/download/plugins.apk";
	private static boolean server_started;

	@Before
	public void start_plugins_server() throws Exception {
		// The static flag limits the server to one start while this class stays loaded.
		if (!server_started) {
			// PluginsTest expects a plugin at version 2 to pass auth, and the download to come
			// from PLUGINS_URL.
			PluginsInfoServer.start(2, PLUGINS_URL);
			server_started = true;
		}
	}

	static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	static ActivityController<GameClient> launch(Intent intent) {
		return Robolectric.buildActivity(GameClient.class, intent).setup();
	}

	static List<String> engine_calls() {
		List<String> calls = new ArrayList<String>();
		// Reads the messages logged under the tag "cocos2dcpp" as the engine's calls, in the order
		// they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
