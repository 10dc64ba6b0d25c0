/*
 * Stand-in for the Rokon engine (not the engine itself): layers of sprites, the Box2D world and
 * the callbacks the game overrides. Each frame the game loop runs, the world steps unless
 * physics is paused, and every sprite in every layer updates.
 */
package com.telrora.rokon;

import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class Scene {
	static World lastWorld;

	public RokonActivity activity;
	public World world;

	private final ArrayList<ArrayList<Sprite>> layers = new ArrayList<ArrayList<Sprite>>();
	private boolean physicsPaused;

	public Scene(int layerCount, int[] layerCapacities) {
		for (int i = 0; i < layerCount; i++) {
			layers.add(new ArrayList<Sprite>(layerCapacities[i]));
		}
	}

	/** A sprite already in this layer is not added twice; one in another layer moves. */
	public void add(int layer, Sprite sprite) {
		if (sprite.scene == this && sprite.layer == layer) {
			return;
		}
		if (sprite.scene != null) {
			sprite.scene.detach(sprite);
		}
		layers.get(layer).add(sprite);
		sprite.scene = this;
		sprite.layer = layer;
	}

	void detach(Sprite sprite) {
		layers.get(sprite.layer).remove(sprite);
		sprite.scene = null;
	}

	public void setWorld(World world) {
		this.world = world;
		lastWorld = world;
	}

	public void pausePhysics() {
		physicsPaused = true;
	}

	public void resumePhysics() {
		physicsPaused = false;
	}

	public void useInvoke() {
	}

	void frame() {
		onGameLoop();
		if (world != null && !physicsPaused) {
			world.step(1 / 60f, 8, 3);
		}
		for (ArrayList<Sprite> layer : layers) {
			for (Sprite sprite : new ArrayList<Sprite>(layer)) {
				if (sprite.scene == this) {
					sprite.onUpdate();
				}
			}
		}
	}

	public void onGameLoop() {
	}

	public void onTouchDown(float x, float y, MotionEvent event, int pointerCount, int pointerId) {
	}

	public void onTouchMove(float x, float y, MotionEvent event, int pointerCount, int pointerId) {
	}

	public void onTouchUp(float x, float y, MotionEvent event, int pointerCount, int pointerId) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onReady() {
	}
}
