/*
 * Slides a purchase panel, made of a background with buy and close buttons, down from above the
 * screen to the centre, and lets the player buy or dismiss it. initWithScene must run first
 * because it creates every sprite the other methods use. show() rebuilds the SpriteGroup, adds it
 * to layer 6, starts the slide and schedules a follow-up call on this popup one second later. The
 * touch handlers hit-test raw coordinates against the button sprites, light the pressed overlay,
 * and forward taps to an OnPopupClickListener, which must be set before the first touch-up over a
 * button.
 */
package com.ixvofen.booooly.scene.node;

import android.util.Log;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.booooly.scene.node.anim.BuyAnim;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Texture;

public class PurchasePopup {
	protected Scene _scene;
	
	public boolean _visible;

	protected Sprite _bg, buyButton;
	private Sprite buyButtonClicked, closeButton;
	protected boolean _isDownMenu, _isDownSubmit;

	private static final int CLOSE_X = 281;
	private static final int CLOSE_Y = 33;	

	private static final int BUY_X = 47;
	private static final int BUY_Y = 379;

	protected SpriteGroup purchasePopup;
	
	private OnPopupClickListener onPopupClickListener;
	
	public void initWithScene(Scene scene, Texture texture) {
		_scene = scene;
		_visible = false;

		// isSameAlpha is false, so the group does not copy its alpha onto members each frame; the
		// pressed overlay and the pulsing buy button keep their own alpha.
		purchasePopup = new SpriteGroup(scene, 0, 0, texture.getWidth(), texture.getHeight(), false);
		_bg = new Sprite(0, Common.TOP_MARGIN, texture.getWidth(), texture.getHeight());
		_bg.setTexture(texture);

		Texture tmp = Textures.purchaseCloseButtonTexture;
		closeButton = new Sprite(CLOSE_X,CLOSE_Y,tmp.getWidth(),tmp.getHeight());
		closeButton.setTexture(tmp);
		
		tmp = Textures.purchaseButtonTexture;
		buyButton = new Sprite(BUY_X,BUY_Y,tmp.getWidth(),tmp.getHeight());
		buyButton.setTexture(tmp);
		
		tmp = Textures.purchaseButtonClickedTexture;
		buyButtonClicked = new Sprite(BUY_X,BUY_Y,tmp.getWidth(),tmp.getHeight());
		buyButtonClicked.setTexture(tmp);
		
		purchasePopup.setTouchable();

	}
	
	/**
	 * The popup leaves the scene, the textures are unloaded and the group's member list is
	 * dropped, so the popup cannot be shown again after this.
	 */
	public void release() {
		_scene = null;
		Textures.unloadPurchasePopup();
		purchasePopup.removeAll();
		purchasePopup.release();
		_bg = null;
		buyButton = null;
		buyButtonClicked = null;
		closeButton = null;

	}

	public void show() {
		Log.e("PurchasePopup", "show()");
		// Emptying the group first lets show() run repeatedly without inserting each sprite twice
		// or leaving stale copies in the scene.
		purchasePopup.removeAll();
		_bg.setXY(0, 0);
		buyButton.setXY(BUY_X, BUY_Y);
		buyButtonClicked.setXY(BUY_X, BUY_Y);
		// The pressed overlay sits exactly on the buy button and is shown or hidden only through
		// alpha, never by moving it.
		buyButtonClicked.setAlpha(0);
		closeButton.setXY(CLOSE_X, CLOSE_Y);

		purchasePopup.insert(_bg);
		purchasePopup.insert(buyButton);
		purchasePopup.insert(buyButtonClicked);
		purchasePopup.insert(closeButton);
		// Members are placed at their layout positions before complete(), so it records each one's
		// offset from the group; the group is moved only afterwards, and every member follows it.
		purchasePopup.complete();

		// Horizontally centred, with the bottom edge at TOP_MARGIN, so the panel starts just above
		// the top margin. For example, a centre x of 240 and a width of 300 give x = 90.
		purchasePopup.setXY(Common._winCenter.x - _bg.getWidth() / 2, Common.TOP_MARGIN - _bg.getHeight());

		purchasePopup.addAll(6);
		_visible = true;

		// move to center
		purchasePopup.moveTo(Common._winCenter.x - _bg.getWidth() / 2, Common._winCenter.y - _bg.getHeight()/2 + Common.TOP_MARGIN, 1000,
				1);
		// The one-second delay matches the 1000 ms slide, so the follow-up comes when the panel
		// has arrived.
		Scheduler.inst().AddSchedule(this, 1.0f, Scheduler.SHOW_BUY_BUTTON);
	}

	public void showBuyButton() {
		// A popup released before it had slid in has no buy button left.
		if (buyButton != null) {
			buyButton.addModifier(new BuyAnim(2000));
		}
	}
	
	private void hideBuyButton() {
		buyButton.stop();
		buyButton.fade(buyButton.getAlpha(), 0f, 500, 3);
	}
	
	/**
	 * Slides the panel back up over 500 ms and schedules a follow-up half a second later, when
	 * that move has finished.
	 */
	public void hide() {
		purchasePopup.moveTo(Common._winCenter.x - _bg.getWidth() / 2, Common.TOP_MARGIN*2 - _bg.getHeight() - 100, 500,
				1);
		Scheduler.inst().AddSchedule(this, 0.5f, 112);
	}

	/**
	 * Detaches the group and all members and empties the member list, so a later show() must
	 * insert them again.
	 */
	public void removeSchedule() {
		purchasePopup.removeAll();
		_visible = false;
	}
	
	public void onTouchEventDown(float x, float y) {
		// Bounds are inclusive on both edges and use the button's current x and y, which the group
		// rewrites on every update.
		if (buyButton.x <= x && x <= buyButton.x + buyButton.getWidth() && buyButton.y <= y && y <= buyButton.y + buyButton.getHeight()) {
			buyButtonClicked.setAlpha(1.0f);
		}
	}
	
	public void onTouchEventMove(float x, float y) {
	}
	
	public void onTouchEventUp(float x, float y) {
		// The overlay is cleared on any release, even one off the button, so a press dragged away
		// does not stay lit.
		buyButtonClicked.setAlpha(0);
		if (buyButton.x <= x && x <= buyButton.x + buyButton.getWidth() && buyButton.y <= y && y <= buyButton.y + buyButton.getHeight()) {
			onPopupClickListener.onOkClicked();
		}
			
		// This test is independent of the buy test, so a point inside both buttons would fire both
		// callbacks.
		if (closeButton.x <= x && x <= closeButton.x + closeButton.getWidth() && closeButton.y <= y && y <= closeButton.y + closeButton.getHeight()) {
			hide();
			onPopupClickListener.onCancelClicked();
		}
	}
	
	public void setOnTouchClickListener(OnPopupClickListener onTouchClickListener) {
		this.onPopupClickListener = onTouchClickListener;
	}
	
	public interface OnPopupClickListener {
		void onOkClicked();
		void onCancelClicked();
	}
}
