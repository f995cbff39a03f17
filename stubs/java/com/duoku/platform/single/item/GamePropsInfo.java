/* Stand-in for Baidu's single-player game SDK (sign-in and billing), which no registry serves. */
package com.duoku.platform.single.item;

/** A product to buy in the pay center. */
public class GamePropsInfo {
	public final String str_id;
	public final String str_name;
	public final String str_price;
	public final String str_order_id;
	public String str_third_pay;

	public GamePropsInfo(String id, String name, String price, String orderId) {
		str_id = id;
		str_name = name;
		str_price = price;
		str_order_id = orderId;
	}

	public void setThirdPay(String thirdPay) {
		str_third_pay = thirdPay;
	}
}
