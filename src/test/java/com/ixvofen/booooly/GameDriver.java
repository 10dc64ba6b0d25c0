package com.ixvofen.booooly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.ixvofen.booooly.xi.BoooolyActivity;
import com.telrora.rokon.Sprite;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Test helper: launches the game as a player starts it and drives it with touches, keys and time. */
public class GameDriver {
	public final StandInServer server;
	public final ActivityController<BoooolyActivity> controller;
	public final BoooolyActivity activity;
	public final SceneGame scene;

	public GameDriver() throws Exception {
		server = StandInServer.shared();
		controller = Robolectric.buildActivity(BoooolyActivity.class).setup();
		activity = controller.get();
		scene = get(activity, "scene");
	}

	/** Lets ms of time pass; the frame loop runs on Robolectric's clock. */
	public void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch down and up at game coordinates, each handled by the game loop. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(50);
		touch(MotionEvent.ACTION_UP, x, y);
		run(50);
	}

	public void touch(int action, float x, float y) {
		float ratio = activity.getResources().getDisplayMetrics().widthPixels / Common.WINDOW_SIZE_X;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * ratio, y * ratio, 0);
		activity.getInterface().getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(50);
	}

	/** First start of an unpaid player: closes the purchase popup and waits for the menu. */
	public void toMenu() {
		run(2100);
		tap(296, 58);
		run(1500);
	}

	/** From the first start to a game whose opening cast has landed and joined (New Game). */
	public void newGame() throws Exception {
		toMenu();
		tap(160, 181);
		run(9000);
		// A cast can land with no straight row of six, the longest line() is asked for; the player
		// then starts a New Game from the pause menu, and the balls are cast anew.
		for (int tries = 0; tries < 10 && row(6) == null; tries++) {
			tap(300, 20);
			run(1100);
			tap(160, 226);
			run(9000);
		}
	}

	public List<Body> bodies() throws Exception {
		return new ArrayList<Body>(this.<List<Body>>scene("_bodyList"));
	}

	/** The balls in play (Box2D reuses a destroyed Body for the next ball, NodeBalls stay theirs). */
	public List<NodeBall> balls() throws Exception {
		List<NodeBall> balls = new ArrayList<NodeBall>();
		for (Body b : bodies()) {
			balls.add(ball(b));
		}
		return balls;
	}

	public static NodeBall ball(Body body) {
		return (NodeBall) body.getUserData();
	}

	/** A tap on the ball, at its spot. */
	public void tap(Body body) throws Exception {
		float[] spot = spot(body);
		tap(spot[0], spot[1]);
	}

	/** A point on the ball where the game's query (Box2D's, by fattened boxes) finds it alone. */
	public float[] spot(Body body) throws Exception {
		World world = scene("_world");
		List<Body> hits = new ArrayList<Body>();
		float[] offsets = { 0, -8, 8, -14, 14 };
		for (float dx : offsets) {
			for (float dy : offsets) {
				float x = ball(body).x + Common.BALL_SIZE_HALF + dx, y = ball(body).y + Common.BALL_SIZE_HALF + dy;
				hits.clear();
				world.QueryAABB(f -> f.getBody().getUserData() == null || hits.add(f.getBody()), x / Common.PTM_RATIO - 0.001f,
						y / Common.PTM_RATIO - 0.001f, x / Common.PTM_RATIO + 0.001f, y / Common.PTM_RATIO + 0.001f);
				if (hits.size() == 1 && hits.get(0) == body) {
					return new float[] { x, y };
				}
			}
		}
		return null;
	}

	/** The balls that have landed and are not queued to pop, lowest first. */
	private List<Body> landed() throws Exception {
		List<Body> balls = new ArrayList<Body>();
		for (Body b : bodies()) {
			if (ball(b)._isStarted && !ball(b)._isNuke) {
				balls.add(b);
			}
		}
		balls.sort(Comparator.comparingDouble(b -> -ball(b).y));
		return balls;
	}

	/** A straight row of that many touching balls, left to right and as low as one is found, or null. */
	private List<Body> row(int length) throws Exception {
		List<Body> balls = landed();
		for (Body first : balls) {
			List<Body> line = new ArrayList<Body>();
			for (Body next = first; next != null; ) {
				line.add(next);
				NodeBall last = ball(next);
				next = null;
				for (Body b : balls) {
					float dx = ball(b).x - last.x, dy = ball(b).y - last.y;
					if (line.size() < length && dx > 30 && Math.abs(dy) < 20 && Math.hypot(dx, dy) <= 41
							&& (next == null || ball(b).x < ball(next).x)) {
						next = b;
					}
				}
			}
			if (line.size() == length) {
				return line;
			}
		}
		return null;
	}

	/**
	 * A row of touching balls (see row), made these types and cut loose from their joints; the
	 * game's joint pass then joins them anew.
	 */
	public List<Body> line(int... types) throws Exception {
		List<Body> line = row(types.length);
		World world = scene("_world");
		for (int i = 0; i < types.length; i++) {
			Body b = line.get(i);
			ball(b)._type = types[i];
			ball(b)._jointIndex = 0;
			while (b.getJointList().size > 0) {
				world.destroyJoint(b.getJointList().first().joint);
			}
		}
		// Fresh broad-phase boxes for all: joined balls had no contact to find again, and boxes
		// left fat by a fall make the game's point queries (taps, bomb blasts) hit a neighbour.
		for (Body b : landed()) {
			b.setActive(false);
			b.setActive(true);
		}
		run(500);
		return line;
	}

	/** The digits a NodeNumberStatic or NodeNumberDynamic shows. */
	public static String shown(Object number) throws Exception {
		StringBuilder digits = new StringBuilder();
		int count = get(number, "_useSpriteCount");
		for (int i = 0; i < count; i++) {
			if (GameDriver.<Sprite[]>get(number, "_sprite0")[i].isVisible()) {
				digits.append('0');
			} else if (GameDriver.<Sprite[]>get(number, "_sprite1")[i].isVisible()) {
				digits.append('1');
			} else {
				digits.append((char) ('2' + (int) get(GameDriver.<Sprite[]>get(number, "_sprite2_9")[i], "tile")));
			}
		}
		return digits.toString();
	}

	/** Lets the main looper deliver answers, with short real sleeps, until done (at most 5 s). */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/** The scene's own field of that name. */
	public <T> T scene(String name) throws Exception {
		return get(scene, name);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name) throws Exception {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
