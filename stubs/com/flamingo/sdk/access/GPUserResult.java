/*
 * Stand-in for the Guopan SDK's GPUserResult (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public class GPUserResult {
	public int mErrCode;
}
