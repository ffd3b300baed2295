/*
 * Stand-in for the Guopan SDK's GPPayResult (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public class GPPayResult {
	public int mErrCode;
}
