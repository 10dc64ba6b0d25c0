/*
 * Moves a SpriteGroup endlessly between yTop and yBottom at a fixed x: down over 1000 ms, then
 * back up over 1500 ms. onUpdate only watches for either bound being reached and starts the
 * opposite move; the modifier never ends itself, and onEnd casts the sprite to SpriteGroup and
 * removes it.
 */
package com.ixvofen.booooly.scene.node.anim;

import com.ixvofen.booooly.scene.node.SpriteGroup;
import com.telrora.rokon.Modifier;
import com.telrora.rokon.Sprite;

public class MoreLevelAnim extends Modifier {

	private float x;
	private float yTop;
	private float yBottom;
	private static final int MOVING_UP = 1;
	private static final int MOVING_DOWN = 2;
	private int state;

	public MoreLevelAnim(float x, float yTop, float yBottom) {
		this.x = x;
		this.yTop = yTop;
		this.yBottom = yBottom;
	}

	@Override
	public void onStart(Sprite sprite) {
		state = MOVING_DOWN;
		moveDown(sprite);
	}

	@Override
	public void onEnd(Sprite sprite) {
		((SpriteGroup)sprite).removeAll();
	}

	@Override
	public void onUpdate(Sprite sprite) {
		// The state check stops the direction from being reversed twice while the sprite is still
		// sitting on a bound.
		if (state == MOVING_DOWN && sprite.getY() >= yBottom) {
			moveUp(sprite);
		} else if (state == MOVING_UP && sprite.getY() <= yTop) {
			moveDown(sprite);
		}
	}

	private void moveDown(Sprite sprite) {
		state = MOVING_DOWN;
		// Snapping to the start point before each move discards any overshoot past the bound, so
		// every pass covers the same full distance.
		sprite.setXY(x, yTop);
		sprite.moveTo(x, yBottom, 1000, 1);
	}
	
	private void moveUp(Sprite sprite) {
		state = MOVING_UP;
		sprite.setXY(x, yBottom);
		sprite.moveTo(x, yTop, 1500, 1);
	}

}
