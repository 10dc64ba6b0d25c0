/*
 * Pops a score group out of its centre as it rises 50 px, grows, and fades away. The first update
 * collapses it to a point, then grows it to full size 50 px higher while fading in over 400 ms.
 * From 600 ms it doubles in size around that raised centre while fading out over 400 ms. At 1000
 * ms it ends, and onEnd casts the sprite to SpriteGroup and removes it.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.scene.node.SpriteGroup;
import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class PopScoreAnim extends Modifier {

    protected long _startTick;
    float _initWidth, _initHeight;
    float _initCenterX,_initCenterY;
    boolean _anim1Start,_anim2Start;
    
    public void onStart(Sprite sprite){
    		_startTick = Time.getTicks();
    		_initWidth = sprite.getWidth();
    		_initHeight = sprite.getHeight();
    		_initCenterX = sprite.x + _initWidth/2;
    		_initCenterY = sprite.y + _initHeight/2;
    		_anim1Start = false;
    		_anim2Start = false;
    }
    
    public void onUpdate(Sprite sprite) {
    		long lifetick = Time.getTicks() - _startTick;
    		if(lifetick >= 1000){
    			end();
    		}
    		else{
    			// Common._nodAnimation reads false on the first update of each run and true on
    			// every later update before the end.
    			Common._nodAnimation = _anim1Start;
    			if(!_anim1Start){
    				sprite.setXY(_initCenterX, _initCenterY);
    				sprite.setSize(0, 0);
    				sprite.move(_initCenterX - _initWidth/2, _initCenterY - _initHeight/2 - 50, _initWidth, _initHeight, 400, 1);
    				sprite.fade(0f, 1f, 400, 3);
    				_anim1Start = true;
    			}
    			if(lifetick >= 600 && !_anim2Start){
    				// The size doubles around the same centre, 50 px above the original, so the
    				// sprite grows in place instead of drifting.
    				sprite.move(_initCenterX - _initWidth, _initCenterY - _initHeight - 50, _initWidth*2, _initHeight*2, 400, 1);
    				sprite.fade(1f, 0f, 400, 3);
    				_anim2Start = true;
    			}
    		}
    }
    
    public void onEnd(Sprite sprite) {
    		((SpriteGroup)sprite).removeAll();
    }
}
