/*
 * Modifier for a SpriteGroup that blooms out of its centre, holds, then grows and fades. The first
 * update collapses it to zero size at its centre and expands it to 0.7 of its size over 800 ms
 * while fading in. From 2000 ms it grows to full size while fading out over 800 ms. It ends at
 * 2800 ms, and onEnd casts the sprite to SpriteGroup and removes it.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.ixvofen.booooly.scene.node.SpriteGroup;
import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class BoooolyAnim extends Modifier {

    protected long _startTick;
    float _initWidth, _initHeight;
    float _initCenterX,_initCenterY;
    public boolean _anim1Start,_anim2Start;
    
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
    		if(lifetick >= 2800){
    			end();
    		}
    		else{
    			if(!_anim1Start){
    				// The size recorded in onStart is reused, so the first phase ends at 0.7 of
    				// the starting size and the second phase ends at exactly that size.
    				sprite.setXY(_initCenterX, _initCenterY);
    				sprite.setSize(0, 0);
    				sprite.move(_initCenterX - _initWidth/2*0.7f, _initCenterY - _initHeight/2*0.7f, _initWidth * 0.7f, _initHeight * 0.7f, 800, 3);
    				sprite.fade(0f, 1f, 800, 3);
    				_anim1Start = true;
    			}
    			// Between 800 and 2000 ms no call is made, so the sprite holds at 0.7 scale and
    			// full alpha.
    			if(lifetick >= 2000 && !_anim2Start){
    				sprite.move(_initCenterX - _initWidth/2, _initCenterY - _initHeight/2, _initWidth, _initHeight, 800, 3);
    				sprite.fade(1f, 0f, 800, 3);
    				_anim2Start = true;
    			}
    		}
    }
    
    public void onEnd(Sprite sprite) {
    		((SpriteGroup)sprite).removeAll();
    }
}
