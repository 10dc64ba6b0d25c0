/*
 * Modifier for a SpriteGroup that slams in and then drifts away. On the first update it sets the
 * sprite to ten times its size around the same centre and shrinks it to normal over 200 ms while
 * fading in. From 200 ms it grows to 1.5 times its size while fading out over 1500 ms. At 1700 ms
 * it ends, and onEnd casts the sprite to SpriteGroup and detaches it, so it must only be attached
 * to a group.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.ixvofen.booooly.scene.node.SpriteGroup;
import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class BonusAnim extends Modifier {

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
    		if(lifetick >= 1700){
    			end();
    		}
    		else{
    			if(!_anim1Start){
    				// Offsetting by five widths from the centre keeps a tenfold size centred; for
    				// a width of 20 and a centre x of 100, x becomes 0 and the width 200.
    				sprite.setXY(_initCenterX - _initWidth*5, _initCenterY - _initHeight*5);
    				sprite.setSize(_initWidth*10, _initHeight*10);
    				sprite.move(_initCenterX - _initWidth/2, _initCenterY - _initHeight/2, _initWidth, _initHeight, 200, 3);
    				sprite.fade(0f, 1f, 200, 3);
    				_anim1Start = true;
    			}
    			if(lifetick >= 200 && !_anim2Start){
    				// Half of 1.5 times the size is taken off the centre, so the enlarged sprite
    				// stays centred on the original point.
    				sprite.move(_initCenterX - _initWidth/2*1.5f, _initCenterY - _initHeight/2*1.5f, _initWidth * 1.5f, _initHeight * 1.5f, 1500, 3);
    				sprite.fade(1f, 0f, 1500, 3);
    				_anim2Start = true;
    			}
    		}
    }
    
    public void onEnd(Sprite sprite) {
    		((SpriteGroup)sprite).removeAll();
    }
}
