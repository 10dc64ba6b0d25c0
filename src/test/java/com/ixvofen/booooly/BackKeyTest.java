package com.ixvofen.booooly;

import static com.ixvofen.booooly.PauseContinueTest.menu;
import static com.ixvofen.booooly.PauseContinueTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.scene.node.NodeGameOver;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.scene.node.PurchasePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back key in play, on the pause menu, on the game-over panel and on a popup. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
	@Test
	public void backInPlayOrOnThePauseMenuSavesAndOffersContinue() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		game.back();
		game.run(1500);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
		assertTrue(game.bodies().isEmpty());
		assertEquals(1, saved(game)[1]); // a started game is saved

		game.tap(160, 207); // New Game
		game.run(2000);
		game.tap(300, 20);
		game.run(1100);
		game.back();
		game.run(1500);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
		assertTrue(game.bodies().isEmpty());

		game.tap(160, 164); // Continue
		game.back(); // ignored for 2 s (of the device's clock) after Continue
		game.run(2000);
		assertFalse(game.<Boolean>scene("_isPause"));
		assertFalse(game.<NodeMenu>scene("_nodeMenu")._visible);
		game.back(); // after the window it saves and offers Continue
		game.run(1500);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
	}

	@Test
	public void backOnTheGameOverPanelGoesToTheMenu() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		Body top = game.bodies().get(0); // held above the game-over line
		top.setType(BodyDef.BodyType.StaticBody);
		top.setTransform(new Vector2(5, 2), 0);
		game.run(2000);
		assertTrue(game.<NodeGameOver>scene("_nodeGameOver")._visible);
		game.back();
		game.run(1500);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
		assertTrue(game.bodies().isEmpty());

		game.back(); // on the main menu it leaves
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backOnThePurchasePopupAfterTheThirdStageGoesToTheMenu() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		Config.inst()._stage = 2;
		Config.inst()._clearBoolyCount = 4;
		game.tap(game.line(7, 7, 7, 7).get(0));
		game.run(5000);
		PurchasePopup popup = game.scene("purchasePopup");
		assertTrue(popup._visible);
		game.back();
		game.run(1500);
		assertFalse(popup._visible);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
		assertEquals(0, saved(game)[1]);
	}
}
