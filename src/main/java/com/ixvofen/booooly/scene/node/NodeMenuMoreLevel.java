/*
 * A sprite textured with more_level whose touch area is a rectangle set separately by
 * setClickRegion rather than its own bounds, with helpers to fade it in and out.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Sprite;

public class NodeMenuMoreLevel extends Sprite {
    public static final String TAG = "NodeMenuMoreLevel";

    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * Constructs a new {@link Sprite} instance.
     */
    public NodeMenuMoreLevel(float x, float y, float width, float height) {
        super(x, y, width, height);
        setTexture(Textures.more_level);
    }

    /**
     * 터치 영역을 설정한다.
     */
    public void setClickRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void fadeIn() {
        fade(0.0f, 1.0f, 500, 3);
    }

    public void fadeOut() {
        // Starts from the current alpha, so a fade-in still in progress drops to 0 without
        // jumping.
        fade(alpha, 0.0f, 50, 3);
    }

    public boolean isContains(float x, float y) {
        // All four edges are inclusive; the region only has meaning after setClickRegion has been
        // called.
        if(left <= x && right >= x && bottom >= y && top <= y) {
            return true;
        }
        return false;
    }

}
