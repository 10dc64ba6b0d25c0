/*
 * Stand-in for the Rokon engine (not the engine itself): a sprite's position, size, alpha, tile
 * and visibility, with the timed moves, fades, tile animation and modifiers that the game's
 * logic relies on. It draws nothing.
 */
package com.telrora.rokon;

import java.util.ArrayList;

public class Sprite {
	public float x, y, width, height;
	public float alpha = 1;
	public boolean animated;

	Scene scene;
	int layer;

	private Texture texture;
	private int tile;
	private boolean visible = true;
	private final ArrayList<Modifier> modifiers = new ArrayList<Modifier>();

	private boolean moving, movingSize;
	private long moveStart, moveTime;
	private float fromX, fromY, fromWidth, fromHeight, toX, toY, toWidth, toHeight;

	private boolean fading;
	private long fadeStart, fadeTime;
	private float fadeFrom, fadeTo;

	private int animFirst, animLast;
	private long animStart, animTileTime, animLoops;
	private boolean animReturnToFirst;

	public Sprite(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	/** Centres the sprite on (x, y). */
	public void centre(float x, float y) {
		this.x = x - width / 2;
		this.y = y - height / 2;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void setTextureTile(int tile) {
		this.tile = tile;
	}

	public void setRotation(float angle) {
	}

	public void setRotation(float angle, float pivotX, float pivotY) {
	}

	public void setName(String name) {
	}

	public void setTouchable() {
	}

	public void hide() {
		visible = false;
	}

	public void show() {
		visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Takes the sprite out of its scene. */
	public void remove() {
		if (scene != null) {
			scene.detach(this);
		}
	}

	/** True while the sprite is in a scene. */
	public boolean isAlive() {
		return scene != null;
	}

	/** Cycles tiles first..last, msPerTile each, loops times, then stops on first or last. */
	public void animate(int first, int last, long msPerTile, int loops, boolean returnToFirst) {
		animFirst = first;
		animLast = last;
		animTileTime = Math.max(1, msPerTile);
		animLoops = loops;
		animReturnToFirst = returnToFirst;
		animStart = Time.getTicks();
		tile = first;
		animated = true;
	}

	public void fade(float from, float to, long ms, int type) {
		alpha = from;
		fadeFrom = from;
		fadeTo = to;
		fadeTime = Math.max(1, ms);
		fadeStart = Time.getTicks();
		fading = true;
	}

	public void move(float x, float y, float width, float height, long ms, int type) {
		moveTo(x, y, ms, type);
		fromWidth = this.width;
		fromHeight = this.height;
		toWidth = width;
		toHeight = height;
		movingSize = true;
	}

	public void moveTo(float x, float y, long ms, int type) {
		fromX = this.x;
		fromY = this.y;
		toX = x;
		toY = y;
		moveTime = Math.max(1, ms);
		moveStart = Time.getTicks();
		moving = true;
		movingSize = false;
	}

	/** Ends moves, fades and tile animation; modifiers stay. */
	public void stop() {
		moving = false;
		fading = false;
		animated = false;
	}

	public void stopFade() {
		fading = false;
	}

	/** Adding a modifier again restarts it; a sprite never holds one twice. */
	public void addModifier(Modifier modifier) {
		modifier.started = false;
		modifier.ended = false;
		if (!modifiers.contains(modifier)) {
			modifiers.add(modifier);
		}
	}

	/** Drops every modifier without calling onEnd. */
	public void clearModifiers() {
		modifiers.clear();
	}

	/** Runs every frame while the sprite is in a scene, hidden or not. */
	public void onUpdate() {
		long now = Time.getTicks();
		if (moving) {
			float t = Math.min(1f, (now - moveStart) / (float) moveTime);
			x = fromX + (toX - fromX) * t;
			y = fromY + (toY - fromY) * t;
			if (movingSize) {
				width = fromWidth + (toWidth - fromWidth) * t;
				height = fromHeight + (toHeight - fromHeight) * t;
			}
			moving = t < 1f;
		}
		if (fading) {
			float t = Math.min(1f, (now - fadeStart) / (float) fadeTime);
			alpha = fadeFrom + (fadeTo - fadeFrom) * t;
			fading = t < 1f;
		}
		if (animated) {
			long count = animLast - animFirst + 1;
			long n = (now - animStart) / animTileTime;
			if (n >= count * animLoops) {
				animated = false;
				tile = animReturnToFirst ? animFirst : animLast;
			} else {
				tile = animFirst + (int) (n % count);
			}
		}
		for (Modifier modifier : new ArrayList<Modifier>(modifiers)) {
			if (!modifiers.contains(modifier)) {
				continue;
			}
			if (!modifier.started) {
				modifier.started = true;
				modifier.onStart(this);
			}
			if (!modifier.ended) {
				modifier.onUpdate(this);
			}
			if (modifier.ended) {
				modifiers.remove(modifier);
				modifier.onEnd(this);
			}
		}
	}
}
