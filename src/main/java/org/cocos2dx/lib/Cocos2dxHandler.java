/*
 * Runs the UI and SDK work that msg.what codes ask for, on the looper of the thread that built the
 * handler: alert and message-box dialogs, an edit box, opening a URL, launching another app, and
 * DKPlatform login, exit and payment. It holds the activity only through a weak reference, and
 * each action reads it when it runs. Results reach native code through Cocos2dxHelper callbacks.
 * Message-box buttons report ok or cancel, login reports a code with a user id, and payment
 * reports success or fail. The payment path also keeps the last order's fields in public instance
 * fields.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class Cocos2dxHandler extends Handler {
	/**
	 * These are the codes handleMessage recognises, and any other code is ignored. The sender must
	 * put the matching payload in msg.obj: a DialogMessage for the dialog and message box, an
	 * EditBoxMessage for the edit box, a String for open and run URL, and a HashMap of strings for
	 * pay. Login and logout read no payload.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_SHOW_MESSAGEBOX = 3;
	public static final int HANDLER_OPEN_URL = 4;
	public static final int HANDLER_RUN_URL = 9;
	public static final int HANDLER_CHANNEL_LOGIN = 14;
	public static final int HANDLER_CHANNEL_LOGOUT = 16;
	public static final int HANDLER_BAIDUPAY = 13;

	/**
	 * The reference is weak, so a queued message does not keep a destroyed activity alive; each
	 * action fetches the activity with get() when it runs.
	 */
	private WeakReference<Cocos2dxActivity> mActivity;

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_SHOW_MESSAGEBOX:
			show_messagebox(msg);
			break;
		case HANDLER_OPEN_URL:
			open_url(msg);
			break;
		case HANDLER_RUN_URL:
			run_url(msg);
			break;
		case HANDLER_CHANNEL_LOGIN:
			channel_login(msg);
			break;
		case HANDLER_CHANNEL_LOGOUT:
			channel_logout(msg);
			break;
		case HANDLER_BAIDUPAY:
        	pay_nonet_baidupay(msg);
        	break;
		default:
			break;
		}
	}

	/**
	 * Shows a plain alert whose Ok button only dismisses it; nothing is reported back to native
	 * code.
	 */
	private void showDialog(Message msg) {
		Cocos2dxActivity theActivity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;

		new AlertDialog.Builder(theActivity)
				.setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}
	
/**
 * arg1 picks the layout: 0 gives one confirm button, 1 adds a cancel button, and any other value
 * shows nothing. Both dialogs are non-cancelable, so the back key or an outside tap cannot close
 * them without a button reporting ok or cancel through do_messagebox_callback.
 */
private void show_messagebox(Message msg) {
	    	final Cocos2dxActivity theActivity = mActivity.get();
	    	DialogMessage dialogMessage = (DialogMessage) msg.obj;
	    	if(msg.arg1 == 0){
				 new AlertDialog.Builder(theActivity)
					.setTitle(dialogMessage.title)
					.setMessage(dialogMessage.message)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Cocos2dxHelper.do_messagebox_callback("ok");
								}
							}).create().show();
	    	}
	    	else if(msg.arg1 == 1){
	    		  new AlertDialog.Builder(theActivity)
           .setTitle(dialogMessage.title)
           .setMessage(dialogMessage.message)
           .setCancelable(false)
           .setPositiveButton("确定",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog,
                               int whichButton) {
                           Cocos2dxHelper.do_messagebox_callback("ok");
                       }
                   })
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Cocos2dxHelper.do_messagebox_callback("cancel");
			}
		}).create().show();
	    	}
	    }
/**
 * Starts the DKPlatform login and does not read msg. The callback parses the JSON response and
 * reports either code 0 with bd_uid or code 2 with an empty id.
 */
