/*
 * Stand-in for the Rokon engine (not the engine itself): an atlas packs textures for the GPU,
 * and nothing is uploaded or drawn here, so its calls have nothing to do.
 */
package com.telrora.rokon;

public class TextureAtlas {
	public void insert(Texture texture) {
	}

	public void complete() {
	}

	public void setUnloaded() {
	}
}
