/*
 * Lets one hidden Sprite carry a list of member sprites: each frame the members are repositioned,
 * and scaled if the group was resized, to keep their recorded offsets from the group. The call
 * order is insert members, complete() to snapshot offsets and sizes, then addAll() to put the
 * group and members on a scene layer. removeAll() detaches everything and empties the list;
 * release() drops the list itself.
 */
package com.ixvofen.booooly.scene.node;

import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

import java.util.ArrayList;
import java.util.Iterator;

public class SpriteGroup extends Sprite {

	protected Scene _scene;

	protected float _initWidth, _initHeight;
	protected boolean isSameAlpha = true;
	ArrayList<Member> memberList = null;

	public SpriteGroup(Scene scene, float x, float y, float w, float h) {
		super(x, y, w, h);
		_scene = scene;

		memberList = new ArrayList<Member>();

		// The group sprite itself is hidden, so only its members are drawn; it serves as the
		// anchor that moves and scales them.
		hide();
	}

	public SpriteGroup(Scene scene, float x, float y, float w, float h, boolean isSameAlpha) {
		this(scene, x, y, w, h);
		this.isSameAlpha = isSameAlpha;
	}

	/**
	 * After this the list is null; removeAll() tolerates that, but insert, complete, addAll and
	 * onUpdate do not.
	 */
	public void release() {
		for (int i = 0; i < memberList.size(); i++) {
			memberList.set(i, null);
		}
		memberList.clear();
		memberList = null;
	}

	public void insert(Sprite sprite) {
		memberList.add(new Member(sprite));
	}

	/**
	 * Adds only the visible digit sprites from the first _useSpriteCount slots, followed by any
	 * visible bracket, plus and multiply sprites.
	 */
	public void insert(NodeNumberDynamic number) {
		for (int i = 0; i < number._useSpriteCount; i++) {
			if (number._sprite0[i].isVisible()) {
				memberList.add(new Member(number._sprite0[i]));
			}

			if (number._sprite1[i].isVisible()) {
				memberList.add(new Member(number._sprite1[i]));
			}

			if (number._sprite2_9[i].isVisible()) {
				memberList.add(new Member(number._sprite2_9[i]));
			}
		}

		if (number._spriteParLeft.isVisible()) {
			memberList.add(new Member(number._spriteParLeft));
		}
		if (number._spriteParRight.isVisible()) {
			memberList.add(new Member(number._spriteParRight));
		}
		if (number._spritePlus.isVisible()) {
			memberList.add(new Member(number._spritePlus));
		}
		if (number._spriteMul.isVisible()) {
			memberList.add(new Member(number._spriteMul));
		}
	}

	/**
	 * Offsets are measured from the group's position at the time of the call. A member at x = 47
	 * with the group at 0 is stored as 47, so moving the group to 100 draws it at 147.
	 */
	public void complete() {
		Iterator<Member> iter = memberList.iterator();
		while (iter.hasNext()) {
			Member member = iter.next();
			member._x = member._sprite.x - this.x;
			member._y = member._sprite.y - this.y;

			member._initWidth = member._sprite.getWidth();
			member._initHeight = member._sprite.getHeight();
		}
		_initWidth = this.width;
		_initHeight = this.height;
	}

	public void addAll(int layerIndex) {
		_scene.add(layerIndex, this);
		Iterator<Member> iter = memberList.iterator();
		while (iter.hasNext()) {
			Member member = iter.next();
			_scene.add(layerIndex, member._sprite);
		}
	}

	public void removeAll() {
		// stop() halts the group's own running moves before it is removed, so a slide in progress
		// does not keep driving the members.
		stop();
		remove();
		if (memberList != null) {
			Iterator<Member> iter = memberList.iterator();
			while (iter.hasNext()) {
				Member member = iter.next();
				member._sprite.remove();
			}
			memberList.clear();
		}
	}

	@Override
	public void onUpdate() {
		super.onUpdate();

		Iterator<Member> iter = memberList.iterator();
		while (iter.hasNext()) {
			Member member = iter.next();
			// The scale factor is the current width over the width recorded by complete(). For
			// example, 100 growing to 150 gives a rate of 1.5, so a member offset of 20 is drawn
			// 30 from the group and is 1.5 times as wide.
			if (_initWidth != this.width) {
				float rate = this.width / _initWidth;
				member._sprite.x = this.x + member._x * rate;
				member._sprite.setWidth(member._initWidth * rate);
			} else
				member._sprite.x = this.x + member._x;
			if (_initHeight != this.height) {
				float rate = this.height / _initHeight;
				member._sprite.y = this.y + member._y * rate;
				member._sprite.setHeight(member._initHeight * rate);
			} else
				member._sprite.y = this.y + member._y;

			// When enabled, the group's alpha overwrites each member's alpha on every frame, so
			// alpha set on a member alone does not last.
			if (isSameAlpha)
				member._sprite.setAlpha(alpha);
		}
	}

	class Member {
		Sprite _sprite;
		float _x, _y;
		float _initWidth, _initHeight;

		Member(Sprite sprite) {
			_sprite = sprite;
		}
	}
}
