package com.ixvofen.booooly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.ixvofen.booooly.xi.BoooolyActivity;
import com.telrora.rokon.Sprite;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
		float ratio = activity.getResources().getDisplayMetrics().widthPixels / 320f;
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
	public void newGame() {
		toMenu();
		tap(160, 181);
		run(9000);
	}

	public List<Body> bodies() throws Exception {
		return new ArrayList<Body>(this.<List<Body>>scene("_bodyList"));
	}

	public static NodeBall ball(Body body) {
		return (NodeBall) body.getUserData();
	}

	public void tap(Body body) {
		tap(ball(body).x + 18, ball(body).y + 18);
	}

	/**
	 * Touching balls of the bottom row, left to right, made these types and cut loose from their
	 * joints; the game's joint pass then joins them anew.
	 */
	public List<Body> bottomRun(int... types) throws Exception {
		int n = types.length;
		List<Body> row = new ArrayList<Body>();
		for (Body b : bodies()) {
			if (ball(b).y + 18 > 425) {
				row.add(b);
			}
		}
		row.sort(Comparator.comparingDouble(b -> ball(b).x));
		int start = 0;
		for (int i = 1; i < row.size() && i - start < n; i++) {
			if (ball(row.get(i)).x - ball(row.get(i - 1)).x > 41) {
				start = i;
			}
		}
		List<Body> run = row.subList(start, start + n);
		World world = scene("_world");
		for (int i = 0; i < n; i++) {
			Body b = run.get(i);
			ball(b)._type = types[i];
			ball(b)._jointIndex = 0;
			while (b.getJointList().size > 0) {
				world.destroyJoint(b.getJointList().first().joint);
			}
			b.getFixtureList().first().refilter(); // joined balls had no contact: find it again
		}
		run(500);
		return run;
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
