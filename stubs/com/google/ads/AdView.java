// Stand-in for the old AdMob SDK's AdView, which no registry here serves: a View that shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener mListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** No ad is ever served: the listener hears that none came. */
	public void loadAd(AdRequest request) {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	/** Holds nothing to release. */
	public void destroy() {
	}
}
