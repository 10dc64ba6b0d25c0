/*
 * Renders a string of digits and a few symbols as sprites on one scene layer, drawing from sprite
 * pools built once so that updates only reposition and toggle existing sprites. initWithNumberType
 * picks one texture family by type, then creates max_number_count hidden sprites each for '0', '1'
 * and '2'-'9', plus one sprite each for '(', ')', '+' and '*', and adds all of them to the layer.
 * setNumber hides what the last call showed, lays the characters out left to right from _x, then
 * shifts them for the alignment and returns the total width. setX, show, hide and cleanup act on
 * the same pools, and all of them need the initialization done by the factory method.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Texture;

public class NodeNumberStatic {

	public enum Align {
		ALIGN_LEFT,
		ALIGN_CENTER,
		ALIGN_RIGHT
	};
	
	public enum NUMBER_TYPE {
		NUMBER_TYPE_LEVEL,
		NUMBER_TYPE_LEVEL_2,
		NUMBER_TYPE_SCORE,
		NUMBER_TYPE_MISSION,
		NUMBER_TYPE_MISSION_2,
		NUMBER_TYPE_POP,
	};
	
	protected Scene _scene;
	protected int _layerIndex;
	/**
	 * Caps how many digit characters one setNumber call can place, since each digit takes the next
	 * pool slot.
	 */
	protected int _max_number_count; // maximum number count
	protected NUMBER_TYPE _type;
	protected Align _alignment;
	protected float _space;
	protected float _x, _y;
	protected Texture _texture_0;
	protected Texture _texture_1;
	protected Texture _texture_2_9;
	protected Texture _texture_par;
	protected Texture _texture_plus_mul;
	protected Sprite[] _sprite0;
	protected Sprite[] _sprite1;
	protected Sprite[] _sprite2_9;
	protected Sprite _spriteParLeft;
	protected Sprite _spriteParRight;
	protected Sprite _spritePlus;
	protected Sprite _spriteMul;
	/**
	 * Number of leading pool slots taken by digits in the last setNumber; the same index is shared
	 * by all three digit arrays, so the k-th digit uses slot k of whichever array matches it.
	 */
	protected int _useSpriteCount;	// currently occupation sprite count

	public static NodeNumberStatic nodeNumberWithNumberType(Scene scene, int layerIndex, int max_number_count, NUMBER_TYPE type, float space, float x, float y, Align alignment) {
		NodeNumberStatic newNodeNumber = new NodeNumberStatic();
		newNodeNumber.initWithNumberType(scene, layerIndex, max_number_count, type, space, x, y, alignment);
		return newNodeNumber;
	}
	/**
	 * Called only through the factory; every other method dereferences the pools and textures
	 * assigned here.
	 */
	protected void initWithNumberType(Scene scene, int layerIndex, int max_number_count, NUMBER_TYPE type, float space, float x, float y, Align alignment) {
		_scene = scene;
		_layerIndex = layerIndex;
		_max_number_count = max_number_count;
		_type = type;
		_space = space;
		_x = x;
		_y = y;
		_alignment = alignment;
		
		_sprite0 = new Sprite[_max_number_count];
		_sprite1 = new Sprite[_max_number_count];
		_sprite2_9 = new Sprite[_max_number_count];
		
		_useSpriteCount = 0;
		
		switch (_type) {
		case NUMBER_TYPE_LEVEL:
			_texture_0 = Textures.number_level_0;
			_texture_1 = Textures.number_level_1;
			_texture_2_9 = Textures.number_level_2_9;
			_texture_par = Textures.number_level_par;
			_texture_plus_mul = Textures.number_level_plus_mul;
			break;
		case NUMBER_TYPE_LEVEL_2:
			_texture_0 = Textures.number_level_2_0;
			_texture_1 = Textures.number_level_2_1;
			_texture_2_9 = Textures.number_level_2_2_9;
			_texture_par = Textures.number_level_2_par;
			_texture_plus_mul = Textures.number_level_2_plus_mul;
			break;
		case NUMBER_TYPE_SCORE:
			_texture_0 = Textures.number_score_0;
			_texture_1 = Textures.number_score_1;
			_texture_2_9 = Textures.number_score_2_9;
			_texture_par = Textures.number_score_par;
			_texture_plus_mul = Textures.number_score_plus_mul;
			break;
		case NUMBER_TYPE_MISSION:
			_texture_0 = Textures.number_mission_0;
			_texture_1 = Textures.number_mission_1;
			_texture_2_9 = Textures.number_mission_2_9;
			_texture_par = Textures.number_mission_par;
			_texture_plus_mul = Textures.number_mission_plus_mul;
			break;
		case NUMBER_TYPE_MISSION_2:
			_texture_0 = Textures.number_mission_2_0;
			_texture_1 = Textures.number_mission_2_1;
			_texture_2_9 = Textures.number_mission_2_2_9;
			_texture_par = Textures.number_mission_2_par;
			_texture_plus_mul = Textures.number_mission_2_plus_mul;
			break;
		case NUMBER_TYPE_POP:
			_texture_0 = Textures.number_pop_0;
			_texture_1 = Textures.number_pop_1;
			_texture_2_9 = Textures.number_pop_2_9;
			_texture_par = Textures.number_pop_par;
			_texture_plus_mul = Textures.number_pop_plus_mul;
			break;
		default:
			break;
		}
		
		// Each sprite is centred vertically on _y by starting half its height above it; x is left
		// at 0 because setNumber sets it on every use.
		for (int i = 0; i < _max_number_count; i++) {
			_sprite0[i] = new Sprite(0.0f, _y - _texture_0.getHeight() / 2, _texture_0.getWidth(), _texture_0.getHeight());
			_sprite1[i] = new Sprite(0.0f, _y - _texture_1.getHeight() / 2, _texture_1.getWidth(), _texture_1.getHeight());
			_sprite2_9[i] = new Sprite(0.0f, _y - _texture_2_9.getTileHeight() / 2, _texture_2_9.getTileWidth(), _texture_2_9.getTileHeight());
			
			_sprite0[i].setTexture(_texture_0);
			_sprite1[i].setTexture(_texture_1);
			_sprite2_9[i].setTexture(_texture_2_9);
			
			_sprite0[i].hide();
			_sprite1[i].hide();
			_sprite2_9[i].hide();
			
			_scene.add(_layerIndex, _sprite0[i]);
			_scene.add(_layerIndex, _sprite1[i]);
			_scene.add(_layerIndex, _sprite2_9[i]);
		}
		
		_spriteParLeft = new Sprite(0.0f, _y - _texture_par.getTileHeight() / 2, _texture_par.getTileWidth(), _texture_par.getTileHeight());
		_spriteParRight = new Sprite(0.0f, _y - _texture_par.getTileHeight() / 2, _texture_par.getTileWidth(), _texture_par.getTileHeight());
		_spritePlus = new Sprite(0.0f, _y - _texture_plus_mul.getTileHeight() / 2, _texture_plus_mul.getTileWidth(), _texture_plus_mul.getTileHeight());
		_spriteMul = new Sprite(0.0f, _y - _texture_plus_mul.getTileHeight() / 2, _texture_plus_mul.getTileWidth(), _texture_plus_mul.getTileHeight());
		
		_spriteParLeft.setTexture(_texture_par);
		_spriteParLeft.setTextureTile(0);	// left parenthese
		_spriteParRight.setTexture(_texture_par);
		_spriteParRight.setTextureTile(1);	// right parenthese
		_spritePlus.setTexture(_texture_plus_mul);
		_spritePlus.setTextureTile(0);		// plus
		_spriteMul.setTexture(_texture_plus_mul);
		_spriteMul.setTextureTile(1);		// multiply
		
		_spriteParLeft.hide();
		_spriteParRight.hide();
		_spritePlus.hide();
		_spriteMul.hide();
		
		_scene.add(_layerIndex, _spriteParLeft);
		_scene.add(_layerIndex, _spriteParRight);
		_scene.add(_layerIndex, _spritePlus);
		_scene.add(_layerIndex, _spriteMul);
	}
	
	/**
	 * Returns the laid-out width, in the same units as _x and _space, whatever the alignment.
	 */
	public float setNumber(String value) {
		float width = 0;
		
		// hide sprite
		for (int i = 0; i < _useSpriteCount; i++) {
			_sprite0[i].hide();
			_sprite1[i].hide();
			_sprite2_9[i].hide();
		}
		_spriteParLeft.hide();
		_spriteParRight.hide();
		_spritePlus.hide();
		_spriteMul.hide();
		_useSpriteCount = 0;
		
		for (int i = 0; i < value.length(); i++) {
			char chr = value.charAt(i);
			
			// The symbols have a single sprite each, so a repeated '(' in one string moves that
			// sprite to the later position rather than drawing a second one.
			switch (chr) {
			case ' ':
				width += _space;
				break;
			case '(':
				_spriteParLeft.setX(_x + width);
				width += _spriteParLeft.getWidth();
				_spriteParLeft.show();
				break;
			case ')':
				_spriteParRight.setX(_x + width);
				width += _spriteParRight.getWidth();
				_spriteParRight.show();
				break;
			case '+':
				_spritePlus.setX(_x + width);
				width += _spritePlus.getWidth();
				_spritePlus.show();
				break;
			case '*':
				_spriteMul.setX(_x + width);
				width += _spriteMul.getWidth();
				_spriteMul.show();
				break;
			case '0':
				_sprite0[_useSpriteCount].setX(_x + width);
				width = width + _sprite0[_useSpriteCount].getWidth();
				_sprite0[_useSpriteCount].show();
				_useSpriteCount++;
				break;
			case '1':
				_sprite1[_useSpriteCount].setX(_x + width);
				width += _sprite1[_useSpriteCount].getWidth();
				_sprite1[_useSpriteCount].show();
				_useSpriteCount++;
				break;
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				_sprite2_9[_useSpriteCount].setX(_x + width);
				width += _sprite2_9[_useSpriteCount].getWidth();
				// The 2-9 texture is tiled in digit order, so '7' selects tile 5.
				_sprite2_9[_useSpriteCount].setTextureTile(chr - '2');
				_sprite2_9[_useSpriteCount].show();
				_useSpriteCount++;
				break;
			// Spaces and any unknown character only advance the pen by _space and draw nothing.
			default:
				width += _space;
				break;
			}
		}//for
		
		// Every sprite was placed at _x plus its offset, so centring subtracts half the width: for
		// width 40, a sprite at _x + 10 moves to _x - 10 and the string spans _x - 20 to _x + 20.
		if (_alignment == Align.ALIGN_CENTER) {
			for (int i = 0; i < _useSpriteCount; i++) {
				_sprite0[i].setX(_sprite0[i].x - width / 2);
				_sprite1[i].setX(_sprite1[i].x - width / 2);
				_sprite2_9[i].setX(_sprite2_9[i].x - width / 2);
			}
			
			_spriteParLeft.setX(_spriteParLeft.x - width / 2);
			_spriteParRight.setX(_spriteParRight.x - width / 2);
			_spritePlus.setX(_spritePlus.x - width / 2);
			_spriteMul.setX(_spriteMul.x - width / 2);
			
			return width;
		} else if (_alignment == Align.ALIGN_RIGHT) {
			for (int i = 0; i < _useSpriteCount; i++) {
				_sprite0[i].setX(_sprite0[i].x - width);
				_sprite1[i].setX(_sprite1[i].x - width);
				_sprite2_9[i].setX(_sprite2_9[i].x - width);
			}
			
			_spriteParLeft.setX(_spriteParLeft.x - width);
			_spriteParRight.setX(_spriteParRight.x - width);
			_spritePlus.setX(_spritePlus.x - width);
			_spriteMul.setX(_spriteMul.x - width);
			
			return width;
		}
		
		return width;
	}

	// Moves all sprites by the offset between the current x and the new x.
	public void setX(float x) {
		float moveX = _x - x;
		for (int i = 0; i < _useSpriteCount; i++) {
			_sprite0[i].setX(_sprite0[i].x - moveX);
			_sprite1[i].setX(_sprite1[i].x - moveX);
			_sprite2_9[i].setX(_sprite2_9[i].x - moveX);
		}
		
		_spriteParLeft.setX(_spriteParLeft.x - moveX);
		_spriteParRight.setX(_spriteParRight.x - moveX);
		_spritePlus.setX(_spritePlus.x - moveX);
		_spriteMul.setX(_spriteMul.x - moveX);
		
		_x = x;
	}

	/**
	 * Changes alpha instead of calling the sprites' show/hide, so the set of sprites chosen by
	 * setNumber is kept and only their opacity changes.
	 */
	public void show() {
		for (int i = 0; i < _max_number_count; i++) {
			_sprite0[i].setAlpha(1);
			_sprite1[i].setAlpha(1);
			_sprite2_9[i].setAlpha(1);
		}
		_spriteParLeft.setAlpha(1);
		_spriteParRight.setAlpha(1);
		_spritePlus.setAlpha(1);
		_spriteMul.setAlpha(1);
	}

	public void hide() {
		for (int i = 0; i < _max_number_count; i++) {
			_sprite0[i].setAlpha(0);
			_sprite1[i].setAlpha(0);
			_sprite2_9[i].setAlpha(0);
		}
		_spriteParLeft.setAlpha(0);
		_spriteParRight.setAlpha(0);
		_spritePlus.setAlpha(0);
		_spriteMul.setAlpha(0);
	}

	/**
	 * Takes the sprites out of the scene and drops every reference; after this the node must not
	 * be used again, because every other method would dereference the nulled pools.
	 */
	public void cleanup() {
		int i;
		
		for (i = 0; i < _max_number_count; i++) {
			if (_sprite0[i].isAlive()) {
				_sprite0[i].remove();
			}
			if (_sprite1[i].isAlive()) {
				_sprite1[i].remove();
			}
			if (_sprite2_9[i].isAlive()) {
				_sprite2_9[i].remove();
			}
		}
		
		for (i = 0; i < _max_number_count; i++) {
			_sprite0[i] = null;
			_sprite1[i] = null;
			_sprite2_9[i] = null;
		}
		
		_sprite0 = null;
		_sprite1 = null;
		_sprite2_9 = null;
		
		if (_spriteParLeft.isAlive()) { _spriteParLeft.remove(); }
		if (_spriteParRight.isAlive()) { _spriteParRight.remove(); }
		if (_spritePlus.isAlive()) { _spritePlus.remove(); }
		if (_spriteMul.isAlive()) { _spriteMul.remove(); }
		
		_spriteParLeft = null;
		_spriteParRight = null;
		_spritePlus = null;
		_spriteMul = null;
	}
}
