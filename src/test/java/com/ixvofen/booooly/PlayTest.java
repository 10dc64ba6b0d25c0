/*
 * Plays whole games through GameDriver: newGame or toMenu starts a field, line(...) finds a row of
 * bodies holding the given ball types, tap presses a body or a point, and run(ms) advances frames.
 * Results are read back from the scene's private fields, from the text the UI shows, and from the
 * Config.inst() singleton, which holds score, combo, mission and clear counts. Each test builds
 * its own GameDriver, so Config holds that test's game.
 */
package com.ixvofen.booooly;

import static com.ixvofen.booooly.GameDriver.ball;
import static com.ixvofen.booooly.GameDriver.get;
import static com.ixvofen.booooly.GameDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.MISSION_INFO;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.telrora.rokon.Sprite;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New Game, bombs, missions and the stage clear, played by taps on the field. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Counts the bodies on the field whose ball has the given type, so a test can compare the
	 * number of bombs or black balls before and after a tap.
	 */
	private int count(GameDriver game, int type) throws Exception {
		int n = 0;
		for (Body b : game.bodies()) {
			n += ball(b)._type == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void newGameJoinsBallsAndATapPopsAGroupOfFour() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		Object ui = game.scene("_nodeUI");
		// A new game casts 60 balls, which lets the field form joined groups such as those line()
		// finds below.
		assertEquals(60, Config.inst()._firstBallCount);
		assertFalse(game.<List<?>>get(game.scene("_nodeBack"), "_jointLinesArray").isEmpty());
		// A first stage must clear 50 balls, the value RulesTest expects from
		// clearBoolyCountOfStage(0).
		assertEquals("50", shown(get(ui, "_clearBoolyCount")));

		// The four type-7 balls lie side by side, which makes them one joined group large enough
		// to pop.
		List<Body> group = game.line(7, 7, 7, 7);
		NodeBall first = ball(group.get(0));
		// The tap lands on the second ball, not the first, to show that a tap anywhere in the
		// group pops all of it.
		game.tap(group.get(1));
		assertEquals(1, Config.inst()._combo);
		assertTrue(game.<Sprite>get(game.scene("_nodeEffect"), "_nodeBooooly").isAlive());
		// 1500 ms lets the whole chain of pops and their explosions play out before the score is
		// read.
		game.run(1500);
		// chain rule: the nth pop scores n * (combo + 1)
		assertEquals("20", shown(get(ui, "_score")));
		// Each popped ball counts toward the clear, so 50 − 4 = 46 remain.
		assertEquals("46", shown(get(ui, "_clearBoolyCount")));
		assertFalse(first._visible);
		assertFalse(first.isAlive());
		// Every explosion sprite has finished by now, so none is left running.
		for (Sprite explosion : game.<Sprite[]>get(game.scene("_nodeEffect"), "_explosion")) {
			assertFalse(explosion.isAlive());
		}
	}

	@Test
	public void aTapOnTheEdgeOfALoneBallPopsTheJoinedGroupBesideIt() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame(); // each line is found on a fresh cast: popped balls leave the rows uneven
		NodeBall lone = ball(game.line(5, 6, 6, 6).get(0));
		// An offset of 27 and 18 from the lone ball's x and y puts the tap on its edge, toward the
		// joined group of 6s.
		game.tap(lone.x + 27, lone.y + 18);
		game.run(300);
		// Any score shows that the group beside the tap popped, even though the ball under the
		// finger did not.
		assertTrue(Config.inst()._score > 0);
	}

	@Test
	public void aSecondMissWithinTwoSecondsDropsABlackBall() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		// This point is the New Game button, which casts without the setup newGame does.
		game.tap(160, 181);
		game.run(2500); // balls have landed, none joined yet
		Body miss = null; // a landed ball, tapped where it now lies, since later balls jostle it
		for (Body b : game.bodies()) {
			// A ball qualifies if it has started, is not a bomb or a type above it, lies below y
			// 400 and has a spot to tap; the loop keeps the last one found.
			if (ball(b)._isStarted && ball(b)._type < Common.OBJECT_BALL_BOMB && ball(b).y > 400 && game.spot(b) != null) {
				miss = b;
			}
		}
		// This tap is the first miss, because no ball has joined yet and a lone ball does not pop.
		game.tap(miss);
		game.run(2100);
		// 2100 ms after the first miss lies outside the two-second window, so this second miss
		// drops nothing.
		game.tap(miss);
		assertEquals(0, count(game, Common.OBJECT_BALL_BLACK));
		game.run(200);
		// This miss comes 200 ms after the previous one, inside the window, so one black ball
		// drops.
		game.tap(miss);
		assertEquals(1, count(game, Common.OBJECT_BALL_BLACK));

		game.run(4000); // now joined: a tap on a joined pair pops nothing
		List<Body> pair = game.line(5, 5);
		game.tap(pair.get(0));
		// A pair is too small a group, so neither ball is queued to pop.
		assertFalse(ball(pair.get(0))._isNuke || ball(pair.get(1))._isNuke);
	}

	@Test
	public void aTappedBombGoesAtOnceAndQueuesTheGroupBesideIt() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		// The row holds four 7s and then a bomb (type 8) beside the last of them.
		List<Body> row = game.line(7, 7, 7, 7, 8);
		NodeBall bomb = ball(row.get(4));
		NodeBall[] group = { ball(row.get(0)), ball(row.get(1)), ball(row.get(2)), ball(row.get(3)) };
		game.tap(row.get(4));
		// The bomb leaves the field during the tap itself, with no frame run.
		assertFalse(game.balls().contains(bomb));
		for (NodeBall b : group) {
			// The group beside the bomb is only queued, with _isNuke set, and pops later on the
			// frames.
			assertTrue(b._isNuke);
		}
		// The bomb's pop already counts toward the combo.
		assertTrue(Config.inst()._combo >= 1);
	}

	@Test
	public void aMissionGroupPaysShowsThePanelHoldsTheCastAndDropsABomb() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		MISSION_INFO mission = game.scene("_missionInfo");
		// Mission 0 pays for a group of one type and an exact size, here four type-7 balls, with a
		// bonus of 2000.
		mission.mission = 0;
		mission.object = 7;
		mission.count = 4;
		mission.bonus = 2000;
		List<Body> group = game.line(7, 7, 7, 7);
		// Bombs and bodies are counted before the tap so the effects of the mission can be
		// measured against them.
		int bombs = count(game, Common.OBJECT_BALL_BOMB);
		int balls = game.bodies().size();
		game.tap(group.get(0));
		// A met mission drops one bomb at once, inside the tap.
		assertEquals(bombs + 1, count(game, Common.OBJECT_BALL_BOMB));
		assertEquals(1, Config.inst()._missionComplete);
		assertTrue(game.<Sprite>get(game.scene("_nodeEffect"), "_nodeMissionComplete").isAlive());
		game.run(1800);
		// Four balls left and one bomb came, so balls + 1 − 4; a single cast ball in these 1800 ms
		// would break the count.
		assertEquals(balls + 1 - 4, game.bodies().size()); // the group is gone and nothing was cast
		// 2000 for the mission plus 20 for the four pops, as in the first test.
		assertEquals(2020, Config.inst()._score);
		game.run(300);
		// 300 ms later the cast goes on again.
		assertFalse(game.<Boolean>scene("_isStopCast"));
	}

	@Test
	public void clearingTheCountSweepsTheFieldAndLevelsUp() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		// A clear count of 4 means that popping one group of four ends the stage.
		Config.inst()._clearBoolyCount = 4;
		// The field is saved before the tap so the test can check that every one of these balls
		// was swept.
		List<NodeBall> field = game.balls();
		game.tap(game.line(7, 7, 7, 7).get(0));
		game.run(600);
		assertTrue(game.<Sprite>get(game.scene("_nodeEffect"), "_levelUp").isAlive());
		game.run(4000);
		for (NodeBall b : field) {
			assertFalse(b._visible);
		}
		Object ui = game.scene("_nodeUI");
		assertEquals("2", shown(get(ui, "_stage")));
		assertEquals("2020", shown(get(ui, "_score")));
		// The next stage asks for 100, the value RulesTest expects from clearBoolyCountOfStage(1).
		assertEquals("100", shown(get(ui, "_clearBoolyCount")));
	}
}
