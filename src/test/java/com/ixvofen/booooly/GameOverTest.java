/*
 * Plays a real game until the field overflows, reading scene and panel state by reflection through
 * GameDriver. The test sets one spare life and waits until it is spent, which wipes the field and
 * fades the life icon. It then waits for game over, checks the panel's five numbers, starts again
 * to check they reset, and returns to the menu.
 */
package com.ixvofen.booooly;

import static com.ixvofen.booooly.GameDriver.get;
import static com.ixvofen.booooly.GameDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.scene.node.NodeGameOver;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.telrora.rokon.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lives and the game-over panel, reached by letting the field fill up. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	/**
	 * Polls in 1 s steps for up to 60 s until _isGameOver, then waits 1.6 s more. It returns the
	 * panel even if game over never came, so callers must assert its visibility.
	 */
	static NodeGameOver overflow(GameDriver game) throws Exception {
		for (int i = 0; i < 60 && !game.<Boolean>scene("_isGameOver"); i++) {
			game.run(1000);
		}
		game.run(1600); // the panel has slid in
		return game.scene("_nodeGameOver");
	}

	/**
	 * Joins level, pop, booooly, mission and score as shown digits with spaces between them, for
	 * example "1 4 1 0 20".
	 */
	static String panel(NodeGameOver panel) throws Exception {
		return shown(get(panel, "_level")) + " " + shown(get(panel, "_pop")) + " " + shown(get(panel, "_booooly")) + " "
				+ shown(get(panel, "_mission")) + " " + shown(get(panel, "_score"));
	}

	@Test
	public void aFullFieldCostsALifeThenEndsTheGameOnThePanel() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		game.tap(game.line(7, 7, 7, 7).get(0));
		Config.inst()._life = 1; // a paid player's last spare life
		for (int i = 0; i < 60 && Config.inst()._life == 1; i++) {
			game.run(1000);
		}
		assertFalse(game.<Boolean>scene("_isGameOver"));
		assertTrue(game.bodies().size() < 20); // the field was wiped and is cast anew
		assertEquals(0f, game.<Sprite[]>get(game.scene("_nodeUI"), "_life")[0].getAlpha(), 0);

		NodeGameOver panel = overflow(game);
		assertTrue(panel._visible);
		assertEquals("1 4 1 0 20", panel(panel));

		game.tap(212, 340); // New Game
		game.run(1000);
		assertFalse(game.<Boolean>scene("_isGameOver"));
		assertEquals("0", shown(get(game.scene("_nodeUI"), "_score")));
		panel = overflow(game);
		assertEquals("1 0 0 0 0", panel(panel));

		game.tap(110, 340); // Menu
		game.run(1500);
		NodeMenu menu = game.scene("_nodeMenu");
		assertTrue(menu._visible);
		assertEquals(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE, menu.getMenuType());
		assertTrue(game.bodies().isEmpty());
	}
}
