/*
 * Stand-in for the Guopan SDK (com.flamingo.sdk.access), a sign-in and billing service that can't be had here.
 * Init answers 0; login signs in and hands out a new token each time and one user id;
 * buy always answers unpaid. Every call is logged under the tag "GPSDK".
 */
package com.flamingo.sdk.access;

import android.content.Context;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class GPApiFactory {
	private static final int PAY_UNPAID = 1;
	private static final String TAG = "GPSDK";
	private static GPApiFactory sApi = new GPApiFactory();

	private String mToken;
	private String mUin;

	public static GPApiFactory getGPApi() {
		return sApi;
	}

	public void setLogOpen(boolean open) {
		Log.d(TAG, "setLogOpen " + open);
	}

	public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
		Log.d(TAG, "initSdk appId=" + appId);
		GPSDKInitResult result = new GPSDKInitResult();
		result.mInitErrCode = 0;
		obsv.onInitFinish(result);
	}

	public void login(Context context, IGPUserObsv obsv) {
		if (mUin == null) {
			mUin = String.valueOf(10000000 + new Random().nextInt(90000000));
		}
		mToken = UUID.randomUUID().toString();
		Log.d(TAG, "login uin=" + mUin);
		GPUserResult result = new GPUserResult();
		result.mErrCode = 0;
		obsv.onFinish(result);
	}

	public String getLoginToken() {
		return mToken;
	}

	public String getLoginUin() {
		return mUin;
	}

	public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
		Log.d(TAG, "buy " + payment.mItemId + " " + payment.mItemName + " price=" + payment.mItemPrice
				+ " serial=" + payment.mSerialNumber + " reserved=" + payment.mReserved);
		GPPayResult result = new GPPayResult();
		result.mErrCode = PAY_UNPAID;
		obsv.onPayFinish(result);
	}
}
