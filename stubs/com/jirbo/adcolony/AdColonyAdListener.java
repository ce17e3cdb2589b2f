// Stand-in for AdColony's ad listener (an ad service, not rebuilt here).
package com.jirbo.adcolony;

public interface AdColonyAdListener {

	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
