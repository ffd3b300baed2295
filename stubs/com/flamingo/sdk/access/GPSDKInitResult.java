/*
 * Stand-in for the Guopan SDK's GPSDKInitResult (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public class GPSDKInitResult {
	public int mInitErrCode;
}
