/*
 * Builds the popup menu panel: a background plus three reusable sets of buttons (first, continue
 * and pause) that popup loads into _buttons according to the menu type. popup places the panel
 * above the screen and attaches MenuAnim to bring it in. hide slides it back and schedules
 * HIDE_SCHEDULE_MENU, whose hideSchedule detaches it unless _isHiding was cleared in the meantime.
 * changeMenu chains a fast hide with a scheduled popup of the new type through _popupMenuType.
 * Buttons use tile 2i when idle and 2i+1 when pressed. A separate more-level sprite is added
 * straight to scene layer 5 outside of gameplay and is dropped when the menu finishes hiding.
 */
package com.ixvofen.booooly.scene.node;

import android.util.Log;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.manager.PreferenceManager;
import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.booooly.scene.node.anim.MenuAnim;
import com.ixvofen.booooly.scene.node.anim.MoreLevelAnim;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeMenu {
    private static final String TAG = "NodeMenu";

    protected Sprite _bg;

    protected SpriteGroup _menu;

    /**
     * Has four slots to fit the largest set; only the first _btnNum slots are read by the touch
     * handlers.
     */
    protected Sprite[] _buttons;

    protected Sprite _firstBtn0;

    protected Sprite _firstBtn1;

    protected Sprite _firstBtn2;

    protected Sprite _continueBtn0;

    protected Sprite _continueBtn1;

    protected Sprite _continueBtn2;

    protected Sprite _continueBtn3;

    protected Sprite _pauseBtn0;

    protected Sprite _pauseBtn1;

    protected Sprite _pauseBtn2;

    /**
     * Written by popup and by changeMenu; popupSchedule reads it to know which menu to show, and
     * touch-up passes it to NodeMenuClick.
     */
    protected MENU_TYPE _popupMenuType;

    protected Scene _scene;

    protected MenuAnim _menuAnim;

    protected int _btnNum;

    public boolean _visible;

    /**
     * Set by hide and cleared by popup and changeMenu; hideSchedule detaches the panel only while
     * it is true.
     */
    protected boolean _isHiding;

    /**
     * popup fills buttons only for SINGLE, SINGLE_CONTINUE and SINGLE_PAUSE; the other types show
     * the background with no buttons.
     */
    public enum MENU_TYPE {
        MENU_TYPE_ROOT,
        MENU_TYPE_ROOT_LITE,
        MENU_TYPE_SINGLE, // 버튼 3개
        MENU_TYPE_SINGLE_CONTINUE, // 버튼 4개
        MENU_TYPE_SINGLE_PAUSE,
        MENU_TYPE_MULTI
    }

    /**
     * Created lazily by showMoreLevelButton and set back to null in hideSchedule, so it is null
     * whenever no more-level button is on screen.
     */
    private NodeMenuMoreLevel moreLevel;

    public void initWithScene(Scene scene) {
        _scene = scene;
        Textures.loadMenu();

        _visible = false;

        _menu = new SpriteGroup(_scene, 0, 0, Textures.menu_bg.getWidth(), Textures.menu_bg.getHeight());

        _menuAnim = new MenuAnim();

        _bg = new Sprite(0, 0, Textures.menu_bg.getWidth(), Textures.menu_bg.getHeight());
        _bg.setTexture(Textures.menu_bg);

        // The first value is the same off-screen y that popup and hide use. The second is the
        // vertical centre less half the height, shifted by -21 and by TOP_MARGIN.
        _menuAnim.setGround(Common.TOP_MARGIN - _bg.getHeight(), Common._winCenter.y
                - (_bg.getHeight() / 2) - 21
                + Common.TOP_MARGIN);

        _buttons = new Sprite[4];

        _btnNum = 0;

        // All nine button sprites are created once here and reused on every popup; each set shares
        // one tiled texture, and popup picks the tiles.
        _firstBtn0 = new Sprite(0, 0, Textures.menu_first_btn.getTileWidth(), Textures.menu_first_btn.getTileHeight());
        _firstBtn0.setTexture(Textures.menu_first_btn);

        _firstBtn1 = new Sprite(0, 0, Textures.menu_first_btn.getTileWidth(), Textures.menu_first_btn.getTileHeight());

        _firstBtn1.setTexture(Textures.menu_first_btn);

        _firstBtn2 = new Sprite(0, 0, Textures.menu_first_btn.getTileWidth(), Textures.menu_first_btn.getTileHeight());

        _firstBtn2.setTexture(Textures.menu_first_btn);

        _continueBtn0 = new Sprite(0, 0, Textures.menu_continue_btn.getTileWidth(), Textures.menu_continue_btn
                .getTileHeight());
        _continueBtn0.setTexture(Textures.menu_continue_btn);

        _continueBtn1 = new Sprite(0, 0, Textures.menu_continue_btn.getTileWidth(), Textures.menu_continue_btn
                .getTileHeight());
        _continueBtn1.setTexture(Textures.menu_continue_btn);

        _continueBtn2 = new Sprite(0, 0, Textures.menu_continue_btn.getTileWidth(), Textures.menu_continue_btn
                .getTileHeight());

        _continueBtn2.setTexture(Textures.menu_continue_btn);

        _continueBtn3 = new Sprite(0, 0, Textures.menu_continue_btn.getTileWidth(), Textures.menu_continue_btn
                .getTileHeight());

        _continueBtn3.setTexture(Textures.menu_continue_btn);

        _pauseBtn0 = new Sprite(0, 0, Textures.menu_pause_btn.getTileWidth(), Textures.menu_pause_btn.getTileHeight());
        _pauseBtn0.setTexture(Textures.menu_pause_btn);

        _pauseBtn1 = new Sprite(0, 0, Textures.menu_pause_btn.getTileWidth(), Textures.menu_pause_btn.getTileHeight());
        _pauseBtn1.setTexture(Textures.menu_pause_btn);

        _pauseBtn2 = new Sprite(0, 0, Textures.menu_pause_btn.getTileWidth(), Textures.menu_pause_btn.getTileHeight());
        _pauseBtn2.setTexture(Textures.menu_pause_btn);

        _isHiding = false;
    }

    /**
     * 게임 중일 때를 제외하고 더보기 레벨 버튼을 보여준다.
     */
    public void showMoreLevelButton() {
        // Does nothing while the scene status is GAME.
        if(!SceneStatusManager.getInstance().getCurrentSceneStatus().equals(
                SceneStatusManager.SceneStatus.GAME)) {
            // Created only once per menu showing; later calls only fade the existing sprite in
            // again.
            if(moreLevel == null) {
                int moreLevelWidth = Textures.more_level.getTileWidth();
                int moreLevelHeight = Textures.more_level.getTileHeight();
                int x = Common.MORE_LEVEL_X;
                int y = (int) Common.TOP_MARGIN + Common.MORE_LEVEL_TOP_Y;
                int left = x;
                // The touch region is offset from the sprite: its top is 250 below the sprite's y
                // and its bottom uses MORE_LEVEL_BOTTOM_Y plus 345. For example, with TOP_MARGIN 0
                // and MORE_LEVEL_TOP_Y 10, the region starts at y 260.
                int top = y + 250;
                int right = x + moreLevelWidth;
                int bottom = (int) Common.TOP_MARGIN + Common.MORE_LEVEL_BOTTOM_Y + 345;
                moreLevel = new NodeMenuMoreLevel(x, y, moreLevelWidth, moreLevelHeight);
                // Added directly to scene layer 5 rather than to the menu group, so it has to be
                // removed on its own in hideSchedule.
                _scene.add(5, moreLevel);
                moreLevel.addModifier(new MoreLevelAnim(x, y, Common.MORE_LEVEL_BOTTOM_Y + Common.TOP_MARGIN));
                moreLevel.setClickRegion(left, top, right, bottom);
            }
            // fadeIn raises alpha from 0 to 1 over 500 ms, so this makes the button appear.
            moreLevel.fadeIn();
        }
    }

    /**
     * Only fades the sprite out and keeps the object, so isContains can still match a touch until
     * hideSchedule removes it.
     */
    private void hideMoreLevelButton() {
        if(moreLevel != null) {
            moreLevel.fadeOut();
        }
    }

    public MENU_TYPE getMenuType() {
        return _popupMenuType;
    }

    public void release() {
        _scene = null;
        Textures.unloadMenu();

        _menu.release();

        _bg = null;

        _buttons = null;

        _firstBtn0 = null;
        _firstBtn1 = null;
        _firstBtn2 = null;

        _continueBtn0 = null;
        _continueBtn1 = null;
        _continueBtn2 = null;
        _continueBtn3 = null;

        _pauseBtn0 = null;
        _pauseBtn1 = null;
        _pauseBtn2 = null;
    }

    public void popup(MENU_TYPE menuType) {
        Log.e(TAG, "popup() menuType = " + menuType);
        _menu.removeAll();
        // Types without buttons take no touches, and a hide still pending leaves this one shown.
        _btnNum = 0;
        _isHiding = false;

        // The group and background are reset to 0,0 before inserting, so children get
        // panel-relative positions.
        _menu.setXY(0, 0);
        _bg.setXY(0, 0);
        _menu.insert(_bg);

        // Buttons sit at x 50. Three-button sets are spaced 45 apart (50, 95, 140) and the
        // four-button set 43 apart (33 to 162). Button i starts on idle tile 2i.
        switch (menuType) {
        case MENU_TYPE_SINGLE:
            _buttons[0] = _firstBtn0;
            _buttons[0].setXY(50, 50);
            _buttons[0].setTextureTile(0);
            _buttons[1] = _firstBtn1;
            _buttons[1].setXY(50, 95);
            _buttons[1].setTextureTile(2);
            _buttons[2] = _firstBtn2;
            _buttons[2].setXY(50, 140);
            _buttons[2].setTextureTile(4);
            // Clears the slot a previous CONTINUE popup may have filled.
            _buttons[3] = null;
            _btnNum = 3;
            _menu.insert(_buttons[0]);
            _menu.insert(_buttons[1]);
            _menu.insert(_buttons[2]);
            break;

        case MENU_TYPE_SINGLE_CONTINUE:
            _buttons[0] = _continueBtn0;
            _buttons[0].setXY(50, 33);
            _buttons[0].setTextureTile(0);
            _buttons[1] = _continueBtn1;
            _buttons[1].setXY(50, 76);
            _buttons[1].setTextureTile(2);
            _buttons[2] = _continueBtn2;
            _buttons[2].setXY(50, 119);
            _buttons[2].setTextureTile(4);
            _buttons[3] = _continueBtn3;
            _buttons[3].setXY(50, 162);
            _buttons[3].setTextureTile(6);
            _btnNum = 4;
            _menu.insert(_buttons[0]);
            _menu.insert(_buttons[1]);
            _menu.insert(_buttons[2]);
            _menu.insert(_buttons[3]);
            break;

        case MENU_TYPE_SINGLE_PAUSE:
            _buttons[0] = _pauseBtn0;
            _buttons[0].setXY(50, 50);
            _buttons[0].setTextureTile(0);
            _buttons[1] = _pauseBtn1;
            _buttons[1].setXY(50, 95);
            _buttons[1].setTextureTile(2);
            _buttons[2] = _pauseBtn2;
            _buttons[2].setXY(50, 140);
            _buttons[2].setTextureTile(4);
            _buttons[3] = null;
            _btnNum = 3;
            _menu.insert(_buttons[0]);
            _menu.insert(_buttons[1]);
            _menu.insert(_buttons[2]);
            break;
        }

        _menu.complete();

        _popupMenuType = menuType;

        // The panel starts with its bottom edge at TOP_MARGIN, the same position hide moves it to.
        _menu.setXY(Common._winCenter.x - (_bg.getWidth() / 2), Common.TOP_MARGIN - _bg.getHeight());

        _menu.addAll(Common.MENU_LAYER);

        _visible = true;

        // Stopped first, as in hide, before MenuAnim is attached for the slide-in.
        _menu.stop();

        _menu.addModifier(_menuAnim);

        // The more-level button is handled only for SINGLE and SINGLE_CONTINUE. For unpaid users a
        // schedule with id 115 is queued with no delay; other types leave it as it is.
        switch (menuType) {
        case MENU_TYPE_SINGLE:
        case MENU_TYPE_SINGLE_CONTINUE:
            // 결제한 사용자에게는 더보기 레벨 버튼을 숨긴다.
            if(PreferenceManager.getInstance().isPaidUser()) {
                hideMoreLevelButton();
            }
            else {
                Scheduler.inst().AddSchedule(this, 0.0f, 115);
            }
            break;
        }
    }

    public void changeMenu(MENU_TYPE menuType) {
        // hide(true) uses the 0.3 s slide, matching the 0.3 s delay before POPUP_SCHEDULE.
        hide(true);
        _popupMenuType = menuType;
        _isHiding = false;
        Scheduler.inst().AddSchedule(this, 0.3f, Scheduler.POPUP_SCHEDULE);
    }

    public void hide() {
        hide(false);
    }

    /**
     * The time is in seconds and moveTo receives milliseconds: 0.5 gives 500 and 0.3 gives 300.
     */
    public void hide(boolean fast) {
        float time = 0.5f;

        if(fast) {
            time = 0.3f;
        }

        _menu.stop();
        _menu
        .moveTo(Common._winCenter.x - (_bg.getWidth() / 2),
                Common.TOP_MARGIN - _bg.getHeight(),
                (int) (1000 * time), 1);

        _isHiding = true;
        // Same delay as the slide, so HIDE_SCHEDULE_MENU fires once the panel is back above the screen.
        Scheduler.inst().AddSchedule(this, time, Scheduler.HIDE_SCHEDULE_MENU);
        // The more-level fade starts at once, alongside the slide, and lasts 50 ms.
        hideMoreLevelButton();
    }

    /**
     * Shows the type stored by changeMenu, which lets a menu be swapped after a delay.
     */
    public void popupSchedule() {
        popup(_popupMenuType);
    }

    public void hideSchedule() {
        // Skipped when changeMenu or a later popup cleared the flag after the hide started.
        if(_isHiding) {
            _menu.removeAll();
            // 더보기 레벨 버튼을 제거한다.
            if(moreLevel != null) {
                moreLevel.stopFade();
                moreLevel.clearModifiers();
                moreLevel.remove();
                moreLevel = null;
            }
            _visible = false;
        }
    }

    /**
     * The loop stops at the first hit, so at most one menu button shows as pressed per touch.
     */
    public void onTouchEventDown(float x, float y) {
        for (int i = 0; i < _btnNum; i++) {
            if(_buttons[i] != null && _buttons[i].x <= x && x <= _buttons[i].x + _buttons[i].getWidth()
                    && _buttons[i].y <= y && y <= _buttons[i].y + _buttons[i].getHeight()) {
                _buttons[i].setTextureTile((i * 2) + 1);
                break;
            }
        }

        // Checked separately from the menu buttons, against the more-level sprite's own click
        // region. The scene gets SHOW_BUY_POPUP with no delay.
        if (moreLevel != null && moreLevel.isContains(x, y)) {
            // 더보기 레벨 버튼이 눌리면 씬에 스케줄을 등록한다.
            Scheduler.inst().AddSchedule(_scene, 0.0f, Scheduler.SHOW_BUY_POPUP);
        }
    }

    /**
     * A button's tile is refreshed on every move: 2i+1 while the finger is inside and 2i once it
     * leaves.
     */
    public void onTouchEventMove(float x, float y) {
        for (int i = 0; i < _btnNum; i++) {
            if(_buttons[i] != null && _buttons[i].x <= x && x <= _buttons[i].x + _buttons[i].getWidth()
                    && _buttons[i].y <= y && y <= _buttons[i].y + _buttons[i].getHeight()) {
                _buttons[i].setTextureTile((i * 2) + 1);
            }
            else {
                _buttons[i].setTextureTile((i * 2));
            }
        }
    }

    /**
     * Acts on the button under the lifted finger, wherever the press began. For example, lifting
     * on the fourth button of SINGLE_CONTINUE calls NodeMenuClick(SINGLE_CONTINUE, 3).
     */
    public void onTouchEventUp(float x, float y) {
        for (int i = 0; i < _btnNum; i++) {
            if(_buttons[i] != null && _buttons[i].x <= x && x <= _buttons[i].x + _buttons[i].getWidth()
                    && _buttons[i].y <= y && y <= _buttons[i].y + _buttons[i].getHeight()) {
                _buttons[i].setTextureTile((i * 2));

                ((SceneGame) _scene).NodeMenuClick(_popupMenuType, i);
                break;
            }
        }
    }
}
