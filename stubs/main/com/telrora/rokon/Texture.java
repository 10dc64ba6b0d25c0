/*
 * Stand-in for the Rokon engine (not the engine itself): a texture is only its size, read from
 * the PNG header of the image file in the app's assets, cut into a grid of equal tiles. Nothing
 * is decoded or drawn.
 */
package com.telrora.rokon;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Texture {
	static AssetManager assets;

	private final int width, height, columns, rows;

	public Texture(String path) {
		this(path, 1, 1);
	}

	public Texture(String path, int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		try (InputStream in = assets.open(path)) {
			DataInputStream data = new DataInputStream(in);
			// PNG: 8 byte signature, IHDR length and type, then width and height (big-endian).
			data.skipBytes(16);
			width = data.readInt();
			height = data.readInt();
		} catch (IOException e) {
			throw new IllegalArgumentException("texture " + path, e);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTileWidth() {
		return width / columns;
	}

	public int getTileHeight() {
		return height / rows;
	}
}
