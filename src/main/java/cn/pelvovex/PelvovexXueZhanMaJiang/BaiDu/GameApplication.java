/*
 * Registers the running Application with the DKPlatform SDK in onCreate, before the superclass
 * call, so the SDK holds the Application from process start.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import android.app.Application;
import android.content.Context;

import com.duoku.platform.single.DKPlatform;

public class GameApplication extends Application{
	
	// 允许自定义Applicaiton使用公共sdk
		@Override
		protected void attachBaseContext(Context base)
		{
			super.attachBaseContext(base);
		}
		/**
		 * 默认Applicaiton onCreate
		 */
		@Override
		public void onCreate()
		{
			// 公共sdk需要获得Applicaiton
			DKPlatform.getInstance().invokeBDInitApplication(this);
			super.onCreate();
		}
}
