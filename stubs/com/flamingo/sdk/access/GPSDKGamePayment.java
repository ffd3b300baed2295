/*
 * Stand-in for the Guopan SDK's GPSDKGamePayment (com.flamingo.sdk.access): what the game asks to buy.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
	public Activity mCurrentActivity;
	public String mItemId;
	public String mItemName;
	public String mPaymentDes;
	public float mItemOrigPrice;
	public float mItemPrice;
	public String mSerialNumber;
	public String mReserved;
}
