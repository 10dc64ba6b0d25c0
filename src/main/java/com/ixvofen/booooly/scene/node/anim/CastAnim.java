/*
 * Frame animation that advances one texture tile every 10 ticks and never ends by itself. Tiles 0
 * to 29 are shared by all types; from tile 30 the frame comes from the row of framOver29 picked by
 * setType, and from 35 on it holds that row's last entry.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;

public class CastAnim extends Modifier {

	protected static final int[][] framOver29 = { 
		{30, 31, 32, 33, 34}, 
		{35, 36, 37, 38, 39}, 
		{45, 46, 47, 48, 49},
		{65, 66, 67, 68, 69}, 
		{50, 51, 52, 53, 54}, 
		{55, 56, 57, 58, 59}, 
		{60, 61, 62, 63, 64}, 
		{40, 41, 42, 43, 44} };
	
	protected long _startTick;
	protected int _type;

	/**
	 * The value is used as a row index into the eight-row table, so it must be 0 to 7 or the
	 * animation fails once it passes tile 29.
	 */
	public void setType(int objectId) {
		_type = objectId;
	}

	public void onStart(Sprite sprite) {
		_startTick = Time.getTicks();
		sprite.setTextureTile(0);
	}

	public void onUpdate(Sprite sprite) {
		int nGap = (int) ((Time.getTicks() - _startTick) / 10.0f);
		int tile = nGap;
		if (nGap > 29) {
			if (nGap > 34)
				tile = framOver29[_type][4];
			else {
				// For example, 320 ticks gives nGap 32 and picks column 2 of the chosen row.
				tile = framOver29[_type][nGap - 30];
			}
		}

		sprite.setTextureTile(tile);
	}

	public void onEnd(Sprite sprite) {
	}

}
