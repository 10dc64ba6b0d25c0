/*
 * Tests the pause menu, the "config" save file, Continue and the mute setting through GameDriver.
 * Each test starts a real game, sets Config fields directly to build the state it needs, and
 * compares the UI or the file afterwards. field reduces balls to sorted "type x y" strings, saved
 * reads the raw save, and menu asserts the menu's visibility and type.
 */
package com.ixvofen.booooly;

import static com.ixvofen.booooly.GameDriver.ball;
import static com.ixvofen.booooly.GameDriver.get;
import static com.ixvofen.booooly.GameDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.scene.node.NodeMenu;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pause, the saved game, Continue and the speaker, as the menus offer them. */
@RunWith(RobolectricTestRunner.class)
public class PauseContinueTest {
	/** Type and place of the balls (only the started ones: those the save keeps). */
	static List<String> field(GameDriver game, boolean started) throws Exception {
		List<String> balls = new ArrayList<String>();
		for (Body b : game.bodies()) {
			// With started true only landed balls are listed; with false every ball is listed.
			if (ball(b)._isStarted || !started) {
				balls.add(ball(b)._type + " " + Math.round(ball(b).x) + " " + Math.round(ball(b).y));
			}
		}
		// Natural string order, so the result does not depend on body list order; positions are
		// rounded so sub-pixel drift does not matter.
		balls.sort(null);
		return balls;
	}

	static byte[] saved(GameDriver game) throws Exception {
		return Files.readAllBytes(game.activity.getFileStreamPath("config").toPath());
	}

	static NodeMenu menu(GameDriver game, NodeMenu.MENU_TYPE type) throws Exception {
		NodeMenu menu = game.scene("_nodeMenu");
		assertTrue(menu._visible);
		assertEquals(type, menu.getMenuType());
		return menu;
	}

	@Test
	public void theCornerPausesAndSavesAndThePauseMenuResumesOrStartsAnew() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		game.tap(300, 20);
		game.run(1100);
		assertTrue(game.<Boolean>scene("_isPause"));
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_PAUSE);
		// The save holds 43 fixed bytes plus 13 per landed ball: 20 landed balls give 43 + 260 =
		// 303 bytes.
		assertEquals(43 + 13 * field(game, true).size(), saved(game).length);
		int balls = game.bodies().size();
		game.run(2000);
		assertEquals(balls, game.bodies().size()); // nothing is cast while paused

		game.tap(160, 181); // Resume
		game.run(1000);
		assertFalse(game.<Boolean>scene("_isPause"));
		assertFalse(game.<NodeMenu>scene("_nodeMenu")._visible);

		Config.inst()._score = 500;
		for (int i = 0; i < 200 && game.<Integer>scene("_castIndex") < 4; i++) {
			game.run(50); // until half a row is held above the field
		}
		game.tap(300, 20);
		game.run(1100);
		game.tap(160, 226); // New Game
		Body[] held = game.scene("_castBody");
		// The held row's slots from _castIndex onward are checked right after the New Game tap,
		// before any time passes.
		for (int i = game.<Integer>scene("_castIndex"); i < held.length; i++) {
			assertNull(held[i]); // the old row's balls are gone
		}
		game.run(500);
		assertFalse(game.<Boolean>scene("_isPause"));
		assertEquals("0", shown(get(game.scene("_nodeUI"), "_score")));
		// Fewer than 10 bodies shows the old field was cleared and only a fresh cast is present.
		assertTrue(game.bodies().size() < 10);
	}

	@Test
	public void saveAndMainThenContinueBringsBackTheSameGame() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		game.tap(game.line(7, 7, 7, 7).get(0));
		game.run(1000);
		Config.inst()._stage = 1;
		Config.inst()._life = 2;
		game.tap(300, 20);
		List<String> field = field(game, true);
		game.run(1100);
		game.tap(160, 271); // Save and Main
		game.run(1500);
		menu(game, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
		assertTrue(game.bodies().isEmpty());
		game.tap(290, 30); // the player turns the sound off on the menu

		game.tap(160, 164); // Continue
		// Comparing the started-only list taken before saving with every ball after Continue shows
		// Continue restores exactly the saved balls and nothing more.
		assertEquals(field, field(game, false));
		Object ui = game.scene("_nodeUI");
		// _stage was set to 1 and is shown as 2.
		assertEquals("2 20 46", shown(get(ui, "_stage")) + " " + shown(get(ui, "_score")) + " "
				+ shown(get(ui, "_clearBoolyCount")));
		assertEquals(2, Config.inst()._life);
		assertEquals(60, Config.inst()._firstBallCount);
		// Continue starts paused: still paused at 1.4 s, running again by 1.6 s.
		game.run(1400);
		assertTrue(game.<Boolean>scene("_isPause"));
		game.run(200);
		assertFalse(game.<Boolean>scene("_isPause"));
	}

	@Test
	public void leavingTheAppKeepsTheGameForContinueButATamperedSaveIsIgnored() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		Config.inst()._score = 777;
		// Only the activity lifecycle is used here, with no in-game menu, yet the next launch
		// offers Continue.
		game.controller.pause().stop();
		List<String> field = field(game, true);

		GameDriver again = new GameDriver();
		again.toMenu();
		menu(again, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
		again.tap(160, 164); // Continue
		assertEquals(field, field(again, false));
		assertEquals("777", shown(get(again.scene("_nodeUI"), "_score")));
		again.controller.pause().stop();

		byte[] save = saved(again);
		// Flipping one bit of the last byte alters the save, so the third launch shows the plain
		// single menu without Continue.
		save[save.length - 1] ^= 1;
		// Mode 0 is MODE_PRIVATE, which overwrites, so the file holds exactly the altered bytes.
		try (FileOutputStream out = again.activity.openFileOutput("config", 0)) {
			out.write(save);
		}
		GameDriver third = new GameDriver();
		third.toMenu();
		menu(third, NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
	}

	@Test
	public void theSpeakerTogglesMuteAndTheChoiceSurvivesARestart() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		game.tap(290, 30);
		assertTrue(Config.inst()._isMute);
		assertEquals(Textures.speaker_off, get(game.scene("_speaker"), "texture"));
		// The first activity is destroyed completely before the second launch checks the speaker
		// state.
		game.controller.pause().stop().destroy();

		GameDriver again = new GameDriver();
		again.toMenu();
		assertTrue(Config.inst()._isMute);
		assertEquals(Textures.speaker_off, get(again.scene("_speaker"), "texture"));
		// The same tap toggles back to unmuted, with the speaker-on texture.
		again.tap(290, 30);
		assertFalse(Config.inst()._isMute);
		assertEquals(Textures.speaker_on, get(again.scene("_speaker"), "texture"));
	}
}
