// Stand-in for AdColony's video ad (an ad service, not rebuilt here): show() ends the attempt at once.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		listener.onAdColonyAdAttemptFinished(this);
	}
}
