/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app). Billing is not rebuilt: no
 * payment page opens and nothing is charged, so pay answers at once that the order is unpaid
 * (resultStatus 4000). The app's server alone then tells the order's state.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Pays the order that orderInfo describes and returns the result text; runs off the main thread. */
	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={订单未支付};result={}";
	}
}
