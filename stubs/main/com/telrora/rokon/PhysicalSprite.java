/*
 * Stand-in for the Rokon engine (not the engine itself): a sprite in Box2D world units that can
 * make a static box body in the world its scene set.
 */
package com.telrora.rokon;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

public class PhysicalSprite extends Sprite {
	public PhysicalSprite(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public void createStaticBox() {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		def.position.set(x + width / 2, y + height / 2);
		Body body = Scene.lastWorld.createBody(def);
		PolygonShape box = new PolygonShape();
		box.setAsBox(width / 2, height / 2);
		body.createFixture(box, 0);
		box.dispose();
	}
}
