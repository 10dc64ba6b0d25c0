/*
 * Stand-in for the Rokon engine (not the engine itself): the display's size in pixels.
 */
package com.telrora.rokon.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Graphics {
	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getWidthPixels() {
		return metrics().widthPixels;
	}

	public static int getHeightPixels() {
		return metrics().heightPixels;
	}

	public static int getHalfWidthPixels() {
		return getWidthPixels() / 2;
	}

	public static int getHalfHeightPixel() {
		return getHeightPixels() / 2;
	}
}
