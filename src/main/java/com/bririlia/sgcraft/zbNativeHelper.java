/*
 * Declares the native entry points through which Java pushes channel, phone, sign-in, upgrade and
 * payment state into the game; calls need libsgcraft loaded first.
 */
package com.bririlia.sgcraft;

/**
 * Java side of the bridge into the native game (libsgcraft), which zbMainActivity loads.
 */
public class zbNativeHelper {
	public static native void SetChannelName(String channel);
	public static native void SetInitPhoneInfo(String imei, String deviceId);
	public static native void SetLoginState(boolean isLogin);
	public static native void SetLoginUserData(String token, String uin, String userName);
	public static native void FinishPackageUpgrade(int state);
	public static native void SetPayOrderState(int state);
}
