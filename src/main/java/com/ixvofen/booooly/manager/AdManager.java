/*
 * Stand-in for the ad network (not the network itself): the banner is a plain placeholder view
 * that says it is an ad. It is handed out on the UI thread, laid out for the bottom of a
 * RelativeLayout, and the same banner is handed out again until removeAd ends it.
 */
package com.ixvofen.booooly.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdManager {
	private static final int AD_HEIGHT_DP = 50;

	public interface OnAdMakeListener {
		void onAdMaked(ViewGroup adView);
	}

	private static AdManager _inst = null;

	private ViewGroup banner;

	public static AdManager getInstance() {
		if (_inst == null) {
			_inst = new AdManager();
		}
		return _inst;
	}

	public void getAd(final Activity activity, final OnAdMakeListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (banner == null || banner.getContext() != activity) {
					TextView text = new TextView(activity);
					text.setText("Ad");
					text.setGravity(Gravity.CENTER);
					text.setTextColor(Color.BLACK);
					text.setBackgroundColor(Color.LTGRAY);
					FrameLayout view = new FrameLayout(activity);
					view.addView(text);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, getAdHeight(activity, view));
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					view.setLayoutParams(params);
					banner = view;
				}
				listener.onAdMaked(banner);
			}
		});
	}

	public void removeAd(ViewGroup adView) {
		if (adView == banner) {
			banner = null;
		}
	}

	public int getAdHeight(Activity activity, ViewGroup adView) {
		return (int) (AD_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
	}
}
