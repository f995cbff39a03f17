/*
 * Checks GameClient's start-up. The SDK gets the application, the engine's GL view is the first
 * content child, and the action parameter of each web link reaches nativecommandlineresult.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.duoku.platform.single.DKPlatform;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GameClientTest extends GameClientTestBase {

	@Test
	public void start_initialises_the_sdk_and_shows_the_engine_view() {
		GameClient client = launch(link("pelvovexmj://open")).get();

		// invokeBDInitApplication ran with the GameApplication instance.
		assertSame(RuntimeEnvironment.getApplication(), DKPlatform.getInstance().get_application());
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		ViewGroup content = client.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void web_link_action_reaches_the_engine() {
		ActivityController<GameClient> controller = launch(link("pelvovexmj://open?action=join_room_1"));
		controller.newIntent(link("pelvovexmj://open?action=join_room_2"));
		// A link without an action parameter sends nothing. Only two calls appear, in arrival
		// order: one from the launch and one from the first new intent.
		controller.newIntent(link("pelvovexmj://open"));

		assertEquals(Arrays.asList("nativecommandlineresult(\"join_room_1\")", "nativecommandlineresult(\"join_room_2\")"),
				engine_calls());
	}
}
