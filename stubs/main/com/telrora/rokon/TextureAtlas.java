/*
 * Stand-in for the Rokon engine (not the engine itself): an atlas only groups its textures, as
 * nothing is uploaded to a GPU here.
 */
package com.telrora.rokon;

import java.util.ArrayList;

public class TextureAtlas {
	private final ArrayList<Texture> textures = new ArrayList<Texture>();
	private boolean loaded;

	public void insert(Texture texture) {
		textures.add(texture);
	}

	public void complete() {
		loaded = true;
	}

	public void setUnloaded() {
		loaded = false;
	}
}
