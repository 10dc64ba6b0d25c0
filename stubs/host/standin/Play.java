/*
 * Stand-in for the Android device (not a device): starts the game under Robolectric, the Android
 * host here, with the server stand-in on loopback. Input comes from the file named as the first
 * argument, or from standard input, one command a line:
 *   tap X Y | drag X1 Y1 X2 Y2   (game coordinates: 320 across the screen)
 *   type TEXT                    (into the text field of an open screen)
 *   back | wait MS
 *   look                         (in a game: each ball's kind and centre, row by row)
 * After each other command it prints what the screen would show; the other screens print each
 * text with the centre of its view, where a tap reaches it.
 */
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Play {
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("play.input", args[0]);
		}
		Result result = new JUnitCore().run(PlaySession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
