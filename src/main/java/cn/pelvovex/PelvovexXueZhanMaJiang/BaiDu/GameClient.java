/*
 * Hosts the cocos2d-x game activity. It loads the native library, builds a GL surface with a
 * stencil buffer, reads an action query parameter from view intents, and relays payment, login and
 * share results from BKPluginsInterface to native callbacks in Cocos2dxHelper. A new intent goes
 * first to the plugin SDK's handle_message, then replaces the activity's intent, and only then is
 * its action parameter read.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.pelvovex.BKPluginsSDK.BKPluginsInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameClient extends Cocos2dxActivity implements BKPluginsInterface{
	public static int PayWechatResultType = 1;
	public static int PayAliResultType = 2;
	
	 static {
		 // Loads the native library when the class loads, before any Cocos2dxHelper native
		 // callback made from this class can run.
		 System.loadLibrary("cocos2dcpp");
	 }
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  get_action_data(getIntent());
	 }
	 
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // GameClient should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
	
	 /**
	  * Only ACTION_VIEW intents with a data URI are read. For example, a query of action=join
	  * passes join to set_command_line_result, while a missing parameter passes nothing.
	  */
	 public void get_action_data(Intent from_web_intent)
	    {
	     String action = from_web_intent.getAction();
	     if(Intent.ACTION_VIEW.equals(action))
	     {
	     Uri uri = from_web_intent.getData();
	     if (uri != null) {
	         String str_dotask_result = uri.getQueryParameter("action");
	         if(str_dotask_result != null) {
	        	 set_command_line_result(str_dotask_result);
	         }
	     }
	 }
	  
	    }
	@Override
	protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	  
	  Cocos2dxActivity.pluginssdk.handle_message(intent);
	  
	  // setIntent makes later getIntent calls return this intent instead of the launch one.
	  setIntent(intent);
	  get_action_data(intent);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void on_pay_ret(int paytype,int errcode,String errmsg) {
		// Any paytype other than PayWechatResultType goes to the Alipay callback, not only
		// PayAliResultType, and only errmsg is forwarded.
		if(paytype == PayWechatResultType){
			Cocos2dxHelper.nativeweixinpaycallback(errmsg);
		}
		else{
			Cocos2dxHelper.nativealipaycallback(errmsg);
		}
	}
	@Override
	public void on_auth_ret(int code,String err_msg,String openid){
		Cocos2dxHelper.nativewechatlogincallback(code, openid);
	}
	@Override
	public void on_share_ret(int code,String err_msg){
		Cocos2dxHelper.nativesharewechatcallback(code,err_msg);
	}
	
}
