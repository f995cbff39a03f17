package org.cocos2dx.lib;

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
}