private void channel_login(Message msg){	
	DKPlatform.getInstance().invokeBDLogin(mActivity.get(),new IDKSDKCallBack() {
		
		@Override
		public void onResponse(String response) {
			try
            {
                JSONObject jsonObject = new JSONObject(response);
                int function_code = jsonObject.getInt("function_code");
                // A response that is not JSON or lacks either key throws here, and the catch block
                // reports it as 2 with an empty id.
                String bduid = jsonObject.getString("bd_uid");
                // 7000 and 7007 both report code 0 with the uid, while 7001 and every other code
                // report 2.
                if (function_code == 7000)
                {//登录成功
                	Cocos2dxHelper.nativechannellogincallback(0, bduid);
                }
                else if (function_code == 7001)
                {//登录失败
                	Cocos2dxHelper.nativechannellogincallback(2, "");
                }
                else if (function_code == 7007)
                {//游戏帐号登出
                	Cocos2dxHelper.nativechannellogincallback(0, bduid);
                }
                else
                {//其他情况
                	Cocos2dxHelper.nativechannellogincallback(2, "");
                }
            }
            catch (Exception e)
            {
            	Cocos2dxHelper.nativechannellogincallback(2, "");
                
                e.printStackTrace();
            }
		}
	});
}

/**
 * Asks DKPlatform to run its exit flow and kills this process on any response string; msg is not
 * read.
 */
private void channel_logout(Message msg){
	
	
	DKPlatform.getInstance().bdgameExit(mActivity.get(), new IDKSDKCallBack() {
		@Override
		public void onResponse(String response) {
			 android.os.Process.killProcess(android.os.Process.myPid());
		}
	});
}

private void open_url(Message msg){
	// msg.obj must be a String holding the URL to hand to the system as an ACTION_VIEW intent.
	String str_url = (String)msg.obj;
	Intent intent = new Intent();
	intent.setAction(Intent.ACTION_VIEW);
    Uri content_url = Uri.parse(str_url);  
    intent.setData(content_url);  
    Cocos2dxActivity theActivity = mActivity.get();  
    theActivity.startActivity(intent);
}

/**
 * msg.obj is a package name, not a URL. getLaunchIntentForPackage returns null when that package
 * is not installed or has no launcher entry, and then nothing starts.
 */
private void run_url(Message msg){
	String str_url = (String)msg.obj;	  
	Intent intent1 = mActivity.get().getPackageManager().getLaunchIntentForPackage(str_url);  
	        if (intent1 != null) {
	        	mActivity.get().startActivity(intent1);
	        }
	
}
/**
 * Runs a pay-center purchase from a map holding order_id, product_id, price and product_name. The
 * values are stored in the public fields below, wrapped in a GamePropsInfo and passed to
 * DKPlatform. The callback reports success to native code only for status 3010, and fail for every
 * other status or any exception.
 */
