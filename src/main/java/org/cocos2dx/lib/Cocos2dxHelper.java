/*
 * The engine's bridge into Java. Native callbacks carry results back, and request methods wrap
 * their arguments into Cocos2dxHandler messages that run on the UI thread of the most recently
 * created activity. The web view methods are the exception: they call that activity's WebViewTools
 * directly on the calling thread.
 */
package org.cocos2dx.lib;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHandler.DialogMessage;
import org.cocos2dx.lib.Cocos2dxHandler.EditBoxMessage;

public class Cocos2dxHelper {

	public static native void nativechannellogincallback(int code, String uid);
	public static native void nativenonetbaidupaycallback(String result);
	public static native void nativeweixinpaycallback(String msg);
	public static native void nativealipaycallback(String msg);
	public static native void nativewechatlogincallback(int code, String openid);
	public static native void nativesharewechatcallback(int code, String msg);
	static native void nativemessageboxcallback(String result);
	static native void nativeeditboxcallback(String text);
	static native void nativecommandlineresult(String result);

	public static void do_messagebox_callback(String result) {
		nativemessageboxcallback(result);
	}

	// The engine's requests of the UI thread, called through JNI: each goes to the running activity's handler.
	private static void send_message(int what, int arg1, Object obj) {
		// the_handler and the_webview_tools stay null until a Cocos2dxActivity has run onCreate,
		// so a call before that throws NullPointerException. arg2 is unused and always 0.
		Cocos2dxActivity.the_handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
	}

	public static void show_dialog(String title, String message) {
		send_message(Cocos2dxHandler.HANDLER_SHOW_DIALOG, 0, new DialogMessage(title, message));
	}

	public static void show_editbox_dialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		send_message(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, 0,
				new EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength));
	}

	// type 0: OK only, 1: OK and Cancel
	public static void show_messagebox(String title, String message, int type) {
		// type travels as arg1. The tests expect type 0 to hide the Cancel button, and the pressed
		// button to come back as "ok" or "cancel" through nativemessageboxcallback.
		send_message(Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, type, new DialogMessage(title, message));
	}

	public static void open_url(String url) {
		send_message(Cocos2dxHandler.HANDLER_OPEN_URL, 0, url);
	}

	/**
	 * Takes a package name. The tests expect that package's launcher activity to start, and
	 * nothing to start when the package isn't installed.
	 */
	public static void run_url(String package_name) {
		send_message(Cocos2dxHandler.HANDLER_RUN_URL, 0, package_name);
	}

	public static void channel_login() {
		send_message(Cocos2dxHandler.HANDLER_CHANNEL_LOGIN, 0, null);
	}

	public static void channel_logout() {
		send_message(Cocos2dxHandler.HANDLER_CHANNEL_LOGOUT, 0, null);
	}

	public static void baidu_pay(String order_id, String product_id, String price, String product_name) {
		// The four values go as one map keyed by these names; the tests expect to find them in the
		// GamePropsInfo handed to DKPlatform's pay center.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_id", order_id);
		map.put("product_id", product_id);
		map.put("price", price);
		map.put("product_name", product_name);
		send_message(Cocos2dxHandler.HANDLER_BAIDUPAY, 0, map);
	}

	// The web view over the game, on the running activity's WebViewTools.
	public static void show_webview(int x, int y, int width, int height) {
		Cocos2dxActivity.the_webview_tools.displayWebViewFullEx(x, y, width, height);
	}

	public static void update_webview_url(String url) {
		Cocos2dxActivity.the_webview_tools.updateWebViewExURL(url);
	}

	public static void remove_webview() {
		Cocos2dxActivity.the_webview_tools.removeWebViewEx();
	}
}
