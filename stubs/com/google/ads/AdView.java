// Stand-in for the ad service's SDK (not rebuilt): the banner view of the main layout. There is
// no ad service here, so a request loads nothing and the banner stays empty.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
