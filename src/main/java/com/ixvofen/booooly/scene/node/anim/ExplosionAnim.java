/*
 * Plays tiles 0 to 29 at 30 ticks each, then ends and removes the sprite from its scene; for
 * example, after 900 ticks nGap reaches 30 and it ends.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class ExplosionAnim extends Modifier {

	protected long _startTick;

	public void onStart(Sprite sprite) {
		_startTick = Time.getTicks();
		sprite.setTextureTile(0);
	}

	public void onUpdate(Sprite sprite) {
		int nGap = (int) ((Time.getTicks() - _startTick) / 30.0f);
		// A tile index of 30 or more is never set, so the last frame shown is tile 29.
		if (nGap >= 30)
			end();
		else
			sprite.setTextureTile(nGap);
	}

	public void onEnd(Sprite sprite) {
		sprite.remove();
	}

}
