/*
 * Hosts the engine: onCreate builds the handler, the GL view with a Cocos2dxRenderer and the
 * WebViewTools, then initialises the shared BKPluginsSDK with this activity, which must also
 * implement BKPluginsInterface or the cast throws. The two static fields let Cocos2dxHelper reach
 * whichever activity was created last.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.pelvovex.BKPluginsSDK.BKPluginsInterface;
import cn.pelvovex.BKPluginsSDK.BKPluginsSDK;

public abstract class Cocos2dxActivity extends Activity {
	public static BKPluginsSDK pluginssdk = new BKPluginsSDK();

	static Cocos2dxHandler the_handler;
	static WebViewTools the_webview_tools;

	private Cocos2dxGLSurfaceView the_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the view is attached and rendering can start, since Cocos2dxHelper posts
		// every UI request through it.
		the_handler = new Cocos2dxHandler(this);

		the_view = onCreateView();
		the_view.setRenderer(new Cocos2dxRenderer());
		setContentView(the_view);

		the_webview_tools = new WebViewTools(this);
		pluginssdk.init(this, (BKPluginsInterface) this);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		the_view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		the_view.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true from onWebViewKeyDown consumes the key, so the activity's own handling is
		// skipped.
		return the_webview_tools.onWebViewKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	public void set_command_line_result(String result) {
		Cocos2dxHelper.nativecommandlineresult(result);
	}
}