private void pay_nonet_baidupay(Message msg){
	HashMap<String,String> map = (HashMap<String,String>)msg.obj;
	
    // A missing key gives null, which is stored and passed on as it is.
    str_baidupay_order_id = (String)map.get("order_id");
    str_baidupay_product_id = (String)map.get("product_id");
    str_baidupay_price = (String)map.get("price");
    str_baidupay_name = (String)map.get("product_name");
    
    
    Log.e("cocos2d","str_baidupay_order_id:" + str_baidupay_order_id + ",str_PropsInfo_id:" + str_baidupay_product_id + ",pro_id:" + str_baidupay_product_id + ",price:" + str_baidupay_price);
    
    // The constructor takes product id, name, price, order id, which differs from the order the
    // map keys are read in.
    GamePropsInfo propsSecond = new GamePropsInfo(str_baidupay_product_id, str_baidupay_name, str_baidupay_price, str_baidupay_order_id);
    propsSecond.setThirdPay("qpfangshua");
    IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {
        public void onResponse(String retCode) {
            Log.d("GamePropsActivity", retCode);
            try
            {
            	
                JSONObject jsonObject = new JSONObject(retCode);
                // getInt throws if function_status_code is absent or not a number, and the catch
                // block turns that into fail.
                int mStatusCode = jsonObject.getInt("function_status_code");
                if (mStatusCode == 3010)
                {//道具购买成功
                	String order_id = "";
                	String product_id = "";
                	String order_status = "";
                	String order_price = null;
                	String pay_channel = "";

                	// Each optional bd_order_* key keeps its default when absent; the has() checks
                	// avoid the JSONException that getString would throw.
                	if (jsonObject.has("bd_order_id"))
                	{
                		order_id = jsonObject.getString("bd_order_id");
                	}
                	if (jsonObject.has("bd_order_status"))
                	{
                		order_status = jsonObject.getString("bd_order_status");
                	}
                	
                	if (jsonObject.has("bd_order_product_id"))
                	{
                		product_id = jsonObject.getString("bd_order_product_id");
                	}
                	if (jsonObject.has("bd_order_price"))
                	{
                		order_price = jsonObject.getString("bd_order_price");
                	}
                	if (jsonObject.has("bd_order_pay_channel"))
                	{
                		pay_channel = jsonObject.getString("bd_order_pay_channel");
                	}
                	
                	
                	// 有原始金额时以原始金额为准
                	if (jsonObject.has("bd_order_price_original"))
                	{
                		order_price = jsonObject.getString("bd_order_price_original");
                	}
                	
                	
                	
                	int real_money = 0;
                	
                	if("".equals(order_price) || order_price == null){
                		real_money = Integer.valueOf(order_price).intValue() * 10;
                	}
                	else{
                		real_money = Integer.valueOf(order_price).intValue() * 10;
                	}
                	
                	Log.e("cocos2d","道具购买成功!\n金额:" + order_price + "元");
                	Cocos2dxHelper.nativenonetbaidupaycallback("success");
                }
                else if (mStatusCode == 3015)
                {//合作方透传数据不合法
                	Log.e("cocos2d","用户透传数据不合法");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
                else if (mStatusCode == 3014)
                {//玩家关闭了支付中心,未完成支付.
                	Log.e("cocos2d","玩家关闭支付中心");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
                else if (mStatusCode == 3011)
                {//购买失败
                	Log.e("cocos2d","购买失败");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
                else if (mStatusCode == 3013)
                {//购买出现异常
                	Log.e("cocos2d","购买出现异常");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
                else if (mStatusCode == 3012)
                {//玩家取消支付
                	Log.e("cocos2d","玩家取消支付");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
                else
                {
                	Log.e("cocos2d","未知情况");
                	Cocos2dxHelper.nativenonetbaidupaycallback("fail");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Cocos2dxHelper.nativenonetbaidupaycallback("fail");
            }
        }
    };
    // The outcome comes back through RechargeCallback rather than as a return value.
    DKPlatform.getInstance().invokePayCenterActivity(mActivity.get(), propsSecond, null, null, null, null, RechargeCallback);

}

/**
 * These hold the last order passed to pay_nonet_baidupay. Each call overwrites all four, and they
 * stay set after the purchase ends.
 */
public String str_baidupay_order_id = "";
public String str_baidupay_product_id = "";
public String str_baidupay_price = "";
public String str_baidupay_name = "";

	

	/**
	 * Passes every EditBoxMessage field, in constructor order, together with the weakly held
	 * activity.
	 */
	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;

		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(
				mActivity.get(), 
				editBoxMessage.title,
				editBoxMessage.content, 
				editBoxMessage.inputMode,
				editBoxMessage.inputFlag, 
				editBoxMessage.returnType,
				editBoxMessage.maxLength);

		dialog.show();
	}

	/**
	 * Payload for HANDLER_SHOW_DIALOG and HANDLER_SHOW_MESSAGEBOX; for the message box, msg.arg1
	 * carries the button layout separately.
	 */
	public static class DialogMessage {
		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}

		public String title;
		public String message;
	}
		
    /**
     * Payload for HANDLER_SHOW_EDITBOX_DIALOG. Its constructor takes title before content, and the
     * ints go to Cocos2dxEditBoxDialog unchanged.
     */
    public static class EditBoxMessage {
    	public EditBoxMessage(String title, String content,int inputMode, int inputFlag, int returnType, int maxLength) {
    		this.content = content;
    		this.title = title;
    		
    		this.inputMode = inputMode;
    		this.inputFlag = inputFlag;
    		this.returnType = returnType;
    		this.maxLength = maxLength;
    	}
    	
    	public String title;
    	public String content;
    	
    	public int inputMode;
    	public int inputFlag;
    	public int returnType;
    	public int maxLength;
    }
}
