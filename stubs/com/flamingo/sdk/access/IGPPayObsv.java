/*
 * Stand-in for the Guopan SDK's IGPPayObsv (com.flamingo.sdk.access), a sign-in and billing service.
 */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
	void onPayFinish(GPPayResult payResult);
}
