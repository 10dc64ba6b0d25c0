/*
 * A ball sprite tied to a physics body that is scheduled into the scene, animated, nuked and reset
 * for reuse. start(interval) queues START with the Scheduler, which calls start() to drop any cast
 * sprite, pick a texture from _type, wake the body, center the ball on the cast position and add
 * it to the ball layer; a second entry sets _isStarted one second later. nuke plays NukeAnim, and
 * remove puts the fields back to their starting state and cancels pending start entries for this
 * ball. _type, _body and the cast position must be set before start() runs.
 */
package com.ixvofen.booooly.scene.node;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.booooly.scene.node.anim.CastAnim;
import com.ixvofen.booooly.scene.node.anim.NukeAnim;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeBall extends Sprite {

    public int _jointIndex;
    public boolean _visible;
    public int _type;
    public Body _body;

    /**
     * Center point where start() places the ball.
     */
    public float _castPosX;
    public float _castPosY;
    /**
     * Paired with _castAnim: whenever the sprite is set, its animation is ended along with it.
     */
    public Sprite _castSprite;
    public CastAnim _castAnim;

    public boolean _isNuke;
    public boolean _isStarted;

    protected NukeAnim _nukeAnim;
    /**
     * Records whether _nukeAnim is attached, so nuke adds it only once.
     */
    protected boolean _nukeAnimRun;

    /**
     * Constructor size, restored by remove after any resizing.
     */
    protected float _originalWidth;
    protected float _originalHeight;

    protected Scene _scene;

    public boolean _playContactSound;

    public NodeBall(Scene scene,
            float x, float y, float tileWidth, float tileHeight) {

        super(x, y, tileWidth, tileHeight);

        _scene = scene;
        _visible = false;
        _isNuke = false;
        _jointIndex = 0;
        _isStarted = false;

        _nukeAnim = new NukeAnim();
        _nukeAnimRun = false;

        _originalWidth = tileWidth;
        _originalHeight = tileHeight;
    }

    /**
     * Interval in seconds; the entry is frozen while the Scheduler is paused.
     */
    public void start(float interval) {
        Scheduler.inst().AddSchedule(this, interval, Scheduler.START);
    }

    public void start() {
        if (_castSprite != null) {
            _castAnim.end();
            _castAnim = null;
            _castSprite.remove();
            _castSprite = null;
        }

        // Types 0 to 9 each pick one texture; any other value keeps the current one.
        switch(_type) {
        case 0:
            setTexture(Textures.ball_1);
            break;
        case 1:
            setTexture(Textures.ball_2);
            break;
        case 2:
            setTexture(Textures.ball_3);
            break;
        case 3:
            setTexture(Textures.ball_4);
            break;
        case 4:
            setTexture(Textures.ball_5);
            break;
        case 5:
            setTexture(Textures.ball_6);
            break;
        case 6:
            setTexture(Textures.ball_7);
            break;
        case 7:
            setTexture(Textures.ball_8);
            break;
        case 8:
            setTexture(Textures.ball_bomb);
            break;
        case 9:
            setTexture(Textures.ball_black);
            break;
        }

        setTextureTile(0);

        // _body must be set before this runs.
        _body.setAwake(true);
        // Centers on the cast point: cast x 200 and width 40 give x 180.
        x = _castPosX - getWidth() / 2;
        y = _castPosY - getHeight() / 2;

        _scene.add(Common.BALL_LAYER, this);

        // _isStarted stays false until this entry fires a second later.
        Scheduler.inst().AddSchedule(this, 1.0f, Scheduler.START_SCHEDULE);
    }

    public void startSchedule() {
        _isStarted = true;
    }

    public void runBallAnimation() {
        if (_type == Common.OBJECT_BALL_BOMB) {
            // The bomb cycles frames 0 to 2 at 50 per frame.
            animate(0, 2, 50, Integer.MAX_VALUE, true);
        } else if (_type == Common.OBJECT_BALL_BLACK) {
            // Frame time is getRand(10, 20) times 100, e.g. 15 gives 1500, so balls do not animate
            // in step.
            animate(0, 6, Common.getRand(10, 20) * 100, Integer.MAX_VALUE, true);
        } else {
            animate(0, 9, Common.getRand(10, 20) * 100, Integer.MAX_VALUE, true);
        }
    }

    public void startNukeAnim() {
        stopAllActions();

        // Runs the nuke animation with no delay, after all other actions stop.
        _nukeAnim.setInterval(0);
        addModifier(_nukeAnim);
        _nukeAnimRun = true;
    }

    public void nuke(float interval) {
        nuke(interval, true);
    }

    public void nuke(float interval, boolean forceNukeWhenFreeze) {
        if (_castSprite != null) {
            _castAnim.end();
            _castAnim = null;
            _castSprite.remove();
            _castSprite = null;
        }
        // A ball never started is not in the scene, so no fade would ever free its pool slot.
        if (!isAlive()) {
            remove();
            return;
        }

        stopAllActions();

        _nukeAnim.setInterval(interval);
        // A repeated nuke only changes the interval of the animation already attached.
        if (!_nukeAnimRun) {
            addModifier(_nukeAnim);
        }
        _nukeAnimRun = true;

        // Only normal balls 0 to 7 change tile; bomb and black keep theirs.
        switch (_type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            setTextureTile(10);
            break;
        }
    }

    /**
     * Resets the ball to its just-built state so it can be started again.
     */
    @Override
    public void remove() {
        super.remove();

        if (_nukeAnimRun) {
            _nukeAnim.end();
        }
        _nukeAnimRun = false;

        // Cancels pending START entries for this ball so a late one cannot add it back after
        // removal.
        Scheduler.inst().removeStarts(this);

        setAlpha(1.0f);
        setSize(_originalWidth, _originalHeight);
        setRotation(0);
        _isStarted = false;
        _isNuke = false;
        _jointIndex = 0;
        _visible = false;
    }

    /**
     * Ends the cast animation but leaves the reference set; nuke and start clear it when the cast
     * sprite is present.
     */
    public void stopAllActions() {
        if (_castAnim != null) {
            _castAnim.end();
        }
        animated = false;
        stop();
    }
}
