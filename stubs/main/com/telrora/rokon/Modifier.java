/*
 * Stand-in for the Rokon engine (not the engine itself): a per-frame behaviour attached to a
 * sprite. The sprite calls onStart on the first update after addModifier, onUpdate every frame,
 * and onEnd once after end().
 */
package com.telrora.rokon;

public abstract class Modifier {
	boolean started, ended;

	public abstract void onStart(Sprite sprite);

	public abstract void onUpdate(Sprite sprite);

	public abstract void onEnd(Sprite sprite);

	public void end() {
		ended = true;
	}
}
