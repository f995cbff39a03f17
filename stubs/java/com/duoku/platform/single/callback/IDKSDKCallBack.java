/* Stand-in for Baidu's single-player game SDK (sign-in and billing), which no registry serves. */
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	public void onResponse(String response);
}
