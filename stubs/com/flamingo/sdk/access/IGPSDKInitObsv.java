/*
 * Stand-in for the Guopan SDK's IGPSDKInitObsv (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
	void onInitFinish(GPSDKInitResult initResult);
}
