/*
 * Drives the game under Robolectric through GameDriver taps to check two paths from the start
 * menu: the high-score and third menu buttons each start their own screen, and a game over with no
 * nickname starts NicknameActivity for a result. Backing out of that screen returns to the menu
 * and sends no score. Answering with a name sends the score and stage, which the test then reads
 * back from the local server's MemberData endpoint.
 */
package com.ixvofen.booooly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.xi.HelpActivity;
import com.ixvofen.booooly.xi.NicknameActivity;
import com.ixvofen.booooly.xi.RankingActivity;
import com.ixvofen.nextrank.NextRank;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void highScoreAndTheThirdMenuButtonOpenTheirScreens() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		// Taps use game coordinates, 320 across. Each getNextStartedActivity call takes the intent
		// it returns off Robolectric's queue, so the second assertion sees only the help screen's
		// start.
		game.tap(160, 226);
		assertEquals(RankingActivity.class.getName(),
				shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		game.tap(160, 271);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gameOverWithNoNicknameAsksForOneAndSubmitsOnlyWithIt() throws Exception {
		// A device of its own, so that the stand-in's boards hold only this test's submission.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("nickname-test");
		GameDriver game = new GameDriver();
		game.toMenu();
		NextRank nextRank = game.scene("nextRank");
		NodeMenu menu = game.scene("_nodeMenu");

		Intent request = gameOverAsksForNickname(game);
		// Waits until NextRank is logged in and loaded from the server, so that the zero score
		// checked below reflects loaded data.
		GameDriver.await(() -> nextRank.getIsLogin() && nextRank.isLoadedFromServer()); // while the player reads
		// Result code 0 is Activity.RESULT_CANCELED, with no data.
		shadowOf(game.activity).receiveResult(request, 0, null); // the nickname screen's back
		game.run(1000);
		assertNull(game.scene("_nodeGameOver"));
		assertTrue(menu._visible);
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
		assertEquals(0, nextRank.getValue("BA2_LB_SCORE"));

		request = gameOverAsksForNickname(game);
		shadowOf(game.activity).receiveResult(request, 1, new Intent().putExtra("name", "Ann"));
		game.run(1000);
		assertNull(game.scene("_nodeGameOver"));
		assertTrue(menu._visible);
		String member = game.server.base() + "/NextRank/MemberData.asp?aid=" + GameDriver.get(nextRank, "_appID")
				+ "&mid=" + GameDriver.get(nextRank, "_memberID");
		Map<String, Integer> boards = new HashMap<String, Integer>();
		// Polls because submissions reach the server asynchronously. Each pass rebuilds boards
		// from the latest reply, and it stops once four leaderboards and the new name are stored.
		GameDriver.await(() -> {
			JSONObject data = new JSONObject(read(member));
			for (int n = 1; n <= data.getInt("cnt"); n++) {
				boards.put(data.getString("lbid_" + n), data.getInt("v_" + n));
			}
			return boards.size() == 4 && data.getString("mname").equals("Ann");
		});
		assertEquals(4321, (int) boards.get("BA2_LB_SCORE"));
		assertEquals(3, (int) boards.get("BA2_LB_LEVEL")); // the third stage, sent 1-based
	}

	/** New Game, the third stage cleared at 4321 points, the purchase declined: game over. */
	private static Intent gameOverAsksForNickname(GameDriver game) {
		game.tap(160, 181);
		game.run(500);
		// Sets the score and the zero-based stage index directly, so that the coming game over
		// carries 4321 and stage 2.
		Config.inst()._score = 4321;
		Config.inst()._stage = 2;
		PurchaseTest.clearStage(game);
		game.run(800);
		game.tap(296, 58); // the purchase popup's close button
		ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals(NicknameActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private static String read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
