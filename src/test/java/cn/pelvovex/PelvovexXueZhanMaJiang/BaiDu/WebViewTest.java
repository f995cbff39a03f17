/*
 * Checks the web view that show_webview lays over the game. The tests cover loading URLs, the
 * four-child button bar, and how the bar buttons and the back key move through its history, close
 * it and report nativeRemoveWebView.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends GameClientTestBase {

	/** The layout that WebViewTools added over the game. */
	private static ViewGroup web_layout(GameClient client) {
		// Child 0 of the content is the GL view, and the web layout is added after it, at index 1.
		return (ViewGroup) ((ViewGroup) client.findViewById(android.R.id.content)).getChildAt(1);
	}

	private static GameClient show(String url) {
		GameClient client = launch(link("pelvovexmj://open")).get();
		Cocos2dxHelper.show_webview(0, 0, 800, 480);
		Cocos2dxHelper.update_webview_url(url);
		// Idled so that anything the two calls posted has run.
		ShadowLooper.idleMainLooper();
		return client;
	}

	/** The shown web view, with a history of two pages, at the second. */
	private static ShadowWebView web_with_history(GameClient client) {
		ShadowWebView web = shadowOf((WebView) web_layout(client).getChildAt(0));
		// Leaves exactly one back step, which the back-key test uses before the key closes the
		// view.
		web.pushEntryToHistory("http://www.example.com/a");
		web.pushEntryToHistory("http://www.example.com/b");
		return web;
	}

	private static boolean back_key(GameClient client) {
		// Goes through GameClient's onKeyDown, which asks WebViewTools first.
		boolean handled = client.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		return handled;
	}

	@Test
	public void show_and_load_puts_the_page_over_the_game_with_the_bar() {
		// An empty URL loads nothing, so the last loaded URL stays null.
		GameClient client = show("");
		WebView web = (WebView) web_layout(client).getChildAt(0);
		assertNull(shadowOf(web).getLastLoadedUrl());

		Cocos2dxHelper.update_webview_url("http://www.example.com/rules");
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.example.com/rules", shadowOf(web).getLastLoadedUrl());
		ViewGroup bar = (ViewGroup) web_layout(client).getChildAt(1);
		// The bar holds four children, and button1 is one of them.
		assertEquals(4, bar.getChildCount());
		assertSame(bar, client.findViewById(R.id.button1).getParent());
		Cocos2dxHelper.remove_webview();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bar_buttons_go_back_forward_reload_and_close() {
		GameClient client = show("http://www.example.com/b");
		ShadowWebView web = web_with_history(client);

		// button1 goes back, button2 goes forward and button4 reloads, once each.
		client.findViewById(R.id.button1).performClick();
		client.findViewById(R.id.button2).performClick();
		client.findViewById(R.id.button4).performClick();
		assertEquals(Arrays.asList(1, 1, 1),
				Arrays.asList(web.getGoBackInvocations(), web.getGoForwardInvocations(), web.getReloadInvocations()));

		// button3 closes the view: the layout is emptied and the engine gets nativeRemoveWebView
		// once.
		client.findViewById(R.id.button3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, web_layout(client).getChildCount());
		assertEquals(Collections.singletonList("nativeRemoveWebView()"), engine_calls());
	}

	@Test
	public void back_key_goes_back_then_closes_then_is_left_to_the_activity() {
		GameClient client = show("http://www.example.com/b");
		ShadowWebView web = web_with_history(client);

		// With history to go back to, the key steps back and the engine hears nothing.
		assertTrue(back_key(client));
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(engine_calls().isEmpty());

		// At the first page, the key closes the web view instead.
		assertTrue(back_key(client));
		assertEquals(0, web_layout(client).getChildCount());
		assertEquals(Collections.singletonList("nativeRemoveWebView()"), engine_calls());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the web view gone, onWebViewKeyDown returns false and the key reaches
		// Activity.onKeyDown.
		client.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue((back.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0); // the activity's own back handling
	}
}
