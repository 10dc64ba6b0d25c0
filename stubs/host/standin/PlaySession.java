/*
 * Stand-in for the Android device (not a device): the session that Play runs inside
 * Robolectric's sandbox. It launches the game's activity, feeds it the player's input as touch
 * and key events, lets time pass on Robolectric's clock, opens the screens that the game starts,
 * hands their results back, and prints what is on the screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.xi.BoooolyActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaySession {
	private ActivityController<BoooolyActivity> gameController;
	private BoooolyActivity game;
	private SceneGame scene;
	private ActivityController<? extends Activity> screen;
	private Dialog lastDialog;

	@Test
	public void play() throws Exception {
		StandInServer.shared();
		gameController = Robolectric.buildActivity(BoooolyActivity.class).setup();
		game = gameController.get();
		scene = (SceneGame) field(game, BoooolyActivity.class, "scene");
		run(1500);
		print("start");
		String input = System.getProperty("play.input");
		BufferedReader in = new BufferedReader(input == null || input.equals("-")
				? new InputStreamReader(System.in) : new FileReader(input));
		String line;
		while ((line = in.readLine()) != null && !game.isFinishing()) {
			String[] word = line.trim().split("\\s+");
			if (word[0].length() == 0 || word[0].startsWith("#")) {
				continue;
			}
			if (word[0].equals("tap")) {
				touch(MotionEvent.ACTION_DOWN, word[1], word[2]);
				run(50);
				touch(MotionEvent.ACTION_UP, word[1], word[2]);
				run(100);
			} else if (word[0].equals("drag")) {
				touch(MotionEvent.ACTION_DOWN, word[1], word[2]);
				run(50);
				touch(MotionEvent.ACTION_MOVE, word[3], word[4]);
				run(50);
				touch(MotionEvent.ACTION_UP, word[3], word[4]);
				run(100);
			} else if (word[0].equals("type") && screen != null) {
				for (View view : views(screen.get().getWindow().getDecorView())) {
					if (view instanceof EditText) {
						((EditText) view).setText(line.trim().substring(4).trim());
					}
				}
				run(50);
			} else if (word[0].equals("back")) {
				Activity target = screen != null ? screen.get() : game;
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				run(100);
			} else if (word[0].equals("wait")) {
				run(Long.parseLong(word[1]));
			} else {
				System.out.println("? " + line);
				continue;
			}
			print(line.trim());
		}
		if (game.isFinishing()) {
			System.out.println("the game has closed");
		}
	}

	private void touch(int action, String x, String y) {
		Activity target = screen != null ? screen.get() : game;
		float ratio = target.getResources().getDisplayMetrics().widthPixels / 320f;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x) * ratio,
				Float.parseFloat(y) * ratio, 0);
		if (screen != null) {
			target.dispatchTouchEvent(event);
		} else {
			game.getInterface().getChildAt(0).dispatchTouchEvent(event);
		}
		event.recycle();
	}

	/** Lets time pass, then opens a screen the game started or closes one that finished. */
	private void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		if (screen != null && screen.get().isFinishing()) {
			int code = shadowOf(screen.get()).getResultCode();
			Intent data = shadowOf(screen.get()).getResultIntent();
			Intent opened = shadowOf(game).peekNextStartedActivityForResult() == null ? null
					: shadowOf(game).getNextStartedActivityForResult().intent;
			screen.pause().stop().destroy();
			screen = null;
			if (opened != null) {
				shadowOf(game).receiveResult(opened, code, data);
			}
			gameController.resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity from = screen != null ? screen.get() : game;
		Intent next = shadowOf(from).peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			if (screen == null) {
				gameController.pause();
			} else {
				shadowOf(from).getNextStartedActivity();
				return;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(type, next).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	private void print(String after) throws Exception {
		Config config = Config.inst();
		StringBuilder out = new StringBuilder("> " + after + "\n  ");
		if (screen != null) {
			out.append("screen ").append(screen.get().getClass().getSimpleName()).append(":");
			for (View view : views(screen.get().getWindow().getDecorView())) {
				if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
					out.append(" [").append(((TextView) view).getText()).append("]");
				}
			}
			out.append("\n  ");
		}
		out.append(SceneStatusManager.getInstance().getCurrentSceneStatus());
		Object menu = field(scene, SceneGame.class, "_nodeMenu");
		if (menu != null && (Boolean) field(menu, menu.getClass(), "_visible")) {
			out.append(", menu ").append(field(menu, menu.getClass(), "_popupMenuType"));
		}
		Object popup = field(scene, SceneGame.class, "purchasePopup");
		if (popup != null && (Boolean) field(popup, popup.getClass(), "_visible")) {
			out.append(", purchase popup");
		}
		Object over = field(scene, SceneGame.class, "_nodeGameOver");
		if (over != null && (Boolean) field(over, over.getClass(), "_visible")) {
			out.append(", game-over panel");
		}
		if ((Boolean) field(scene, SceneGame.class, "_isPause")) {
			out.append(", paused");
		}
		if (config._started) {
			out.append(String.format("\n  stage %d, score %d, clear %d, lives %d, combo %d, balls %d",
					config._stage + 1, config._score, config._clearBoolyCount, config._life, config._combo,
					((List<?>) field(scene, SceneGame.class, "_bodyList")).size()));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			TextView message = dialog.findViewById(android.R.id.message);
			out.append("\n  dialog: ").append(message == null ? "" : message.getText());
			if (dialog instanceof AlertDialog) {
				dialog.dismiss();
			}
		}
		System.out.println(out);
	}

	private static List<View> views(View root) {
		List<View> list = new ArrayList<View>();
		list.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return list;
	}

	private static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
