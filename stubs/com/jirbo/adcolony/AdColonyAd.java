// Stand-in for AdColony's ad (an ad service, not rebuilt here): with no ad network, no ad is ever shown or skipped.
package com.jirbo.adcolony;

public class AdColonyAd {

	public boolean shown() {
		return false;
	}

	public boolean skipped() {
		return false;
	}
}
