// Stand-in for Google Mobile Ads' AdView (no ad server is reachable here): a plain View that
// reports "no fill" to its listener whenever an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/** The error code that the SDK gives when no ad is there to show. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		// This always reports no fill, unlike the SDK, which requests an ad.
		if (listener != null)
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
