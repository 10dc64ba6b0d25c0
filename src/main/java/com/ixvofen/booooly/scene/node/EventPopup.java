/*
 * Shows a popup of a background and an OK button built into a SpriteGroup, slid down from above
 * the screen to its center. A press on the button swaps in the pressed image; a release on it
 * calls the listener, marks the app as paid through PayManager, slides the popup up and schedules
 * its removal through the Scheduler half a second later. initWithScene must run before show, and a
 * listener must be set before a release lands on the button.
 */
package com.ixvofen.booooly.scene.node;

import android.util.Log;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.manager.DeviceManager;
import com.ixvofen.booooly.manager.PayManager;
import com.ixvofen.booooly.scene.Scheduler;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Texture;

public class EventPopup {
	/**
	 * Button position, reapplied on each show.
	 */
	private static final int OK_BUTTON_X = 105;
	private static final int OK_BUTTON_Y = 332;
	protected SpriteGroup eventPopup;
	protected Sprite _bg;
	protected Sprite okButton;
	protected Sprite okButtonClicked;
	protected Scene _scene;
	public boolean _visible;

	public void initWithScene(Scene scene, Texture texture) {
		_scene = scene;
		_visible = false;

		eventPopup = new SpriteGroup(_scene,
				0, 0,
				texture.getWidth(), texture.getHeight(),
				false);

		// The TOP_MARGIN y given here is overridden by show, which puts the background at 0, 0.
		_bg = new Sprite(0, Common.TOP_MARGIN,
				texture.getWidth(), texture.getHeight());
		_bg.setTexture(texture);

		Texture buttonTexture = Textures.okButtonTexture;
		// The normal button is sized to one tile of its texture, the pressed one to its full
		// texture.
		okButton = new Sprite(OK_BUTTON_X, OK_BUTTON_Y,
				buttonTexture.getTileWidth(), buttonTexture.getTileHeight());
		okButton.setTexture(buttonTexture);
		okButton.setName("buyFullBtn");

		buttonTexture = Textures.okButtonClickedTexture;
		okButtonClicked = new Sprite(OK_BUTTON_X, OK_BUTTON_Y,
				buttonTexture.getWidth(), buttonTexture.getHeight());
		okButtonClicked.setTexture(buttonTexture);

		eventPopup.setTouchable();
	}

	/**
	 * Clears the scene reference, so hide must not be called after this.
	 */
	public void release() {
		_scene = null;

		Textures.unloadPurchasePopup();
		eventPopup.release();

		_bg = null;
		okButton = null;
		okButtonClicked = null;
	}

	public void show() {
		Log.e("EventPopup", "show()");

		// Emptying the group first keeps repeated shows from inserting the sprites twice.
		eventPopup.removeAll();

		_bg.setXY(0, 0);
		okButton.setXY(OK_BUTTON_X, OK_BUTTON_Y);
		okButton.setAlpha(1.0f);
		okButtonClicked.setXY(OK_BUTTON_X, OK_BUTTON_Y);
		// The pressed copy starts transparent over the normal button.
		okButtonClicked.setAlpha(0);

		eventPopup.insert(_bg);
		eventPopup.insert(okButton);
		eventPopup.insert(okButtonClicked);
		eventPopup.complete();

		// Starts with the background's bottom edge at TOP_MARGIN, horizontally centered; a
		// 400-high background starts at TOP_MARGIN minus 400.
		eventPopup.setXY(Common._winCenter.x - _bg.getWidth() / 2,
				Common.TOP_MARGIN  - _bg.getHeight());
		eventPopup.addAll(6);
		_visible = true;

		// Slides to the vertical center shifted down by TOP_MARGIN.
		eventPopup.moveTo(Common._winCenter.x - _bg.getWidth() / 2,
				Common._winCenter.y - _bg.getHeight() / 2 + Common.TOP_MARGIN,
				1500,
				1);
	}

	/**
	 * Payment is recorded before the exit slide, using the device id from the scene's activity.
	 */
	public void hide() {
		PayManager payManager = PayManager.getInstance(_scene.activity);
		payManager.setPaid();
		payManager.sendPaid(DeviceManager
				.getDeviceId(_scene.activity));

		eventPopup.moveTo(Common._winCenter.x - _bg.getWidth() / 2,
		        Common.TOP_MARGIN * 2 + - _bg.getHeight() - 100,
                500,
                1);

		// The removal entry has a code of 100 or more, so it is frozen while the Scheduler is
		// paused.
		Scheduler.inst().AddSchedule(this, 0.5f, Scheduler.REMOVE_EVENT_SCHEDULE);
	}

	/**
	 * _visible stays true through the exit slide and clears only here.
	 */
	public void removeSchedule() {
		eventPopup.removeAll();
		_visible = false;
	}

    public interface OnClickListener {
        public void onOkClicked();
    }

	private OnClickListener onPopupClickListener;

	/**
	 * Bounds are inclusive on all four edges; a press only changes the look.
	 */
	public void onTouchEventDown(float x, float y) {
        if (okButton.x <= x && x <= okButton.x + okButton.getWidth()) {
            if (okButton.y <= y && y <= okButton.y + okButton.getHeight()) {
                okButtonClicked.setAlpha(1.0f);
                okButton.setAlpha(0);
            }
        }
    }

	public void onTouchEventMove(float x, float y) {}

	public void onTouchEventUp(float x, float y) {
	    // Reset on every release, so a press dragged off the button still restores the normal
	    // image.
	    okButton.setAlpha(1.0f);
        okButtonClicked.setAlpha(0);

        if (okButton.x <= x && x <= okButton.x + okButton.getWidth()) {
            if (okButton.y <= y && y <= okButton.y + okButton.getHeight()) {
                // The listener runs before hide records payment and starts the exit.
                onPopupClickListener.onOkClicked();

                hide();
            }
        }
    }

    public void setOnTouchClickListener(OnClickListener onTouchClickListener) {
        onPopupClickListener = onTouchClickListener;
    }
}
