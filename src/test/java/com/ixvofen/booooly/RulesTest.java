/*
 * Checks game rules in isolation by calling private SceneGame and Scheduler methods through call,
 * each against a table of expected values or a small arranged field. GameDriver still supplies a
 * live scene, and Config.inst() carries the combo and the count of completed missions that these
 * methods read and change.
 */
package com.ixvofen.booooly;

import static com.ixvofen.booooly.GameDriver.ball;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.MISSION_INFO;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.booooly.scene.node.NodeBall;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under play: cast pace, clear counts, missions, the bomb chain, the scheduler. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Finds the method by name and parameter count only, ignoring types, among those declared on
	 * the given class, not its superclasses. The first match in getDeclaredMethods order is
	 * invoked; an exception thrown inside comes back wrapped by reflection.
	 */
	static Object call(Object target, Class<?> type, String name, Object... args) throws Exception {
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void castPaceAndClearCountFollowTheStage() throws Exception {
		SceneGame scene = new GameDriver().scene;
		// Each row is {stage, second argument, expected tick}. At stage 0 the tick falls from 800
		// to 760 at 8 and to 440 at 79, stops at 400 at 119 and is 800 again at 120. Stage 5
		// starts at 780 and stage 40 at 640, and stage 40 also reaches the 400 floor.
		long[][] ticks = { { 0, 0, 800 }, { 0, 8, 760 }, { 0, 79, 440 }, { 0, 119, 400 }, { 0, 120, 800 },
				{ 5, 0, 780 }, { 10, 56, 480 }, { 40, 0, 640 }, { 40, 80, 400 } };
		for (long[] t : ticks) {
			assertEquals(t[2], call(scene, SceneGame.class, "castTickOfStage", (int) t[0], (int) t[1]));
		}
		// Each row is {stage, clear count}. The count climbs 50, 100, 150, holds 150 at stage 3,
		// then reaches 190 at 5, 200 at 6, 240 at 8 and 360 at 20.
		int[][] counts = { { 0, 50 }, { 1, 100 }, { 2, 150 }, { 3, 150 }, { 5, 190 }, { 6, 200 }, { 8, 240 },
				{ 20, 360 } };
		for (int[] c : counts) {
			assertEquals(c[1], call(scene, SceneGame.class, "clearBoolyCountOfStage", c[0]));
		}
	}

	@Test
	public void aMissionIsMetByItsBallTypeAndExactCountOrByTheCombo() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		Body body = game.bodies().get(0);
		MISSION_INFO mission = game.scene("_missionInfo");
		// mission, object, count, type of the cleared group, its size, combo; then whether it pays
		int[][] cases = { { 0, 3, 5, 3, 5, 0, 1 }, { 0, 3, 5, 3, 6, 0, 0 }, { 0, 3, 5, 2, 5, 0, 0 },
				{ 1, 0, 3, 0, 3, 2, 0 }, { 1, 0, 3, 0, 3, 3, 1 }, { 1, 0, 3, 0, 3, 4, 1 } };
		for (int[] c : cases) {
			mission.mission = c[0];
			mission.object = c[1];
			mission.count = c[2];
			ball(body)._type = c[3];
			Config.inst()._combo = c[5];
			int met = Config.inst()._missionComplete;
			call(game.scene, SceneGame.class, "checkMission", body, c[4]);
			// Only the change in _missionComplete is checked, so earlier cases in the loop do not
			// affect later ones.
			assertEquals(met + c[6], Config.inst()._missionComplete);
		}
	}

	@Test
	public void aBombSetsOffTheBombBesideItButNoFurther() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		List<Body> bombs = game.line(8, 8, 8);
		NodeBall first = ball(bombs.get(0)), second = ball(bombs.get(1)), third = ball(bombs.get(2));
		// The first bomb goes at once and sets off the bomb next to it within the same tap.
		game.tap(bombs.get(0));
		List<NodeBall> left = game.balls();
		assertFalse(left.contains(first));
		assertFalse(left.contains(second));
		assertTrue(left.contains(third));
		// The third bomb is neither removed nor queued, so the chain stops after one step.
		assertFalse(third._isNuke);
	}

	@Test
	public void aBombProbeOnAQueuedBallQueuesNoOtherBall() throws Exception {
		GameDriver game = new GameDriver();
		game.newGame();
		List<Body> line = game.line(2, 2, 3, 1, 1, 1);
		call(game.scene, SceneGame.class, "putNukeAllLinked", line.get(3)); // a popped group, queued
		call(game.scene, SceneGame.class, "isJointCount", line.get(0), 3); // a pair, too few to pop
		// putNukeBomb returns 0 when its probe reaches only balls that are already queued.
		assertEquals(0, call(game.scene, SceneGame.class, "putNukeBomb", line.get(5))); // a probe hits the group
		assertFalse(ball(line.get(0))._isNuke);
		// The type-2 pair, counted just before, must still not be queued by the probe.
		assertFalse(ball(line.get(1))._isNuke);
	}

	@Test
	public void pauseKeepsEachScheduledEntrysTimeLeft() throws Exception {
		GameDriver game = new GameDriver(); // its frames run the scheduler
		game.run(5000); // a device's clock is far from zero
		Scheduler scheduler = Scheduler.inst();
		// NodeBall objects are built directly and only serve as entries for the scheduler to
		// start.
		NodeBall queued = new NodeBall(game.scene, 0, 0, 36, 36);
		NodeBall fresh = new NodeBall(game.scene, 0, 0, 36, 36);
		scheduler.AddSchedule(queued, 0.5f, Scheduler.START_SCHEDULE);
		game.run(100);
		// 100 ms after queued was added, fresh is added with 0.3 s in the same frame as the pause.
		scheduler.AddSchedule(fresh, 0.3f, Scheduler.START_SCHEDULE); // added in the frame of the pause
		call(scheduler, Scheduler.class, "pause");
		NodeBall paused = new NodeBall(game.scene, 0, 0, 36, 36);
		scheduler.AddSchedule(paused, 0.4f, Scheduler.START_SCHEDULE); // added while paused
		// No entry starts during a 1000 ms pause, so time passed while paused is not counted.
		game.run(1000);
		assertFalse(queued._isStarted || fresh._isStarted || paused._isStarted);
		call(scheduler, Scheduler.class, "resume");
		game.run(300);
		// 300 ms after resume, queued still has 0.4 s left (0.5 − 0.1 used before the pause) and
		// paused has its full 0.4 s, so neither starts.
		assertFalse(queued._isStarted || paused._isStarted);
		game.run(200);
		// By 500 ms after resume every entry has run out its time and started.
		assertTrue(queued._isStarted);
		assertTrue(fresh._isStarted);
		assertTrue(paused._isStarted);
	}
}
