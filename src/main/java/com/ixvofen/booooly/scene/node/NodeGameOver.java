/*
 * Builds and runs the game-over panel: a background, two button sprites and five number displays,
 * all held in one SpriteGroup. initWithScene must run first; setInfo fills the numbers, and show
 * slides the panel from just above the screen to the window centre over 1500 ms. The touch
 * handlers swap button tiles to show a pressed state, and on release they call back into the
 * scene. hide slides the panel back up and schedules HIDE_SCHEDULE_GAMEOVER; hideSchedule then
 * empties the group, clears _visible and tells the scene the hide is done.
 */
package com.ixvofen.booooly.scene.node;

import android.graphics.RectF;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.Scheduler;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeGameOver
{
    protected Sprite _bg;

    protected SpriteGroup _gameOver;

    protected Sprite _menu;

    protected Sprite _newGame;

    /**
     * Set true in show before the slide starts and cleared only in hideSchedule, so it stays true
     * while the panel slides out.
     */
    public boolean _visible;

    /**
     * The five number displays are shown in rows from _level down to _score; their values come
     * from setInfo.
     */
    protected NodeNumberDynamic _level;

    protected NodeNumberDynamic _pop;

    protected NodeNumberDynamic _booooly;

    protected NodeNumberDynamic _mission;

    protected NodeNumberDynamic _score;

    protected Scene _scene;

    protected RectF _rectSubmit;

    protected RectF _rectMenu;

    protected boolean _isDownSubmit;

    protected boolean _isDownMenu;

    public void initWithScene(Scene scene)
    {
        // The scene is later cast to SceneGame in show, hideSchedule and the touch handlers, so it
        // must be a SceneGame instance.
        _scene = scene;
        // 게임 오버 텍스쳐를 로드한다.
        Textures.loadGameOver();

        _visible = false;

        // The group is sized to the background texture, the same size used for _bg.
        _gameOver =
            new SpriteGroup(_scene, 0, 0, Textures.game_over.getWidth(),
                Textures.game_over.getHeight());

        _bg =
            new Sprite(0, 0, Textures.game_over.getWidth(),
                Textures.game_over.getHeight());
        _bg.setTexture(Textures.game_over);

        // Both buttons take tiles from game_over_btn: _menu uses tile 0 when idle and 2 when
        // pressed, and _newGame uses tile 1 when idle and 3 when pressed.
        _menu =
            new Sprite(42, 220, Textures.game_over_btn.getTileWidth(),
                Textures.game_over_btn.getTileHeight());
        _menu.setTexture(Textures.game_over_btn);
        _menu.setTextureTile(0);
        _menu.setName("GameOverSubmit");

        _newGame =
            new Sprite(144, 220, Textures.game_over_btn.getTileWidth(),
                Textures.game_over_btn.getTileHeight());
        _newGame.setTexture(Textures.game_over_btn);
        _newGame.setTextureTile(1);
        _newGame.setName("GameOverMenu");

        // All five displays use the same number type and start at 0; they differ only in the
        // integer passed after the layer.
        _level =
            NodeNumberDynamic.nodeNumberWithNumberType(scene, Common.MENU_LAYER, 2,
                NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
        _pop =
            NodeNumberDynamic.nodeNumberWithNumberType(scene, Common.MENU_LAYER, 6,
                NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
        _booooly =
            NodeNumberDynamic.nodeNumberWithNumberType(scene, Common.MENU_LAYER, 3,
                NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
        _mission =
            NodeNumberDynamic.nodeNumberWithNumberType(scene, Common.MENU_LAYER, 3,
                NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
        _score =
            NodeNumberDynamic.nodeNumberWithNumberType(scene, Common.MENU_LAYER, 10,
                NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);

    }

    /**
     * Clears the sprite references, so show and the touch handlers cannot be called after this.
     */
    public void release()
    {
        _scene = null;
        Textures.unloadGameOver();

        _gameOver.release();

        _bg = null;

        _menu = null;

        _newGame = null;
    }

    /**
     * The stage is shown one-based: a stage of 0 is displayed as "1". The other values are shown
     * as given.
     */
    public void setInfo(int stage, int pop, int booooly, int mission, int score)
    {
        _level.setNumber(String.format("%d", stage + 1));
        _pop.setNumber(String.format("%d", pop));

        _booooly.setNumber(String.format("%d", booooly));
        _mission.setNumber(String.format("%d", mission));
        _score.setNumber(String.format("%d", score));
    }

    public void show()
    {
        // The group is emptied first so that calling show again does not insert the same children
        // twice.
        _gameOver.removeAll();

        // Child positions are reset on every show, before they are inserted: the background at 0,0
        // and the two buttons side by side at y 220.
        _bg.setXY(0, 0);
        _menu.setXY(42, 220);
        _newGame.setXY(144, 220);
        _gameOver.insert(_bg);
        _gameOver.insert(_menu);
        _gameOver.insert(_newGame);

        // Each number starts at half the background width plus 70 and is centred on rows 30 apart
        // (70 to 190). For example, a display 20 high on the 70 row gets y = 60.
        _level.setXY(_bg.getWidth() / 2 + 70, 70 - (_level.getHeight() / 2));
        _pop.setXY(_bg.getWidth() / 2 + 70, 100 - (_pop.getHeight() / 2));
        _booooly.setXY(_bg.getWidth() / 2 + 70, 130 - (_booooly.getHeight() / 2));
        _mission.setXY(_bg.getWidth() / 2 + 70, 160 - (_mission.getHeight() / 2));
        _score.setXY(_bg.getWidth() / 2 + 70, 190 - (_score.getHeight() / 2));

        _gameOver.insert(_level);
        _gameOver.insert(_pop);
        _gameOver.insert(_booooly);
        _gameOver.insert(_mission);
        _gameOver.insert(_score);

        // The panel starts with its bottom edge at TOP_MARGIN, which is the same position hide
        // slides it back to.
        _gameOver.complete();
        _gameOver.setXY(Common._winCenter.x - (_bg.getWidth() / 2), Common.TOP_MARGIN
            - _bg.getHeight());
        _gameOver.addAll(Common.MENU_LAYER);

        _visible = true;
        // The panel slides to the exact window centre over 1500 ms. submitScore is called right
        // away rather than after the slide ends.
        _gameOver.moveTo(Common._winCenter.x - (_bg.getWidth() / 2), Common._winCenter.y
            - (_bg.getHeight() / 2), 1500L, 1);
        ((SceneGame) _scene).submitScore();
    }

    /**
     * The target is the same off-screen position that show starts from.
     */
    public void hide()
    {
        _gameOver.moveTo(Common._winCenter.x - (_bg.getWidth() / 2), Common.TOP_MARGIN
            - _bg.getHeight(), 500L, 1);
        // The 0.5 s delay equals the 500 ms slide, so HIDE_SCHEDULE_GAMEOVER fires once the panel is back at
        // its start position.
        Scheduler.inst().AddSchedule(this, 0.5f, Scheduler.HIDE_SCHEDULE_GAMEOVER);
    }

    /**
     * Finishes the hide by detaching the panel. It is meant to run when HIDE_SCHEDULE_GAMEOVER
     * fires, after the slide-out.
     */
    public void hideSchedule()
    {
        _gameOver.removeAll();
        _visible = false;
        ((SceneGame) _scene).nodeGameOverHideScheduleCompleted();
    }

    /**
     * Uses inclusive edge tests against each sprite's x, y and size. The two checks are
     * independent, so each button is tested on its own.
     */
    public void onTouchEventDown(float x, float y)
    {
        if(_menu.x <= x && x <= _menu.x + _menu.getWidth() && _menu.y <= y
            && y <= _menu.y + _menu.getHeight())
        {
            _menu.setTextureTile(2);
        }
        if(_newGame.x <= x && x <= _newGame.x + _newGame.getWidth()
            && _newGame.y <= y && y <= _newGame.y + _newGame.getHeight())
        {
            _newGame.setTextureTile(3);
        }
    }

    /**
     * Each button's tile is set on every move, so dragging off a button puts it back to its idle
     * tile and dragging onto it shows it pressed.
     */
    public void onTouchEventMove(float x, float y)
    {
        if(_menu.x <= x && x <= _menu.x + _menu.getWidth() && _menu.y <= y
            && y <= _menu.y + _menu.getHeight())
        {
            _menu.setTextureTile(2);
        }
        else
        {
            _menu.setTextureTile(0);
        }

        if(_newGame.x <= x && x <= _newGame.x + _newGame.getWidth()
            && _newGame.y <= y && y <= _newGame.y + _newGame.getHeight())
        {
            _newGame.setTextureTile(3);
        }
        else
        {
            _newGame.setTextureTile(1);
        }
    }

    /**
     * A button acts only if the finger is lifted inside it. If it is lifted outside, nothing fires
     * and the tile stays as the last move left it.
     */
    public void onTouchEventUp(float x, float y)
    {
        if(_menu.x <= x && x <= _menu.x + _menu.getWidth() && _menu.y <= y
            && y <= _menu.y + _menu.getHeight())
        {
            _menu.setTextureTile(0);
            ((SceneGame) _scene).hideGameOverMenuAndGoToMainMenu();
        }
        if(_newGame.x <= x && x <= _newGame.x + _newGame.getWidth()
            && _newGame.y <= y && y <= _newGame.y + _newGame.getHeight())
        {
            // The new-game path also calls showBanner on the scene, after the hide request.
            _newGame.setTextureTile(1);
            ((SceneGame) _scene).hideGameOverMenuAndNewGame();
            ((SceneGame) _scene).showBanner();
        }
    }
}
