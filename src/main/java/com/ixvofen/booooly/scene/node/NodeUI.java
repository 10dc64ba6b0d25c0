/*
 * Builds and updates the in-game heads-up display: stage, cleared count, score, three life icons,
 * the current mission with its icon, the missions-completed count and the best combo, all placed
 * on Common.UI_LAYER. initWithScene stores the scene and clears the references, and setGameMode
 * must run before any setter or show/hide call because it creates every element. Each setter
 * formats an int and hands it to one NodeNumberStatic node or toggles sprites.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.MISSION_INFO;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.node.NodeNumberStatic.Align;
import com.ixvofen.booooly.scene.node.NodeNumberStatic.NUMBER_TYPE;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeUI {

	Scene _scene;
	boolean _show;
	
	NodeNumberStatic _stage;
	NodeNumberStatic _clearBoolyCount;
	NodeNumberStatic _score;
	NodeNumberStatic _missionNumber;
	
	Sprite[] _life;
		
	NodeNumberStatic _missionCompleteCount;
	NodeNumberStatic _maxCombo;
	
	int _missionType;
	Sprite _ball;
	Sprite _booooly;
	
	
	public void initWithScene(Scene scene) {
		_scene = scene;
		
		_stage = null;
		_clearBoolyCount = null;
		_score = null;
		_missionNumber = null;
		_life = null;
		_missionCompleteCount = null;
		_maxCombo = null;
	}
	
	/**
	 * Also hides the ball and booooly icons, which showInfo leaves alone; setMission decides which
	 * of the two is visible.
	 */
	public void hideInfo() {
		_stage.hide();
		_clearBoolyCount.hide();
		_score.hide();
		_life[0].hide();		_life[1].hide();		_life[2].hide();
		_missionNumber.hide();
		_missionCompleteCount.hide();
		_maxCombo.hide();
		_ball.hide();
		_booooly.hide();
	}
	
	public void showInfo() {
		_stage.show();
		_clearBoolyCount.show();
		_score.show();
		_life[0].show();		_life[1].show();		_life[2].show();
		_missionNumber.show();
		_missionCompleteCount.show();
		_maxCombo.show();
	}
	
	public void setStage(int stage) {
		// The stage index is zero-based, so stage 0 is shown as "1".
		_stage.setNumber(String.format("%d", stage + 1));
	}
	
	public void setClearBoolyCount(int clearBoolyCount) {
		_clearBoolyCount.setNumber(String.format("%d", clearBoolyCount));
	}
	
	public void setScore(int score) {
		_score.setNumber(String.format("%d", score));
	}
	
	/**
	 * The text renders as the multiply sign, the count, a space, and the bonus in parentheses with
	 * a plus, e.g. count 5 and bonus 2 give "*5 (+2)".
	 */
	public void setMission(MISSION_INFO missionInfo) {
	
		float width;
		
		_missionType = missionInfo.mission;	// set current mission type
		// _missionNumber is left-aligned, so setNumber places the text from its current x and the
		// returned width is used to centre icon and text together.
		width = _missionNumber.setNumber(String.format("*%d (+%d)", missionInfo.count, missionInfo.bonus));
		
		switch (missionInfo.mission) {
		case MISSION_INFO.MISSION_BALL:
			// ball color picks the texture tile
			switch (missionInfo.object) {
			case 0:
				_ball.setTextureTile(0);
				break;
			case 1:
				_ball.setTextureTile(1);
				break;
			case 2:
				_ball.setTextureTile(2);
				break;
			case 3:
				_ball.setTextureTile(3);
				break;
			case 4:
				_ball.setTextureTile(4);
				break;
			case 5:
				_ball.setTextureTile(5);
				break;
			case 6:
				_ball.setTextureTile(6);
				break;
			case 7:
				_ball.setTextureTile(7);
				break;
			}
			
			_ball.show();
			_booooly.hide();
			
			// Icon, a 3-unit gap and the text are centred on x 149: with an icon 20 wide and text
			// 40 wide the total is 63, the icon starts at 117.5 and the text at 140.5.
			width = _ball.getWidth() + 3 + width;
			_ball.setX(149 - width / 2);
			_missionNumber.setX(_ball.getWidth() + 149 + 3 - width / 2);
			
			break;
		case MISSION_INFO.MISSION_COMBO:
			_ball.hide();
			_booooly.show();
			
			width = _booooly.getWidth() + 3 + width;
			_booooly.setX(149 - width / 2);
			_missionNumber.setX(_booooly.getWidth() + 149 + 3 - width / 2);
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Expects 0 to 3: life 2 makes icons 0 and 1 opaque and icon 2 transparent, while a value
	 * above 3 would index past the three-element array.
	 */
	public void setLife(int life) {
		for (int i = 0; i < life; i++) {
			_life[i].setAlpha(1);
		}
		for (int i = life; i < 3; i++) {
			_life[i].setAlpha(0);
		}
	}
	
	public void setMissionCompleteCount(int missionCompleteCount) {
		_missionCompleteCount.setNumber(String.format("%d", missionCompleteCount));
	}
	
	public void setMaxCombo(int maxCombo) {
		_maxCombo.setNumber(String.format("%d", maxCombo));
	}
	
	
	
	/**
	 * Tears down any elements from an earlier call first, so calling this again rebuilds the HUD
	 * without leaving old sprites in the scene.
	 */
	public void setGameMode() {
		
		if (_stage != null) {
			_stage.cleanup();
			_stage = null;
		}
		
		if (_clearBoolyCount != null) {
			_clearBoolyCount.cleanup();
			_clearBoolyCount = null;
		}
		
		if (_score != null) {
			_score.cleanup();
			_score = null;
		}
		
		if (_missionNumber != null) {
			_missionNumber.cleanup();
			_missionNumber = null;
		}
		
		if (_life != null) {
			_life[0].remove();	_life[0] = null;
			_life[1].remove();	_life[1] = null;
			_life[2].remove();	_life[2] = null;
			_life = null;
		}
	
		
		if (_missionCompleteCount != null) {
			_missionCompleteCount.cleanup();
			_missionCompleteCount = null;
		}
		
		if (_maxCombo != null) {
			_maxCombo.cleanup();
			_maxCombo = null;
		}

		if (_ball != null) {
			_ball.remove();
			_ball = null;
		}

		if (_booooly != null) {
			_booooly.remove();
			_booooly = null;
		}

		
		
		// The numeric arguments are the digit capacity, spacing, x and y: the stage holds up to 2
		// digits, the cleared count 4 and the score 10.
		_stage = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 2, NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0, 25, Common.TOP_MARGIN + 25, Align.ALIGN_CENTER);
		
		_clearBoolyCount = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 4, NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0, 70, Common.TOP_MARGIN + 25, Align.ALIGN_CENTER);
		
		_score = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 10, NUMBER_TYPE.NUMBER_TYPE_SCORE, 0, 280, Common.TOP_MARGIN + 20, Align.ALIGN_RIGHT);
		
		
		_life = new Sprite[3];
		// The three life icons sit 18 units apart at x 31, 49 and 67, measured up from the bottom
		// edge of the window.
		_life[0] = new Sprite(31, Common._winSize.y + Common.BOTTOM_MARGIN - 25, Textures.life.getWidth(), Textures.life.getHeight());
		_life[0].setTexture(Textures.life);
		_life[1] = new Sprite(49, Common._winSize.y + Common.BOTTOM_MARGIN - 25, Textures.life.getWidth(), Textures.life.getHeight());
		_life[1].setTexture(Textures.life);
		_life[2] = new Sprite(67, Common._winSize.y + Common.BOTTOM_MARGIN - 25, Textures.life.getWidth(), Textures.life.getHeight());
		_life[2].setTexture(Textures.life);
		
		_scene.add(Common.UI_LAYER, _life[0]);
		_scene.add(Common.UI_LAYER, _life[1]);
		_scene.add(Common.UI_LAYER, _life[2]);
		
		
		_missionCompleteCount = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 3, NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0, 157, Common._winSize.y + Common.BOTTOM_MARGIN - 15, Align.ALIGN_LEFT);
		_maxCombo = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 3, NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0, 297, Common._winSize.y + Common.BOTTOM_MARGIN - 15, Align.ALIGN_LEFT);
		
		// The icons start hidden; setMission shows one of them once the mission type is known.
		_ball = new Sprite(110 - Textures.balls_12.getTileWidth() / 2, Common.TOP_MARGIN + 23 - Textures.balls_12.getTileHeight() / 2, Textures.balls_12.getTileWidth(), Textures.balls_12.getTileHeight());
		_ball.setTexture(Textures.balls_12);
		_ball.hide();
		_scene.add(Common.UI_LAYER, _ball);
		
		_booooly = new Sprite(110 - Textures.ball_1.getTileWidth() / 2, Common.TOP_MARGIN + 24 - Textures.text_booooly_2.getTileHeight() / 2, Textures.text_booooly_2.getTileWidth(), Textures.text_booooly_2.getTileHeight());
		_booooly.setTexture(Textures.text_booooly_2);
		_booooly.hide();
		_scene.add(Common.UI_LAYER, _booooly);
		
		
		_missionNumber = NodeNumberStatic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 5, NUMBER_TYPE.NUMBER_TYPE_MISSION_2, 0, 196, Common.TOP_MARGIN + 23, Align.ALIGN_LEFT);
	}
			
}
