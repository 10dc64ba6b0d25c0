/*
 * Stand-in for the Rokon engine (not the engine itself): the clock of the current frame.
 * It reads SystemClock, so Robolectric's clock drives it.
 */
package com.telrora.rokon;

import android.os.SystemClock;

public class Time {
	private static long ticks, lastTicks;

	static void reset() {
		ticks = lastTicks = SystemClock.uptimeMillis();
	}

	static void update() {
		lastTicks = ticks;
		ticks = SystemClock.uptimeMillis();
	}

	/** Milliseconds of the current frame. */
	public static long getTicks() {
		return ticks;
	}

	/** Milliseconds of the frame before. */
	public static long getLastTicks() {
		return lastTicks;
	}
}
