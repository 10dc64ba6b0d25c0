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
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.physics.box2d.Body;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.ixvofen.booooly.xi.BoooolyActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaySession {
	/** The activities on screen, the game at the bottom; each with the request code it was started with. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
	private BoooolyActivity game;
	private SceneGame scene;
	private Dialog lastDialog;

	@Test
	public void play() throws Exception {
		StandInServer.shared();
		stack.add(Robolectric.buildActivity(BoooolyActivity.class).setup());
		started.add(null);
		game = (BoooolyActivity) top();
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
				// Unlike a finger, a tap here is exactly one down and one up at the same point, 50
				// ms apart on the looper clock, and a drag below sends a single move.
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
			} else if (word[0].equals("type") && top() != game) {
				for (View view : views(top().getWindow().getDecorView())) {
					if (view instanceof EditText) {
						((EditText) view).setText(line.trim().substring(4).trim());
					}
				}
				run(50);
			} else if (word[0].equals("back")) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				run(100);
			} else if (word[0].equals("wait")) {
				run(Long.parseLong(word[1]));
			} else if (word[0].equals("look") && top() == game) {
				look();
				continue;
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

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Screen pixels per game unit (320 game units across the screen). */
	private float ratio() {
		return top().getResources().getDisplayMetrics().widthPixels / Common.WINDOW_SIZE_X;
	}

	private void touch(int action, String x, String y) {
		float ratio = ratio();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x) * ratio,
				Float.parseFloat(y) * ratio, 0);
		if (top() == game) {
			game.getInterface().getChildAt(0).dispatchTouchEvent(event);
		} else {
			top().dispatchTouchEvent(event);
		}
		event.recycle();
	}

	/**
	 * Lets time pass, then closes the top screen if it finished (its result goes to the one below
	 * when that one asked for it) or opens a screen that the top one started.
	 */
	private void run(long ms) throws Exception {
		// On a device both clocks run together. Here the looper clock moves on by the full ms
		// while real time passes for at most 200 ms, so a long wait gives the game's timers more
		// time than the network threads.
		Thread.sleep(Math.min(ms, 200)); // network answers arrive in real time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		if (stack.size() > 1 && top().isFinishing()) {
			Activity closed = top();
			stack.remove(stack.size() - 1).pause().stop().destroy();
			ShadowActivity.IntentForResult request = started.remove(started.size() - 1);
			if (request.requestCode >= 0) {
				shadowOf(top()).receiveResult(request.intent, shadowOf(closed).getResultCode(),
						shadowOf(closed).getResultIntent());
			}
			stack.get(stack.size() - 1).resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
		// Only an intent that names its component is opened, by that class name. An implicit
		// intent, which a device would try to resolve to some app, opens nothing here.
		if (next != null && next.intent.getComponent() != null) {
			stack.get(stack.size() - 1).pause();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(type, next.intent).setup());
			started.add(next);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	private void print(String after) throws Exception {
		Config config = Config.inst();
		StringBuilder out = new StringBuilder("> " + after + "\n  ");
		if (top() != game) {
			out.append("screen ").append(top().getClass().getSimpleName()).append(":");
			for (View view : views(top().getWindow().getDecorView())) {
				if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
					int[] at = new int[2];
					view.getLocationInWindow(at);
					out.append(" [").append(((TextView) view).getText()).append(" @")
							.append(Math.round((at[0] + view.getWidth() / 2f) / ratio())).append(",")
							.append(Math.round((at[1] + view.getHeight() / 2f) / ratio())).append("]");
				}
			}
			out.append("\n  ");
		}
		out.append(SceneStatusManager.getInstance().getCurrentSceneStatus());
		if (SceneStatusManager.getInstance().getCurrentSceneStatus() == SceneStatusManager.SceneStatus.MAIN_MENU) {
			out.append(config._isMute ? ", sound off" : ", sound on");
		}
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
		if (SceneStatusManager.getInstance().getCurrentSceneStatus() == SceneStatusManager.SceneStatus.GAME) {
			out.append(String.format("\n  stage %d, score %d, clear %d, lives %d, combo %d, balls %d",
					config._stage + 1, config._score, config._clearBoolyCount, config._life, config._combo,
					((List<?>) field(scene, SceneGame.class, "_bodyList")).size()));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			TextView message = dialog.findViewById(android.R.id.message);
			out.append("\n  dialog: ").append(message == null ? "" : message.getText());
			// An alert dialog is dismissed as soon as it is printed, as if the player had closed
			// it, whereas a device leaves it open for the player.
			if (dialog instanceof AlertDialog) {
				dialog.dismiss();
			}
		}
		System.out.println(out);
	}

	/** The balls on the field, row by row from the top: kind (colour 1..8, bomb, black) @ centre. */
	private void look() throws Exception {
		List<NodeBall> balls = new ArrayList<NodeBall>();
		for (Object body : (List<?>) field(scene, SceneGame.class, "_bodyList")) {
			NodeBall ball = (NodeBall) ((Body) body).getUserData();
			if (ball.isAlive() && !ball._isNuke) {
				balls.add(ball);
			}
		}
		balls.sort(Comparator.comparingDouble(ball -> ball.y));
		StringBuilder out = new StringBuilder("> look");
		List<NodeBall> row = new ArrayList<NodeBall>();
		for (int i = 0; i < balls.size(); i++) {
			row.add(balls.get(i));
			if (i + 1 == balls.size() || balls.get(i + 1).y - row.get(0).y >= 18) {
				row.sort(Comparator.comparingDouble(ball -> ball.x));
				out.append("\n ");
				for (NodeBall ball : row) {
					out.append(ball._type == Common.OBJECT_BALL_BOMB ? " bomb" : ball._type == Common.OBJECT_BALL_BLACK ? " black" : " " + (ball._type + 1))
							.append("@").append(Math.round(ball.x + ball.getWidth() / 2)).append(",")
							.append(Math.round(ball.y + ball.getHeight() / 2));
				}
				row.clear();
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
