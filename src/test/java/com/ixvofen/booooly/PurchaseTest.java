/*
 * Covers the purchase popup, the billing answer and the limits of the unpaid game. PaidStore
 * answers a purchase with whatever answerPaid last set, and the paid state is kept by
 * PreferenceManager, so it outlives the activity. Taps at fixed points reach the menu sign (270,
 * 400), New Game (160, 181) and Buy (160, 414), and run(ms) lets the popup and menu slide.
 * clearStage sets the clear count to zero and lets the game loop end the stage itself.
 */
package com.ixvofen.booooly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;

import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.crypt.NABase64;
import com.ixvofen.booooly.manager.DeviceManager;
import com.ixvofen.booooly.manager.PreferenceManager;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.scene.node.PurchasePopup;
import com.ixvofen.booooly.xi.R;
import com.ixvofen.in_app_billing.PaidStore;
import com.telrora.rokon.Sprite;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * PaidStore's answer is static, so it is set back to unpaid after each test; a paid answer
	 * would otherwise carry into the next test.
	 */
	@After
	public void storeAnswersUnpaidAgain() {
		PaidStore.answerPaid(false);
	}

	@Test
	public void moreLevelsSignOpensThePopupAndBuyFailsBackToTheMenuUnpaid() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		game.run(600); // the sign has faded in
		// The point lies on the more-levels sign, which opens the purchase popup.
		game.tap(270, 400);
		game.run(1500);
		PurchasePopup popup = game.scene("purchasePopup");
		assertTrue(popup._visible);
		Sprite buyButton = GameDriver.get(popup, "buyButton");
		assertTrue(buyButton.getAlpha() < 1); // the buy button pulses once the popup is in

		// Buy starts billing, which PaidStore refuses here because it answers unpaid.
		game.tap(160, 414);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// A progress dialog shows first and is dismissed once the answer comes, before the failure
		// alert.
		assertTrue(shown.get(0) instanceof ProgressDialog);
		assertFalse(shown.get(0).isShowing());
		assertEquals(game.activity.getString(R.string.in_app_billing_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		game.run(1200);
		NodeMenu menu = game.scene("_nodeMenu");
		assertTrue(menu._visible);
		// After a failed buy the popup is dropped from the scene, not only hidden.
		assertNull(game.scene("purchasePopup"));
		assertFalse(PreferenceManager.getInstance().isPaidUser());
	}

	@Test
	public void closingThePopupAtOnceBringsTheMenuBack() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		game.run(600);
		game.tap(270, 400); // the sign: the menu slides away and the popup slides in
		Sprite close = GameDriver.get(game.scene("purchasePopup"), "closeButton");
		// The touch aims at the middle of the close button as it stands at that moment, while the
		// popup is still sliding in.
		float x = close.x + close.getWidth() / 2, y = close.y + close.getHeight() / 2;
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		game.touch(MotionEvent.ACTION_UP, x, y); // closed while it is still coming
		game.run(1500);
		// PauseContinueTest.menu checks that the single-player menu is back and usable.
		PauseContinueTest.menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
	}

	@Test
	public void unpaidGameHasNoSpareLivesAndStopsAfterTheThirdStage() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		game.tap(160, 181); // New Game
		game.run(500);
		// An unpaid game starts with no spare lives; a paid one gets 3, as the last test shows.
		assertEquals(0, Config.inst()._life);

		// Stage index 1 is used so the first clear moves to 2 and the second clear hits the limit.
		Config.inst()._stage = 1;
		clearStage(game);
		assertEquals(2, Config.inst()._stage); // the second stage's clear moves on
		PurchasePopup popup = game.scene("purchasePopup");
		assertTrue(popup == null || !popup._visible);

		clearStage(game);
		// This clear does not advance: the stage stays 2, the popup opens and the game is over.
		assertEquals(2, Config.inst()._stage);
		popup = game.scene("purchasePopup");
		assertTrue(popup._visible);
		assertTrue(game.<Boolean>scene("_isGameOver"));

		// Back and the sign at once: the popup is dropped before it has slid in or out.
		game.back();
		game.tap(270, 400);
		game.run(2000);
		PurchasePopup again = game.scene("purchasePopup");
		// The game builds a new popup instance rather than reusing the old one, and it ends up
		// shown.
		assertTrue(again != popup && again._visible);
	}

	@Test
	public void paidStoreUnlocksTheFullVersion() throws Exception {
		PaidStore.answerPaid(true);
		StandInServer server = StandInServer.shared();
		// Reports already on the server are counted first, so the wait below looks only for this
		// test's report.
		int reports = server.recorded("/NextRank/Paid.asp").size();
		GameDriver game = new GameDriver();
		// 2100 ms lets the popup that an unpaid launch shows come in.
		game.run(2100);
		game.tap(160, 414); // Buy on the launch popup
		assertEquals(game.activity.getString(R.string.in_app_billing_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(PreferenceManager.getInstance().isPaidUser());
		GameDriver.await(() -> server.recorded("/NextRank/Paid.asp").size() > reports);
		Map<String, String> report = server.recorded("/NextRank/Paid.asp").get(reports);
		// The report carries the device id Base64-encoded as its did parameter.
		assertEquals(NABase64.encode(DeviceManager.getDeviceId(game.activity)), report.get("did"));

		// The activity is torn down and a new one built to prove the paid state is read back from
		// storage.
		game.controller.pause().stop().destroy();
		game = new GameDriver();
		assertTrue(PreferenceManager.getInstance().isPaidUser());
		game.run(2100);
		NodeMenu menu = game.scene("_nodeMenu");
		assertTrue(menu._visible);
		// A paid launch goes straight to the menu with no popup.
		assertNull(game.scene("purchasePopup"));
		game.tap(160, 181); // New Game
		game.run(500);
		assertEquals(3, Config.inst()._life);
		Config.inst()._stage = 2;
		clearStage(game);
		// In the paid game, a clear at stage index 2 moves on to 3, past the unpaid limit.
		assertEquals(3, Config.inst()._stage);
	}

	/** Lets the game's own loop find the clear count at zero. */
	static void clearStage(GameDriver game) {
		// The test does not call the stage-clear code itself; it leaves the clear count at zero
		// for the loop to find.
		Config.inst()._clearBoolyCount = 0;
		// 300 ms gives the loop enough frames to notice the zero and run the clear.
		game.run(300);
	}
}
