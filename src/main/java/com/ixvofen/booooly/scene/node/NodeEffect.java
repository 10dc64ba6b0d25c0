/*
 * Builds and animates the game's on-screen text effects: a start panel, a mission-complete panel,
 * a level-up banner, combo and bonus captions, and pools of score pop-ups and explosions.
 * initWithScene must run first, because it creates every sprite, number node and group that the
 * show methods later reposition and re-add. Each panel slides in from the left edge while fading
 * in. Its hide method slides it out to the right and queues a Scheduler entry that later removes
 * it from the scene. The _isShowing flags record which panels are up, so the show methods can hide
 * the others first and a repeated hide does nothing.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.MISSION_INFO;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.booooly.scene.node.anim.BonusAnim;
import com.ixvofen.booooly.scene.node.anim.BoooolyAnim;
import com.ixvofen.booooly.scene.node.anim.ExplosionAnim;
import com.ixvofen.booooly.scene.node.anim.PopScoreAnim;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class NodeEffect 
{
	//Start
	protected Sprite 	_start_bg;
	/**
	 * Tile of the ball texture, set per call from missionInfo.object in showStartWithStage.
	 */
	protected Sprite 	_start_ball;
	protected Sprite 	_start_booooly;
	protected Sprite 	_start_start;
	protected Sprite 	_start_level;
	
	/**
	 * Shows the mission bonus as "(+N)", centred under the mission row; _start_count holds the
	 * required count and _start_number the displayed level.
	 */
	protected NodeNumberDynamic 	_start_bonus;
	protected NodeNumberDynamic 	_start_count;
	protected NodeNumberDynamic 	_start_number;
	
	/**
	 * Set when the start panel is shown and cleared at the start of hideStart, so only the first
	 * hide call animates and queues removal.
	 */
	protected boolean	_isShowingStart;
	protected SpriteGroup 	_nodeStart;

	
	//Mission Complete
	protected Sprite		_mission_bg;
	protected Sprite 		_mission_ball;
	protected Sprite		_mission_booooly;
	protected Sprite		_mission_mission;
	protected Sprite 		_mission_complete;
	
	protected NodeNumberDynamic 	_mission_bonus;
	protected NodeNumberDynamic 	_mission_count;
	
	protected boolean				_isShowingMissionComplete;
	protected SpriteGroup			_nodeMissionComplete;

	
	//Level Up
	protected Sprite 			_levelUp;
	
	/**
	 * Guards hideLevelUp the same way _isShowingStart guards hideStart; showStartWithStage and
	 * showMissionComplete read it to dismiss the banner first.
	 */
	protected boolean			_isShowingLevelUp;
	
	//booooly
	protected SpriteGroup 		_nodeBooooly;
	protected Sprite			_boooolyText;
	protected NodeNumberDynamic	_boooolyCombo;
	protected BoooolyAnim		_boooolyAnim;
	
	
	//Bonus
	protected SpriteGroup		_nodeBonus;
	protected Sprite			_bonusText;
	protected NodeNumberDynamic	_bonusBonus;
	protected BonusAnim			_bonusAnim;

	
	//Score
	public static final int MAX_EXPLOSION_EFFECT_COUNT = 10;
	
	/**
	 * Ring cursor into the pop-score slots. It is advanced before use, so starting from 0 the
	 * first call uses slot 1.
	 */
	protected int			_popScoreIndex;
	protected int			_explosionIndex;
	
	/**
	 * Parallel arrays, each of MAX_EXPLOSION_EFFECT_COUNT entries: slot i pairs _nodePopScore[i],
	 * _popScore[i] and _popScoreAnim[i], and likewise _explosion[i] with _explosionAnim[i].
	 */
	protected NodeNumberDynamic _popScore[];
	protected PopScoreAnim		_popScoreAnim[];
	protected Sprite			_explosion[];
	protected ExplosionAnim		_explosionAnim[];

	protected SpriteGroup _nodePopScore[];

	
	protected Scene			_scene;
	
	public void initWithScene(Scene scene)
	{
		// Kept so that showLevelUp and explosionAtPos can add single sprites straight to the scene
		// instead of through a SpriteGroup.
		_scene = scene;
		
		//Start
		_nodeStart = new SpriteGroup(scene, 0, 0, 0, 0);
		
		_start_start = new Sprite(0, 0, Textures.text_start.getWidth(), Textures.text_start.getHeight());
		_start_start.setTexture(Textures.text_start);
		
		_start_level = new Sprite(0, 0, Textures.text_level.getWidth(), Textures.text_level.getHeight());
		_start_level.setTexture(Textures.text_level);
		
		_start_number = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 2, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL_2, 0);
		
		_start_bg = new Sprite(0, 0, Textures.box_bonus_mission.getWidth(), Textures.box_bonus_mission.getHeight());
		_start_bg.setTexture(Textures.box_bonus_mission);
		
		// Sized to a single tile of balls_20, so the ball sprites show exactly one tile chosen
		// later with setTextureTile.
		_start_ball = new Sprite(0, 0, Textures.balls_20.getTileWidth(), Textures.balls_20.getTileHeight());
		_start_ball.setTexture(Textures.balls_20);
		
		_start_booooly = new Sprite(0, 0, Textures.text_booooly_3.getWidth(), Textures.text_booooly_3.getHeight());
		_start_booooly.setTexture(Textures.text_booooly_3);
		
		_start_count = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 1, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_MISSION, 0);
	
		_start_bonus = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 4, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
		
		_isShowingStart = false;
		
		//Mission Complete
		_nodeMissionComplete = new SpriteGroup(scene, 0, 0, 0, 0);
		
		_mission_mission = new Sprite(0, 0, Textures.text_mission.getWidth(), Textures.text_mission.getHeight());
		_mission_mission.setTexture(Textures.text_mission);
		
		_mission_complete = new Sprite(0, 0, Textures.text_complete.getWidth(), Textures.text_complete.getHeight());
		_mission_complete.setTexture(Textures.text_complete);
		
		_mission_bg = new Sprite(0, 0, Textures.box_bonus_mission.getWidth(), Textures.box_bonus_mission.getHeight());
		_mission_bg.setTexture(Textures.box_bonus_mission);
				
		_mission_ball = new Sprite(0, 0, Textures.balls_20.getTileWidth(), Textures.balls_20.getTileHeight());
		_mission_ball.setTexture(Textures.balls_20);
		
		_mission_booooly = new Sprite(0, 0, Textures.text_booooly_3.getWidth(), Textures.text_booooly_3.getHeight());
		_mission_booooly.setTexture(Textures.text_booooly_3);
		
		_mission_count = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 1, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_MISSION, 0);
	
		_mission_bonus = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.UI_LAYER, 4, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL, 0);
		
		_isShowingMissionComplete = false;
		
		//Level Up
		_levelUp = new Sprite(0, 0, Textures.text_levelUp.getWidth(), Textures.text_levelUp.getHeight());
		_levelUp.setTexture(Textures.text_levelUp);
		
		_isShowingLevelUp = false;
		
		//booooly
		_nodeBooooly = new SpriteGroup(scene, 0, 0, 0, 0);
		
		// The combo, bonus and pop-score numbers go on EFFECT_LAYER, while the start and mission
		// numbers above use UI_LAYER.
		_boooolyCombo = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.EFFECT_LAYER, 3, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL_2, 0);
		
		_boooolyText = new Sprite(0, 0, Textures.text_booooly.getWidth(), Textures.text_booooly.getHeight());
		_boooolyText.setTexture(Textures.text_booooly);
		
		_boooolyAnim = new BoooolyAnim();
		
		//Bonus
		_nodeBonus = new SpriteGroup(scene, 0, 0, 0, 0);
		
		_bonusText = new Sprite(0, 0, Textures.text_bonus.getWidth(), Textures.text_bonus.getHeight());
		_bonusText.setTexture(Textures.text_bonus);
		
		_bonusBonus = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.EFFECT_LAYER, 7, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_LEVEL_2, 0);
		
		_bonusAnim = new BonusAnim();
	
		//Score
		_nodePopScore = new SpriteGroup[MAX_EXPLOSION_EFFECT_COUNT];
		
		_popScore = new NodeNumberDynamic[MAX_EXPLOSION_EFFECT_COUNT];
		_popScoreAnim = new PopScoreAnim[MAX_EXPLOSION_EFFECT_COUNT];
		
		// Each pop slot gets its own group, number node and animation, so up to ten pops can
		// animate at once without sharing state.
		for(int i = 0 ; i < MAX_EXPLOSION_EFFECT_COUNT ; i++){
			_nodePopScore[i] = new SpriteGroup(scene, 0, 0, 0, 0);
			
			_popScore[i] = NodeNumberDynamic.nodeNumberWithNumberType(_scene, Common.EFFECT_LAYER, 4, NodeNumberDynamic.NUMBER_TYPE.NUMBER_TYPE_POP, 0);	
			_popScoreAnim[i] = new PopScoreAnim();
		}
		_popScoreIndex = 0;
		
		_explosion = new Sprite[MAX_EXPLOSION_EFFECT_COUNT];
		_explosionAnim = new ExplosionAnim[MAX_EXPLOSION_EFFECT_COUNT];
		
		// Explosion sprites are sized to one tile of effect_explosion_1 and each slot gets its own
		// ExplosionAnim.
		for(int i = 0 ; i < MAX_EXPLOSION_EFFECT_COUNT ; i++){
			_explosion[i] = new Sprite(0, 0, Textures.effect_explosion_1.getTileWidth(), Textures.effect_explosion_1.getTileHeight());
			_explosion[i].setTexture(Textures.effect_explosion_1);
		
			_explosionAnim[i] = new ExplosionAnim();
		}
		_explosionIndex = 0;

	}
	
	public void showStartWithStage(int level, MISSION_INFO missionInfo, float delay, boolean auto)
	{	
		//Hide All
		if(_isShowingMissionComplete) hideMissionComplete();
		// The other panels animate out through their normal hide paths, so they slide away while
		// the start panel slides in.
		if(_isShowingLevelUp) hideLevelUp();
		
		_isShowingStart = true;
		
		_nodeStart.removeAll();
		
		// Top of the background box: two level-text heights plus 9 px of padding. With a 20 px
		// level text, y = 49, leaving room for the level line at y 0 and the start text above the
		// box.
		float y = 3 + _start_level.getHeight() * 2 + 6;
		
		_start_bg.setXY(0, y);
		_nodeStart.insert(_start_bg);
		
		float center_x = _start_bg.getWidth()/2;
		float center_y = y + _start_bg.getHeight()/2;
		
		// Only the ball and combo mission types get an icon; any other type shows just the count
		// and bonus.
		if(missionInfo.mission == MISSION_INFO.MISSION_BALL){
			
			_start_ball.setXY(center_x - 40 - _start_ball.getWidth()/2, center_y + 3.5f - _start_ball.getHeight()/2);
			// Only objects 0 to 7 set a tile; any other value keeps whichever tile the sprite
			// showed last.
			switch(missionInfo.object){
			case 0:
				_start_ball.setTextureTile(0);
				break;
			case 1:
				_start_ball.setTextureTile(1);
				break;
			case 2:
				_start_ball.setTextureTile(2);
				break;
			case 3:
				_start_ball.setTextureTile(3);
				break;
			case 4:
				_start_ball.setTextureTile(4);
				break;
			case 5:
				_start_ball.setTextureTile(5);
				break;
			case 6:
				_start_ball.setTextureTile(6);
				break;
			case 7:
				_start_ball.setTextureTile(7);
				break;
			}
			_nodeStart.insert(_start_ball);
		}
		else if(missionInfo.mission == MISSION_INFO.MISSION_COMBO){
			_start_booooly.setXY(center_x - 20 - _start_booooly.getWidth()/2, center_y + 5 - _start_booooly.getHeight()/2);
			_nodeStart.insert(_start_booooly);
		}	
		// setNumber returns the rendered width, which is used to right-align the count at center_x
		// + 52. A 30 px wide count starts at center_x + 22.
		float _count_width = _start_count.setNumber(String.format("%d", missionInfo.count));
		
		_start_count.setXY(center_x + 52 - _count_width, center_y + 3 - _start_count.getHeight()/2);
		_nodeStart.insert(_start_count);
		
		// The bonus text is centred horizontally by subtracting half its returned width, and sits
		// about 33 px below the box centre.
		float _bonus_width = _start_bonus.setNumber(String.format("(+%d)", missionInfo.bonus));
		_start_bonus.setXY(center_x - _bonus_width/2, center_y + 30 - _start_bonus.getHeight()/2 + 3);
		_nodeStart.insert(_start_bonus);
		
		// The level is shown one-based, so level 0 displays "1". The level caption and number, 5
		// px apart, are centred as one unit.
		float _level_width = _start_number.setNumber(String.format("%d", level+1));
		float sum_width = _start_level.getWidth() + 5 + _level_width;
		_start_level.setXY(center_x - sum_width/2, 0);
		_start_number.setXY(_start_level.x + _start_level.getWidth() + 5, 0);
		
		_nodeStart.insert(_start_level);
		_nodeStart.insert(_start_number);
			
		// Places the start text just above the box. With a 20 px level height and a 15 px start
		// text, y = 46 - 18 = 28.
		_start_start.setXY(center_x - _start_start.getWidth()/2, _start_level.getHeight() * 2 + 6 - (_start_start.getHeight()+3));
		_nodeStart.insert(_start_start);
		
		_nodeStart.setXY(0, 0);
		// Height = header area (2 × level height + 9) plus box height, which equals the box's
		// bottom edge, so the group bounds match its contents.
		_nodeStart.setSize(_start_bg.getWidth(), _start_level.getHeight() * 2 + 6 + 3 + _start_bg.getHeight());
		
		_nodeStart.complete();
		
		
		
		// The final position is applied after complete(): the group starts fully off-screen to the
		// left, vertically centred, then moves to the window centre while fading from 0 to 1.
		_nodeStart.setXY(-_nodeStart.getWidth(), Common._winCenter.y - _nodeStart.getHeight()/2);
		_nodeStart.addAll(Common.UI_LAYER);
		_nodeStart.moveTo(Common._winCenter.x - _nodeStart.getWidth()/2, Common._winCenter.y - _nodeStart.getHeight()/2, 1000L, 3);
		_nodeStart.fade(0, 1, 1000, 3);
		
		// Only when auto is set is HIDE_START queued, after 5 + delay.
		if(auto)
			Scheduler.inst().AddSchedule(this, 5 + delay, Scheduler.HIDE_START);
	}

	public void hideStart()
	{
		// The flag is cleared before animating, so a second call queues no second removal.
		if(_isShowingStart){
			_isShowingStart = false;
			
			_nodeStart.moveTo(Common._winSize.x, Common._winCenter.y - _nodeStart.getHeight()/2, 1000L, 3);
			_nodeStart.fade(1, 0, 1000, 3);
			
			// Removal (HIDE_START_SCHEDULE) is queued 2 scheduler units later, so the slide-out to the right
			// edge plays first.
			Scheduler.inst().AddSchedule(this, 2, Scheduler.HIDE_START_SCHEDULE);
		}
	}
	
	public void hideStartSchedule()
	{
		// The isAlive check makes the scheduled removal harmless when the panel is already gone.
		if(_nodeStart.isAlive()){
			_nodeStart.removeAll();
		}
	}
	
	public void showMissionComplete(MISSION_INFO missionInfo, boolean auto)
	{
		// Unlike showStartWithStage, this routes through hideAllEffects, which removes an
		// already-showing mission panel at once instead of sliding it out.
		hideAllEffects();
		
		_isShowingMissionComplete = true;
		
		_nodeMissionComplete.removeAll();
		
		float y = 3 + _mission_mission.getHeight() * 2 + 6;
		
		_mission_bg.setXY(0, y);
		_nodeMissionComplete.insert(_mission_bg);
		
		float center_x = _mission_bg.getWidth()/2;
		float center_y = y + _mission_bg.getHeight()/2;
		
		if(missionInfo.mission == MISSION_INFO.MISSION_BALL){
			
			// Same layout offsets as the start panel, with the mission caption on top and the
			// complete caption just above the box.
			_mission_ball.setXY(center_x - 40 - _mission_ball.getWidth()/2, center_y + 3.5f - _mission_ball.getHeight()/2);
			switch(missionInfo.object){
			case 0:
				_mission_ball.setTextureTile(0);
				break;
			case 1:
				_mission_ball.setTextureTile(1);
				break;
			case 2:
				_mission_ball.setTextureTile(2);
				break;
			case 3:
				_mission_ball.setTextureTile(3);
				break;
			case 4:
				_mission_ball.setTextureTile(4);
				break;
			case 5:
				_mission_ball.setTextureTile(5);
				break;
			case 6:
				_mission_ball.setTextureTile(6);
				break;
			case 7:
				_mission_ball.setTextureTile(7);
				break;
			}
			_nodeMissionComplete.insert(_mission_ball);
		}
		else if(missionInfo.mission == MISSION_INFO.MISSION_COMBO){
			_mission_booooly.setXY(center_x - 20 - _mission_booooly.getWidth()/2, center_y + 5 - _mission_booooly.getHeight()/2);
			_nodeMissionComplete.insert(_mission_booooly);
		}	
		
		float _count_width = _mission_count.setNumber(String.format("%d", missionInfo.count));
		
		_mission_count.setXY(center_x + 52 - _count_width, center_y + 3 - _mission_count.getHeight()/2);
		_nodeMissionComplete.insert(_mission_count);
		
		float _bonus_width = _mission_bonus.setNumber(String.format("(+%d)", missionInfo.bonus));
		_mission_bonus.setXY(center_x - _bonus_width/2, center_y + 30 - _mission_bonus.getHeight()/2 + 3);
		_nodeMissionComplete.insert(_mission_bonus);
		
		_mission_mission.setXY(center_x - _mission_mission.getWidth()/2, 0);
		_nodeMissionComplete.insert(_mission_mission);
		
		// Same formula as the start text: two mission-text heights plus 6, minus the complete
		// text's height and 3 px.
		_mission_complete.setXY(center_x - _mission_complete.getWidth()/2, _mission_mission.getHeight() * 2 + 6 - (_mission_complete.getHeight()+3));
		_nodeMissionComplete.insert(_mission_complete);
			
		_nodeMissionComplete.setXY(0, 0);
		_nodeMissionComplete.setSize(_mission_bg.getWidth(), _mission_mission.getHeight() * 2 + 6 + 3 + _mission_bg.getHeight());
		
		_nodeMissionComplete.complete();
		
		_nodeMissionComplete.setXY(-_nodeMissionComplete.getWidth(), Common._winCenter.y - _nodeMissionComplete.getHeight()/2);
		_nodeMissionComplete.addAll(Common.UI_LAYER);
		_nodeMissionComplete.moveTo(Common._winCenter.x - _nodeMissionComplete.getWidth()/2, Common._winCenter.y - _nodeMissionComplete.getHeight()/2, 1000L, 3);
		_nodeMissionComplete.fade(0, 1, 1000, 3);
		
		// With auto set, HIDE_MISSIONCOMPLETE is queued after 1.5 units.
		if(auto)
			Scheduler.inst().AddSchedule(this, 1.5f, Scheduler.HIDE_MISSIONCOMPLETE);
	}
	
	public void hideAllEffects()
	{
		// The start and level-up panels slide out with a queued removal; the mission panel is
		// removed immediately through its schedule method.
		if(_isShowingStart)
			hideStart();
		if(_isShowingMissionComplete)
			hideMissionCompleteSchedule();
		if(_isShowingLevelUp)
			hideLevelUp();
	}
	
	public void hideMissionComplete()
	{
		if(_isShowingMissionComplete){
			_isShowingMissionComplete = false;
			
			_nodeMissionComplete.moveTo(Common._winSize.x, Common._winCenter.y - _nodeMissionComplete.getHeight()/2, 1000L, 3);
			_nodeMissionComplete.fade(1, 0, 1000, 3);
			
			// HIDE_MISSIONCOMPLETE_SCHEDULE is queued to remove the panel after the slide-out.
			Scheduler.inst().AddSchedule(this, 2, Scheduler.HIDE_MISSIONCOMPLETE_SCHEDULE);
		}
	}
	
	public void hideMissionCompleteSchedule()
	{
		if(_nodeMissionComplete.isAlive()){
			_nodeMissionComplete.removeAll();
		}
	}
	
	public void showLevelUp(boolean auto)
	{
		// Only the start and mission panels are dismissed here. The banner itself is a single
		// sprite added straight to EFFECT_LAYER, not a group.
		if(_isShowingStart)
			hideStart();
		if(_isShowingMissionComplete)
			hideMissionComplete();
		
		_isShowingLevelUp = true;
		
		{
			// Starts off-screen to the left and moves to the window centre while fading in, like
			// the panels.
			_levelUp.setXY(-_levelUp.getWidth(), Common._winCenter.y - _levelUp.getHeight()/2);
			_scene.add(Common.EFFECT_LAYER, _levelUp);
			_levelUp.moveTo(Common._winCenter.x - _levelUp.getWidth()/2, Common._winCenter.y - _levelUp.getHeight()/2, 1000L, 3);
			_levelUp.fade(0, 1, 1000, 3);
			
			if(auto)
				Scheduler.inst().AddSchedule(this, 2, Scheduler.HIDE_LEVELUP);
		}
	}
	
	public void hideLevelUp()
	{
		if(_isShowingLevelUp){
			_isShowingLevelUp = false;
			
			_levelUp.moveTo(Common._winSize.x, Common._winCenter.y - _levelUp.getHeight()/2, 1000L, 3);
			_levelUp.fade(1, 0, 1000, 3);
			
			// HIDE_LEVELUP_SCHEDULE is queued to remove the sprite after the slide-out.
			Scheduler.inst().AddSchedule(this, 2, Scheduler.HIDE_LEVELUP_SCHEDULE);
		}
	}
	
	public void hideLevelUpSchedule()
	{
		// Only removes the sprite if it is still alive, so a late or duplicate scheduled removal
		// does nothing.
		if(_levelUp.isAlive()){
			_levelUp.remove();
		}
	}
	
	public void booooly(int combo)
	{
		// The group is emptied and rebuilt on each call, so back-to-back combos reuse the same
		// sprites and number node.
		_nodeBooooly.removeAll();
		
		// For combos above 1 the number is placed before the text with a 10 px gap. A 30 px number
		// puts the text at x 40 and makes the group 40 + text width wide.
		if(combo > 1){
			
			float width = _boooolyCombo.setNumber(String.format("%d", combo));
			
			_boooolyCombo.setY(3);
			
			_nodeBooooly.insert(_boooolyCombo);
			
			_boooolyText.setXY(width + 10, 0);
			_boooolyText.setSize(Textures.text_booooly.getWidth(), Textures.text_booooly.getHeight());
			_nodeBooooly.insert(_boooolyText);
			
			_nodeBooooly.setXY(0, 0);
			_nodeBooooly.setSize(width + 10 + Textures.text_booooly.getWidth(), Textures.text_booooly.getHeight());
		}
		else{
			// A combo of 1 or less shows only the text, at the group origin.
			_boooolyText.setXY(0, 0);
			_boooolyText.setSize(Textures.text_booooly.getWidth(), Textures.text_booooly.getHeight());
			_nodeBooooly.insert(_boooolyText);
			
			_nodeBooooly.setXY(0, 0);
			_nodeBooooly.setSize(Textures.text_booooly.getWidth(), Textures.text_booooly.getHeight());
		}
		
		_nodeBooooly.complete();
		
		// The group is centred horizontally and raised 80 px above the window centre before the
		// animation modifier is attached.
		_nodeBooooly.setXY(Common._winCenter.x - _nodeBooooly.getWidth()/2, Common._winCenter.y - _nodeBooooly.getHeight()/2 - 80);
		
		_nodeBooooly.addModifier(_boooolyAnim);
		
		_nodeBooooly.addAll(Common.EFFECT_LAYER);
	}
	
	public void boolyAreaBonus(int bonus)
	{
		_nodeBonus.removeAll();
		
		float _bonus_width = _bonusBonus.setNumber(String.format("(+%d)", bonus));
		
		// The bonus number sits 6 px below the caption, and the caption is centred over the
		// number's width.
		_bonusBonus.setY(6 + Textures.text_bonus.getHeight());
		_nodeBonus.insert(_bonusBonus);
		
		// If the caption is wider than the number, this x is negative and the caption extends past
		// the group's left edge, since the group width is the number's width.
		_bonusText.setXY((_bonus_width - Textures.text_bonus.getWidth())/2, 0);
		_bonusText.setSize(Textures.text_bonus.getWidth(), Textures.text_bonus.getHeight());
		_nodeBonus.insert(_bonusText);
		
		_nodeBonus.setXY(0, 0);
		_nodeBonus.setSize(_bonus_width, Textures.text_bonus.getHeight() + 6 +_bonusBonus.getHeight());
		
		_nodeBonus.complete();
		
		// Centred horizontally and 70 px below the window centre, under the combo caption's spot.
		_nodeBonus.setXY(Common._winCenter.x - _nodeBonus.getWidth()/2, Common._winCenter.y + 70 - _nodeBonus.getHeight()/2);
		
		_nodeBonus.addModifier(_bonusAnim);
		
		_nodeBonus.addAll(Common.EFFECT_LAYER);
	}
	
	public void popScore(int score, float x, float y)
	{
		// Advances the cursor and wraps 10 back to 0, so starting from 0 the slots run 1 to 9 then
		// 0. The eleventh call reuses slot 1, rebuilding it even if its pop is still animating.
		_popScoreIndex = (++_popScoreIndex == MAX_EXPLOSION_EFFECT_COUNT) ? 0 : _popScoreIndex;
		
		_nodePopScore[_popScoreIndex].removeAll();
		_nodePopScore[_popScoreIndex].setXY(0, 0);
		
		float _score_width = _popScore[_popScoreIndex].setNumber(String.format("+%d", score));
		
		_popScore[_popScoreIndex].setY(0);
		_nodePopScore[_popScoreIndex].insert(_popScore[_popScoreIndex]);
		
		_nodePopScore[_popScoreIndex].setSize(_score_width, _popScore[_popScoreIndex].getHeight());
		
		_nodePopScore[_popScoreIndex].complete();
		
		// Centres the pop on the given point using the size set from the number's width and
		// height.
		_nodePopScore[_popScoreIndex].setXY(x - _nodePopScore[_popScoreIndex].getWidth()/2, y - _nodePopScore[_popScoreIndex].getHeight()/2);
		
		_nodePopScore[_popScoreIndex].addModifier(_popScoreAnim[_popScoreIndex]);
		
		_nodePopScore[_popScoreIndex].addAll(Common.EFFECT_LAYER);
	}

	public void explosionAtPos(float x, float y) 
	{
		_explosionIndex = (++_explosionIndex == MAX_EXPLOSION_EFFECT_COUNT) ? 0 : _explosionIndex;
		
		// The slot's sprite is removed before re-adding, so a reused slot is not in the scene
		// twice.
		_explosion[_explosionIndex].remove();
		_explosion[_explosionIndex].setXY(x - _explosion[_explosionIndex].getWidth()/2, y - _explosion[_explosionIndex].getHeight()/2);
		_scene.add(Common.EFFECT_LAYER, _explosion[_explosionIndex]);
		
		// Each slot reattaches its own ExplosionAnim instance on every use.
		_explosion[_explosionIndex].addModifier(_explosionAnim[_explosionIndex]);
		
	}
}
