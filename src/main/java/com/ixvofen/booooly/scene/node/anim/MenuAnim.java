/*
 * Drops a sprite onto a ground line and lets it settle with two shrinking bounces. setGround must
 * be called before it starts. After a 20-tick delay it falls linearly for 250 ms, bounces to 0.37
 * of the drop height over 500 ms, then to 0.1 over 250 ms, and at 1000 ms it snaps to the ground
 * and ends.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class MenuAnim extends Modifier {

	protected long _startTick;
	protected float _height,_groundY;
	protected boolean _endDelay;
	protected static final long time1=250, time2=500, time3=250;
	
	protected float _delay=20.0f;
	public void setGround(float startY, float groundY) {
		_height = groundY - startY;
		_groundY = groundY;
	}

	public void onStart(Sprite sprite) {
		_startTick = Time.getTicks();
		_endDelay = false;
	}

	public void onUpdate(Sprite sprite) {
		long nGap = Time.getTicks() - _startTick;
		if(!_endDelay){
			if(nGap < _delay){
				return;
			}
			else{
				_endDelay = true;
				// Restarting the clock when the delay ends makes every later phase measured from
				// the end of the delay; the sprite is not moved on this tick.
				_startTick = Time.getTicks();
				return;
			}
		}
		// 250 + 500 + 250 equals 1000, so the last bounce runs to the end and the sprite is pinned
		// exactly on the ground.
		if(nGap >= 1000) {
			sprite.y = _groundY;
			end();
		}
		else if(nGap < time1){
			// Linear fall: halfway through, at nGap 125, the sprite is half the drop height above
			// the ground.
			float nStep = _height * (float)(time1 - nGap)/time1;
			sprite.y = _groundY - nStep;
		}
		else if(nGap < time1+time2) {
			// Half a sine wave over the phase, so the bounce peaks at its midpoint, nGap 500, at
			// 0.37 of the height, and lands at 750.
			double fStep = (nGap - time1)*Math.PI/time2;
			sprite.y = _groundY - _height*0.37f*(float)Math.sin(fStep);
		}
		else{
			double fStep = (nGap - time1-time2)*Math.PI/time3;
			sprite.y = _groundY - _height*0.1f*(float)Math.sin(fStep);			
		}
	}

	public void onEnd(Sprite sprite) {
	}

}
