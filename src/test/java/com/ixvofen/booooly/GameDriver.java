package com.ixvofen.booooly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.xi.BoooolyActivity;

import java.lang.reflect.Field;
import java.time.Duration;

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
