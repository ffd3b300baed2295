/*
 * Stand-in for the Guopan SDK's IGPUserObsv (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public interface IGPUserObsv {
	void onFinish(GPUserResult result);
}
