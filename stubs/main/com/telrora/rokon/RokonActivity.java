/*
 * Stand-in for the Rokon engine (not the engine itself): the activity that holds the game's view
 * and runs the frame loop on the main looper. Touches on the game view reach the scene in game
 * coordinates (320 units across the screen's width). It draws nothing.
 */
package com.telrora.rokon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.utils.Collections;
import com.telrora.rokon.device.Graphics;

public class RokonActivity extends Activity {
	private static final long FRAME_MS = 16;

	static {
		Box2D.init();
		// Rokon's Box2D handed out joint lists that the game walks inside one another (getJointed);
		// libGDX's Arrays allow that only with fresh iterators.
		Collections.allocateIterators = true;
	}

	private RelativeLayout layout;
	private Scene scene;
	private boolean running;
	private final Handler frames = new Handler(Looper.getMainLooper());

	private final Runnable frame = new Runnable() {
		public void run() {
			if (!running) {
				return;
			}
			Time.update();
			if (FrameSkip.getInstance().update((Time.getTicks() - Time.getLastTicks()) / 1000f)) {
				scene.frame();
			}
			frames.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Texture.assets = getAssets();
		Time.reset();
		FrameSkip.getInstance().setFramePerSec(60);

		View view = new View(this);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (scene == null) {
					return false;
				}
				float ratio = 320f / Graphics.getWidthPixels();
				float x = event.getX() * ratio;
				float y = event.getY() * ratio;
				int count = event.getPointerCount();
				int id = event.getPointerId(event.getActionIndex());
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					scene.onTouchDown(x, y, event, count, id);
					break;
				case MotionEvent.ACTION_MOVE:
					scene.onTouchMove(x, y, event, count, id);
					break;
				case MotionEvent.ACTION_UP:
					scene.onTouchUp(x, y, event, count, id);
					break;
				}
				return true;
			}
		});
		layout = new RelativeLayout(this);
		layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	/** The scene that the frame loop runs from the next resume on. */
	public void setScene(Scene scene) {
		this.scene = scene;
		scene.activity = this;
		scene.onReady();
	}

	/** The view group that holds the game's view; overlays such as ads go in here too. */
	public ViewGroup getInterface() {
		return layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (scene != null) {
			scene.onResume();
			if (!running) {
				running = true;
				Time.reset();
				frames.post(frame);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scene != null) {
			running = false;
			frames.removeCallbacks(frame);
			scene.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scene != null) {
			scene.onDestroy();
		}
	}
}
