/*
 * Modifier that pulses a sprite's alpha between 0.3 and 1 for as long as it is attached; it never
 * calls end() itself.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class BuyAnim extends Modifier{
	private static final float MAX_ALPHA = 1f;
	private static final float MIN_ALPHA = 0.3f;
	private static final long MAX_DIFF_TICK = 100;
	private float duration;
	private int sign = -1;

	public BuyAnim(int duration) {
		this.duration = duration;
	}

	@Override
	public void onStart(Sprite sprite) {

	}

	@Override
	public void onEnd(Sprite sprite) {

	}

	@Override
	public void onUpdate(Sprite sprite) {
		// The frame gap is capped at 100 ticks, so after a stall the alpha moves one bounded step
		// instead of jumping.
		long diff = Time.getTicks() - Time.getLastTicks();
		if (diff >= MAX_DIFF_TICK) {
			diff = MAX_DIFF_TICK;
		}

		// With a duration of 2000, a 100-tick frame changes alpha by 0.05, so a full sweep from 1
		// to 0.3 takes at least 1400 ticks. The sign starts negative, so the pulse fades first.
		float nextAlpha = sprite.getAlpha() + sign * (diff / duration);
		// Clamping to the limit and flipping the sign makes the pulse reverse at each end instead
		// of overshooting.
		if (nextAlpha < MIN_ALPHA) {
			nextAlpha = MIN_ALPHA;
			sign = 1;
		} else if (nextAlpha > MAX_ALPHA) {
			nextAlpha = MAX_ALPHA;
			sign = -1;
		}

		sprite.setAlpha(nextAlpha);
	}

}
