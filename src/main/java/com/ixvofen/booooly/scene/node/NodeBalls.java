/*
 * Keeps a fixed ring of 180 preallocated ball sprites, plus eight cast sprites with their
 * animations, and turns a free ball into a Box2D dynamic circle body on request.
 * initWithWorldAndScene must run before any addBallAtPos call, because it stores the world and
 * scene and fills the pools. The untyped addBallAtPos picks a ball type weighted by the current
 * stage in Config, then passes it to the typed overload. That overload claims the next ball whose
 * _visible flag is clear, places its sprite and optional cast effect, and builds a body linked to
 * the ball.
 */
package com.ixvofen.booooly.scene.node;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.node.anim.CastAnim;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeBalls {

    /**
     * Eight cast slots chosen by castAnimIndex; two balls given the same index share one sprite
     * and one animation object.
     */
    private CastAnim[] _castAnim;
    private Sprite[] _castSprite;
    private NodeBall[] _ballsPool;
    private static final int MAX_BALL_COUNT = 180;
    /**
     * Slot claimed most recently, or 0 after init; each search starts one past it, so after init
     * slot 1 is handed out first and slot 0 only after wrapping.
     */
    private int _ballPoolIndex;

    Scene _scene;
    World _world;


    public void initWithWorldAndScene(World world, Scene scene){
        _world = world;
        _scene = scene;

        _ballsPool = new NodeBall[MAX_BALL_COUNT];
        _castSprite = new Sprite[8];
        _castAnim = new CastAnim[8];

        for(int i=0; i<MAX_BALL_COUNT; i++){
            // Every ball is built at the origin and hidden; its position is set only when it is
            // claimed.
            _ballsPool[i] = new NodeBall(scene, 0, 0, Common.BALL_SIZE, Common.BALL_SIZE);
            _ballsPool[i]._visible = false;
        }

        _ballPoolIndex = 0;


        for(int i=0; i<8; i++){
            _castSprite[i] = new Sprite(0,0,Common.BALL_CAST_WIDTH,Common.BALL_CAST_HEIGHT);
            _castSprite[i].setTexture(Textures.ball_cast);
            _castAnim[i] = new CastAnim();
        }
    }

    /**
     * Returns null when every pool slot is visible.
     */
    public Body addBallAtPos(float x, float y, boolean asleep, int castAnimIndex){
        int ballType = 0;

        // A value from 0 to 99, so the 1..n ranges below force the rare type with an n percent
        // chance.
        int rndTmp = (int)(Math.random() * 100);

        Config config = Config.inst();

        // Stages are grouped in threes, e.g. stage 7 gives (int)2.33 = 2, which draws uniformly
        // from types 0 to 6.
        switch((int)(config._stage/3.0f)){
            case 0:
                if(config._stage == 0){
                    ballType = (int)(Math.random() * 5);
                }else if(config._stage == 1){
                    // Stage 1 forces type 5 at 5%; otherwise only types 0 to 4 are drawn.
                    if(rndTmp >= 1 && rndTmp <= 5)
                        ballType = 5;
                    else
                        ballType = (int)(Math.random() * 5);
                }else if(config._stage == 2){
                    ballType = (int)(Math.random() * 6);
                }
                break;

            case 1:
                // Type 6 appears first as a forced 3% chance in stage 3, rises to 7% in stage 4,
                // and joins the uniform draw from stage 5.
                if(config._stage == 3){
                    if(rndTmp >= 1 && rndTmp <= 3)
                        ballType = 6;
                    else
                        ballType = (int)(Math.random() * 6);
                }else if(config._stage == 4){
                    if(rndTmp >= 1 && rndTmp <= 7)
                        ballType = 6;
                    else
                        ballType = (int)(Math.random() * 6);
                }else if(config._stage == 5){
                    ballType = (int)(Math.random() * 7);
                }
                break;

            case 2:
                ballType = (int)(Math.random() * 7);
                break;

            // From stage 9 on, type 7 only ever comes from the forced roll: 3% for stages 9 to 14,
            // 4% for 15 to 20, and 5% in the default branch, which handles stage 21 and up.
            case 3:
            case 4:
                if(rndTmp >= 1 && rndTmp <= 3)
                    ballType = 7;
                else
                    ballType = (int)(Math.random() * 7);
                break;

            case 5:
            case 6:
                if(rndTmp >= 1 && rndTmp <= 4)
                    ballType = 7;
                else
                    ballType = (int)(Math.random() * 7);
                break;

            default:
                if(rndTmp >= 1 && rndTmp <= 5)
                    ballType = 7;
                else
                    ballType = (int)(Math.random() * 7);
                break;
        }

        Body body = null;

        // Each case forwards ballType unchanged.
        switch(ballType){
            case 0:
                body = addBallAtPos(x, y, 0, asleep, castAnimIndex);
                break;
            case 1:
                body = addBallAtPos(x, y, 1, asleep, castAnimIndex);
                break;
            case 2:
                body = addBallAtPos(x, y, 2, asleep, castAnimIndex);
                break;
            case 3:
                body = addBallAtPos(x, y, 3, asleep, castAnimIndex);
                break;
            case 4:
                body = addBallAtPos(x, y, 4, asleep, castAnimIndex);
                break;
            case 5:
                body = addBallAtPos(x, y, 5, asleep, castAnimIndex);
                break;
            case 6:
                body = addBallAtPos(x, y, 6, asleep, castAnimIndex);
                break;
            case 7:
                body = addBallAtPos(x, y, 7, asleep, castAnimIndex);
                break;
            case 8:
                body = addBallAtPos(x, y, 8, asleep, castAnimIndex);
                break;
            case 9:
                body = addBallAtPos(x, y, 9, asleep, castAnimIndex);
                break;

        }

        return body;
    }

    /**
     * A time of 0 means a ball that is not asleep starts at once.
     */
    public Body addBallAtPos(float x, float y, int type, boolean asleep, int castAnimIndex){
        return addBallAtPos(x, y, type, asleep, castAnimIndex, 0.0f);
    }

    public Body addBallAtPos(float x, float y, int type, boolean asleep, int castAnimIndex, float time){
        NodeBall nodeBall;
        Body body = null;
        int ballType = 0;

        // A type outside 0..9 leaves ballType at 0.
        switch(type){
            case 0:
                ballType = 0;
                break;
            case 1:
                ballType = 1;
                break;
            case 2:
                ballType = 2;
                break;
            case 3:
                ballType = 3;
                break;
            case 4:
                ballType = 4;
                break;
            case 5:
                ballType = 5;
                break;
            case 6:
                ballType = 6;
                break;
            case 7:
                ballType = 7;
                break;
            case 8:
                ballType = 8;
                break;
            case 9:
                ballType = 9;
                break;
        }

        // Wrap example: with the index at 179, poolIndex is 179 and the search begins at slot 0.
        int poolIndex = _ballPoolIndex;

        _ballPoolIndex++;

        if(_ballPoolIndex == MAX_BALL_COUNT)
            _ballPoolIndex = 0;

        // Find a free ball in the pool
        while(_ballsPool[_ballPoolIndex]._visible){
            // The starting slot is tested last, so a full ring returns null only after all 180
            // slots were found visible.
            if(_ballPoolIndex == poolIndex)
                return null;

            _ballPoolIndex++;

            if(_ballPoolIndex == MAX_BALL_COUNT)
                _ballPoolIndex = 0;
        }

        nodeBall = _ballsPool[_ballPoolIndex];
        nodeBall._visible = true;
        nodeBall._type = ballType;
        // Sprite x and y are its corner, so half the size is subtracted to center the ball on (x,
        // y); the cast position keeps the center.
        nodeBall.x = x - nodeBall.getWidth()/2;
        nodeBall.y = y - nodeBall.getHeight()/2;
        nodeBall._castPosX = x;
        nodeBall._castPosY = y;
        nodeBall._playContactSound = true;

        // An index of -1 skips the cast effect.
        if(castAnimIndex != -1){
            nodeBall._castSprite = _castSprite[castAnimIndex];
            // Resets the cast to its first tile, because the shared sprite may still show the last
            // frame of an earlier use.
            nodeBall._castSprite.setTextureTile(0);
            nodeBall._castSprite.x = x - nodeBall._castSprite.getWidth()/2;
            // The cast is offset 4 units in y from the ball center.
            nodeBall._castSprite.y = y - 4 - nodeBall._castSprite.getHeight()/2;
            _scene.add(Common.BALL_LAYER, nodeBall._castSprite);
            nodeBall._castAnim = _castAnim[castAnimIndex];
            nodeBall._castAnim.setType(ballType);
            nodeBall._castSprite.addModifier(nodeBall._castAnim);
        }

        nodeBall.runBallAnimation();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Pixel coordinates are divided by PTM_RATIO to get world units; the 17.9 pixel radius
        // below is converted the same way.
        bodyDef.position.set(x/Common.PTM_RATIO, y/Common.PTM_RATIO);
        body = _world.createBody(bodyDef);
        // User data links the body back to its ball, and nodeBall._body links the other way.
        body.setUserData(nodeBall);

        CircleShape circle = new CircleShape();
        circle.setRadius(17.9f/Common.PTM_RATIO);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = 1;
        fixtureDef.friction = 0.01f;
        fixtureDef.restitution = 0.0f;

        body.createFixture(fixtureDef);
        // The fixture keeps its own copy of the shape.
        circle.dispose();

        nodeBall._body = body;

        // An asleep ball sleeps at its spawn point. A positive time moves it to (-100, -100) world
        // units and puts it to sleep without calling start. Otherwise start runs now.
        if(asleep){
            body.setAwake(false);
        }else{
            if(time > 0.0f){
                body.setTransform(new Vector2(-100.0f, -100.0f), 0.0f);
                body.setAwake(false);
            }else{
                nodeBall.start();
            }
        }

        return body;
    }
}
