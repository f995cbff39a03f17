/*
 * Stand-in for Baidu's single-player game SDK (sign-in and billing), which no registry serves.
 * Nobody signs in or pays here: login is refused ({"function_code":7001}) and the pay center
 * answers unpaid ({"function_status_code":3014}, the player closed it) unless a test's own call
 * sets another answer; each initialisation of the SDK starts again from these. Each answer goes
 * through the caller's callback at once.
 */
package com.duoku.platform.single;

import android.app.Activity;
import android.app.Application;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {
	private static DKPlatform the_instance = new DKPlatform();

	private Application the_application;
	private GamePropsInfo the_pay_props;
	private String str_login_answer;
	private String str_pay_answer;

	public static DKPlatform getInstance() {
		return the_instance;
	}

	public void invokeBDInitApplication(Application application) {
		the_application = application;
		str_login_answer = "{\"function_code\":7001}";
		str_pay_answer = "{\"function_status_code\":3014}";
	}

	public void invokeBDLogin(Activity activity, IDKSDKCallBack callback) {
		callback.onResponse(str_login_answer);
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
		callback.onResponse("{}");
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object unused1, Object unused2,
			Object unused3, Object unused4, IDKSDKCallBack callback) {
		the_pay_props = props;
		callback.onResponse(str_pay_answer);
	}

	/** For tests: what the SDK was initialised with, and what reached the pay center last. */
	public Application get_application() {
		return the_application;
	}

	public GamePropsInfo get_pay_props() {
		return the_pay_props;
	}

	/** For tests: the answers that the next logins and payments get. */
	public void set_login_answer(String answer) {
		str_login_answer = answer;
	}

	public void set_pay_answer(String answer) {
		str_pay_answer = answer;
	}
}
