/*
 * Drives the channel login, exit and pay requests through Cocos2dxHelper and checks how each
 * DKPlatform answer reaches the engine. Each helper sets the answer, sends the request and idles
 * the main looper so that the posted handler message runs.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.item.GamePropsInfo;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class BaiduChannelTest extends GameClientTestBase {

	private static void login(String answer) {
		// A null answer keeps the one that launching set when it initialised DKPlatform.
		if (answer != null) {
			DKPlatform.getInstance().set_login_answer(answer);
		}
		Cocos2dxHelper.channel_login();
		ShadowLooper.idleMainLooper();
	}

	private static void pay(String answer) {
		if (answer != null) {
			DKPlatform.getInstance().set_pay_answer(answer);
		}
		Cocos2dxHelper.baidu_pay("order_77", "gold_60", "6", "60金币");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void login_answers_reach_the_engine() {
		launch(link("pelvovexmj://open"));
		login(null);
		login("{\"function_code\":7000,\"bd_uid\":\"u123\"}");
		login("{\"function_code\":7007,\"bd_uid\":\"u456\"}");
		login("not json");

		// The initial answer and unparseable text both give code 2 with an empty uid. Function
		// codes 7000 and 7007 both give 0 with the bd_uid.
		assertEquals(Arrays.asList("nativechannellogincallback(2, \"\")", "nativechannellogincallback(0, \"u123\")",
				"nativechannellogincallback(0, \"u456\")", "nativechannellogincallback(2, \"\")"), engine_calls());
	}

	@Test
	public void exit_kills_the_process() {
		launch(link("pelvovexmj://open"));
		Cocos2dxHelper.channel_logout();
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void pay_answers_reach_the_engine() {
		launch(link("pelvovexmj://open"));
		pay(null);
		GamePropsInfo props = DKPlatform.getInstance().get_pay_props();
		// The pay arguments land in the props fields (id, name, price, order id), plus a fixed
		// str_third_pay.
		assertEquals(Arrays.asList("gold_60", "60金币", "6", "order_77", "qpfangshua"),
				Arrays.asList(props.str_id, props.str_name, props.str_price, props.str_order_id, props.str_third_pay));

		pay("{\"function_status_code\":3010,\"bd_order_price\":\"6\"}");
		pay("{\"function_status_code\":3010,\"bd_order_price\":\"6.00\",\"bd_order_price_original\":\"6\"}");
		pay("{\"function_status_code\":3012}");

		// Status 3010 counts as success whether or not bd_order_price_original is present; 3012
		// and the initial answer both give fail.
		assertEquals(Arrays.asList("nativenonetbaidupaycallback(\"fail\")", "nativenonetbaidupaycallback(\"success\")",
				"nativenonetbaidupaycallback(\"success\")", "nativenonetbaidupaycallback(\"fail\")"), engine_calls());
	}
}
