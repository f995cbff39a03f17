package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the client under Robolectric (GameApplication, then GameClient opened from the
 * web link in -Dlink) with the stand-ins, and prints what the engine received.
 * mvn -q test -Dtest=GameClientRun -Dlink='pelvovexmj://open?action=join_room_1'
 */
public class GameClientRun extends GameClientTestBase {

	@Test
	public void run() {
		// Without -Dlink the join_room_1 link is used.
		launch(link(System.getProperty("link", "pelvovexmj://open?action=join_room_1")));
		// Run the looper so that posted requests reach the engine before printing.
		ShadowLooper.idleMainLooper();
		for (String call : engine_calls()) {
			System.out.println("engine received: " + call);
		}
	}
}
