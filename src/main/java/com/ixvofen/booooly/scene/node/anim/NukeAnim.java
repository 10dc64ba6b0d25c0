/*
 * Spins a sprite one turn every 500 ticks. When an interval is set, it also fades the sprite out
 * while growing it around its own centre to three times its size over that interval. Once the
 * interval has passed and alpha is below 0.1, the sprite is removed from the scene.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class NukeAnim extends Modifier {

	protected long _startTick;
	protected long _interval = 1000;
	protected long _intervalTick;
	protected float ox;
	protected float oy;
	protected float ow;
	protected float oh;
	
	public void setInterval(float interval) {
		// The interval is given in seconds and stored in ticks, and the fade clock restarts here,
		// so the fade runs from this call.
		_interval = (long) (1000*interval);
		_intervalTick = Time.getTicks();
	}

	public void onStart(Sprite sprite) {
		_startTick = Time.getTicks();
		ox = sprite.x;
		oy = sprite.y;
		ow = sprite.getWidth();
		oh = sprite.getHeight();
	}

	public void onUpdate(Sprite sprite) {
		long current = Time.getTicks();
		long nGap = current - _startTick;
		// For example, 250 ticks after the start gives 180 degrees.
		sprite.setRotation(360f*nGap/500.0f);
		// An interval of zero leaves only the spin, and also avoids dividing by zero below.
		if(_interval != 0) {
			if(nGap > _interval && sprite.getAlpha() < 0.1f)
				sprite.remove();
			else{
				current = Time.getTicks();
				long gap = current - _intervalTick;
				// Halfway through, normGap is 0.5: alpha is 0.5, the size is doubled, and the
				// top-left moves back by half a width, so the centre stays put.
				float normGap = (float)gap/_interval;
				sprite.setAlpha(1-normGap);
				sprite.setXY(ox - ow*normGap, oy - oh*normGap);
				sprite.setSize(ow + ow*2*normGap, oh + oh*2*normGap);
			}
		}
	}

	public void onEnd(Sprite sprite) {
	}

}
