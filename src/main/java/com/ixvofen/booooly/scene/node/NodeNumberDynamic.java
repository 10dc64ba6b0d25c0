/*
 * Draws a numeric string, such as a score or an expression like "(2+3)", as a row of textured
 * sprites, using one texture set per NUMBER_TYPE. The factory builds the object, and
 * initWithNumberType creates pools of hidden sprites. setNumber lays the string out from x = 0,
 * shows one sprite per glyph and returns the total width. setY and setXY act only on the digit
 * slots the last setNumber counted, plus the four single sprites. cleanup removes every sprite and
 * nulls the references, so no other method may be called after it.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Texture;

public class NodeNumberDynamic 
{
	protected Scene _scene;
	protected int _layerIndex;
	
	protected Texture _texture_0;
	protected Sprite _sprite0[];
	
	protected Texture _texture_1;
	protected Sprite _sprite1[];
	
	protected Texture _texture_2_9;
	/**
	 * The three digit pools share one slot index: digit k of a string uses slot k of exactly one
	 * pool, so a string may hold at most _max_number_count digits before the index runs past the
	 * arrays.
	 */
	protected Sprite _sprite2_9[];
	
	protected Texture _texture_par;
	protected Sprite _spriteParLeft;
	protected Sprite _spriteParRight;
	
	protected Texture _texture_plus_mul;
	protected Sprite _spritePlus;
	protected Sprite _spriteMul;
	
	/**
	 * Horizontal advance for a space, and for any character that has no glyph.
	 */
	protected float _space;
	protected int _max_number_count;
	/**
	 * Number of digit slots filled by the last setNumber; brackets, operators and spaces are not
	 * counted.
	 */
	protected int _useSpriteCount;
	
	protected NUMBER_TYPE _type;
		
	public enum NUMBER_TYPE{
		NUMBER_TYPE_LEVEL, 
		NUMBER_TYPE_LEVEL_2,
		NUMBER_TYPE_SCORE,
		NUMBER_TYPE_MISSION, 
		NUMBER_TYPE_MISSION_2, 
		NUMBER_TYPE_POP
	};
	
	/**
	 * max_number_count fixes the size of each digit pool, and space sets the advance used for
	 * blanks.
	 */
	public static NodeNumberDynamic nodeNumberWithNumberType(
			Scene scene, 
			int layerIndex, 
			int max_number_count, 
			NUMBER_TYPE type, 
			float space) 
	{
		NodeNumberDynamic newNodeNumber=new NodeNumberDynamic();
		newNodeNumber.initWithNumberType(scene, layerIndex, max_number_count, type, space);
		return newNodeNumber;
	}
	
	protected void initWithNumberType(
			Scene scene, 
			int layerIndex, 
			int max_number_count, 
			NUMBER_TYPE type, 
			float space) 
	{
		_max_number_count=max_number_count;
		_type=type;
		_space=space;
		
		_sprite0=new Sprite[_max_number_count];
		_sprite1=new Sprite[_max_number_count];
		_sprite2_9=new Sprite[_max_number_count];
		
		_useSpriteCount=0;
		
	 	// Chooses five textures per type; the 2-9, bracket and operator textures are tiled so that
	 	// one texture serves several glyphs.
	 	switch (_type) {
		 	case NUMBER_TYPE_LEVEL:
		 		_texture_0=Textures.number_level_0;
		 		_texture_1=Textures.number_level_1;
		 		_texture_2_9=Textures.number_level_2_9;
		 		_texture_par=Textures.number_level_par;
		 		_texture_plus_mul=Textures.number_level_plus_mul;
		 		break;
		 		
		 	case NUMBER_TYPE_LEVEL_2:
		 		_texture_0=Textures.number_level_2_0;
		 		_texture_1=Textures.number_level_2_1;
		 		_texture_2_9=Textures.number_level_2_2_9;
		 		_texture_par=Textures.number_level_2_par;
		 		_texture_plus_mul=Textures.number_level_2_plus_mul;
		 		break;
		 	
		 	case NUMBER_TYPE_SCORE:
		 		_texture_0=Textures.number_score_0;
		 		_texture_1=Textures.number_score_1;
		 		_texture_2_9=Textures.number_score_2_9;
		 		_texture_par=Textures.number_score_par;
		 		_texture_plus_mul=Textures.number_score_plus_mul;
		 		break;
		 		
		 	case NUMBER_TYPE_MISSION:
		 		_texture_0=Textures.number_mission_0;
		 		_texture_1=Textures.number_mission_1;
		 		_texture_2_9=Textures.number_mission_2_9;
		 		_texture_par=Textures.number_mission_par;
		 		_texture_plus_mul=Textures.number_mission_plus_mul;
		 		break;
		 		
		 	case NUMBER_TYPE_MISSION_2:
		 		_texture_0=Textures.number_mission_2_0;
		 		_texture_1=Textures.number_mission_2_1;
		 		_texture_2_9=Textures.number_mission_2_2_9;
		 		_texture_par=Textures.number_mission_2_par;
		 		_texture_plus_mul=Textures.number_mission_2_plus_mul;
		 		break;
		 		
		 	case NUMBER_TYPE_POP:
		 		_texture_0=Textures.number_pop_0;
		 		_texture_1=Textures.number_pop_1;
		 		_texture_2_9=Textures.number_pop_2_9;
		 		_texture_par=Textures.number_pop_par;
		 		_texture_plus_mul=Textures.number_pop_plus_mul;
		 		break;
		 		
		 	default:
		 		break;
		}
		
		// Each slot gets a sprite in all three pools, sized 0 by 0 and hidden until setNumber
		// sizes and shows the one it needs.
		for (int i=0;i<_max_number_count;i++) {
			_sprite0[i]=new Sprite(0, 0, 0, 0);
			_sprite1[i]=new Sprite(0, 0, 0, 0);
			_sprite2_9[i]=new Sprite(0, 0, 0, 0);
			
			_sprite0[i].setTexture(_texture_0);
			_sprite1[i].setTexture(_texture_1);
			_sprite2_9[i].setTexture(_texture_2_9);
			
			_sprite0[i].hide();
			_sprite1[i].hide();
			_sprite2_9[i].hide();
		}
		
		_spriteParLeft=new Sprite(0, 0, 0, 0);
		_spriteParRight=new Sprite(0, 0, 0, 0);
		_spritePlus=new Sprite(0, 0, 0, 0);
		_spriteMul=new Sprite(0, 0, 0, 0);

		// The bracket texture holds '(' in tile 0 and ')' in tile 1; the operator texture holds
		// '+' in tile 0 and '*' in tile 1.
		_spriteParLeft.setTexture(_texture_par);
		_spriteParLeft.setTextureTile(0);
		_spriteParRight.setTexture(_texture_par);
		_spriteParRight.setTextureTile(1);
		_spritePlus.setTexture(_texture_plus_mul);
		_spritePlus.setTextureTile(0);
		_spriteMul.setTexture(_texture_plus_mul);
		_spriteMul.setTextureTile(1);
		
		_spriteParLeft.hide();
		_spriteParRight.hide();
		_spritePlus.hide();
		_spriteMul.hide();
	}
	
	/**
	 * Lays the string out left to right from x = 0 and returns its width. For example, "12 (3)"
	 * puts '1' in _sprite1[0] and '2' in _sprite2_9[1] with tile 0, adds _space, shows the left
	 * bracket, puts '3' in _sprite2_9[2] with tile 1, shows the right bracket, and leaves
	 * _useSpriteCount at 3.
	 */
	public float setNumber(String number) {
		float width=0;
		
		// Only the slots shown last time need hiding before the count resets; slots beyond them
		// were never shown.
		for (int i=0;i<_useSpriteCount;i++) {
			_sprite0[i].hide();
			_sprite1[i].hide();
			_sprite2_9[i].hide();
		}
		
		_spriteParLeft.hide();
		_spriteParRight.hide();
		_spritePlus.hide();
		_spriteMul.hide();
		
		_useSpriteCount=0;
		
		for (int i=0;i<number.length();i++) {
			char chr=number.charAt(i);
			switch (chr) {
			case '0':
				// The size is set from the tile each time because the sprites start at 0 by 0, and
				// width then advances by that size.
				_sprite0[_useSpriteCount].setX(width);
				_sprite0[_useSpriteCount].setSize(_texture_0.getTileWidth(), _texture_0.getTileHeight());
				width+=_sprite0[_useSpriteCount].getWidth();
				_sprite0[_useSpriteCount].show();
				_useSpriteCount++;
				break;
				
			case '1':
				_sprite1[_useSpriteCount].setX(width);
				_sprite1[_useSpriteCount].setSize(_texture_1.getTileWidth(), _texture_1.getTileHeight());
				width+=_sprite1[_useSpriteCount].getWidth();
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
				// A '7' gives tile '7' - '2' = 5.
				_sprite2_9[_useSpriteCount].setX(width);
				_sprite2_9[_useSpriteCount].setSize(_texture_2_9.getTileWidth(), _texture_2_9.getTileHeight());
				// digits 2-9 share one tiled texture, tile 0 being '2'
				_sprite2_9[_useSpriteCount].setTextureTile(chr-'2');
				width+=_sprite2_9[_useSpriteCount].getWidth();
				_sprite2_9[_useSpriteCount].show();
				_useSpriteCount++;
				break;
				
			case ' ':
				width+=_space;
				break;
				
			// There is one sprite per bracket and operator, so a second '(' moves that same sprite
			// to the later position while width still grows by its size.
			case '(':
				_spriteParLeft.setX(width);
				_spriteParLeft.setSize(_texture_par.getTileWidth(), _texture_par.getTileHeight());
				width+=_spriteParLeft.getWidth();
				_spriteParLeft.show();
				break;
				
			case ')':
				_spriteParRight.setX(width);
				_spriteParRight.setSize(_texture_par.getTileWidth(), _texture_par.getTileHeight());
				width+=_spriteParRight.getWidth();
				_spriteParRight.show();
				break;
				
			case '+':
				_spritePlus.setX(width);
				_spritePlus.setSize(_texture_plus_mul.getTileWidth(), _texture_plus_mul.getTileHeight());
				width+=_spritePlus.getWidth();
				_spritePlus.show();
				break;
				
			case '*':
				_spriteMul.setX(width);
				_spriteMul.setSize(_texture_plus_mul.getTileWidth(), _texture_plus_mul.getTileHeight());
				width+=_spriteMul.getWidth();
				_spriteMul.show();
				break;
				
			// Any other character, such as '-' or '.', draws nothing but advances like a space.
			default:
				width+=_space;
				break;
			}
		}
		
		// The sum of every glyph width and every space advance.
		return width;
	}
	
	/**
	 * Sets all three pools at each used slot, hidden sprites too, and all four single sprites, so
	 * every glyph shares one y.
	 */
	public void setY(float y) {
		for (int i=0;i<_useSpriteCount;i++) {
			_sprite0[i].setY(y);
			_sprite1[i].setY(y);
			_sprite2_9[i].setY(y);
		}
		
		_spriteParLeft.setY(y);
		_spriteParRight.setY(y);
		_spritePlus.setY(y);
		_spriteMul.setY(y);
	}
	
	/**
	 * Adds x to each sprite's current x rather than replacing it: glyphs that setNumber placed at
	 * 0, 20 and 40 move to 100, 120 and 140 after setXY(100, y), and a second call shifts them
	 * again.
	 */
	public void setXY(float x, float y) {
		for (int i=0;i<_useSpriteCount;i++) {
			_sprite0[i].setXY(_sprite0[i].x+x, y);
			_sprite1[i].setXY(_sprite1[i].x+x, y);
			_sprite2_9[i].setXY(_sprite2_9[i].x+x, y);
		}
		
		_spriteParLeft.setXY(_spriteParLeft.x+x, y);
		_spriteParRight.setXY(_spriteParRight.x+x, y);
		_spritePlus.setXY(_spritePlus.x+x, y);
		_spriteMul.setXY(_spriteMul.x+x, y);
	}
	
	/**
	 * Uses the full height of the '0' texture, not a tile height, as the height of the whole row.
	 */
	public float getHeight() {
		return _texture_0.getHeight();
	}
	
	/**
	 * Checks isAlive before each remove, so sprites that are not alive are skipped; afterwards the
	 * arrays and sprite fields are null.
	 */
	public void cleanup() {
		for(int i=0;i<_max_number_count;i++){
			if(_sprite0[i].isAlive()){
				_sprite0[i].remove();
			}
			if(_sprite1[i].isAlive()){
				_sprite1[i].remove();
			}
			if(_sprite2_9[i].isAlive()){
				_sprite2_9[i].remove();
			}
		}
		
		for(int i=0;i<_max_number_count;i++){
			_sprite0[i]=null;
			_sprite1[i]=null;
			_sprite2_9[i]=null;
		}
		_sprite0=null;
		_sprite1=null;
		_sprite2_9=null;
		
		if(_spriteParLeft.isAlive()){
			_spriteParLeft.remove();
		}
		if(_spriteParRight.isAlive()){
			_spriteParRight.remove();
		}
		if(_spritePlus.isAlive()){
			_spritePlus.remove();
		}
		if(_spriteMul.isAlive()){
			_spriteMul.remove();
		}
		
		_spriteParLeft=null;
		_spriteParRight=null;
		_spritePlus=null;
		_spriteMul=null;
	}
	
}
