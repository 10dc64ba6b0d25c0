/*
 * Opens the ranking screen the way the game does and checks what it shows against leaderboards
 * stored on the shared StandInServer. Boards are filled by ServerTest.seed for other players and
 * by a NextRank client for the own player. Rows are read from the list's adapter and the own row
 * from four text views, and await polls until the asynchronous loads finish. The nickname and help
 * screens are built directly with Robolectric.
 */
package com.ixvofen.booooly;

import static com.ixvofen.booooly.GameDriver.await;
import static com.ixvofen.booooly.ServerTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.xi.HelpActivity;
import com.ixvofen.booooly.xi.NicknameActivity;
import com.ixvofen.booooly.xi.R;
import com.ixvofen.booooly.xi.RankingActivity;
import com.ixvofen.nextrank.NextRank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	StandInServer server;
	GameDriver game;

	/**
	 * The server is reset before each test, so every board starts with only what this test seeds.
	 */
	@Before
	public void freshServer() throws Exception {
		server = StandInServer.shared();
		server.reset();
	}

	/** The ranking screen as the game opens it (its handler's message 0), after its 100 ms start. */
	RankingActivity open() throws Exception {
		// Stores the driver in the game field, which later steps use to run frames after open
		// returns.
		game = new GameDriver();
		((Handler) GameDriver.get(game.activity, "handler")).sendEmptyMessage(0);
		// 20 ms of frames let the handler start the ranking activity, whose intent is then taken
		// from the shadow activity.
		game.run(20);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		// 120 ms passes the screen's 100 ms start.
		game.run(120);
		return ranking;
	}

	/**
	 * Joins the texts of the views with the given ids in order, with no separator, so the
	 * separators in the expected strings come from the view texts.
	 */
	static String text(View parent, int... ids) {
		String text = "";
		for (int id : ids) {
			text += ((TextView) parent.findViewById(id)).getText();
		}
		return text;
	}

	/**
	 * The own row is read from the screen's own text views, not from the list.
	 */
	static String ownRow(Activity ranking) {
		return text(ranking.getWindow().getDecorView(), R.id.ranking_text1, R.id.ranking_text2, R.id.ranking_text3, R.id.ranking_text4);
	}

	/**
	 * Builds each adapter row afresh with getView and ends it with ";", so a list of two gives
	 * "row1;row2;".
	 */
	static String rows(Activity ranking) {
		ListView list = ranking.findViewById(R.id.ranking_scroll);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += text(list.getAdapter().getView(i, null, list), R.id.rank_row_rank, R.id.rank_row_name, R.id.rank_row_value) + ";";
		}
		return rows;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A touch on the middle of the Level tab, which lies right of the shown Score tab. */
	static void touchLevelTab(Activity ranking) {
		View score = ranking.findViewById(R.id.ranking_score), level = ranking.findViewById(R.id.ranking_level);
		int[] at = new int[2];
		score.getLocationInWindow(at);
		// x is past the right edge of the score tab plus half the level tab's layout width; y is
		// the score tab's vertical middle. This assumes the level tab sits directly right of the
		// score tab.
		float x = at[0] + score.getWidth() + level.getLayoutParams().width / 2f, y = at[1] + score.getHeight() / 2f;
		// A single ACTION_DOWN is enough for the tab to switch.
		ranking.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Waits until the list has come and the own row has its rank. */
	static void loaded(Activity ranking) throws Exception {
		// Waits for both, because the list and the own rank arrive separately.
		await(() -> !shown(ranking, R.id.ranking_loading) && ((TextView) ranking.findViewById(R.id.ranking_text1)).length() > 0);
	}

	@Test
	public void listAndOwnRowComeFromTheServerAndATabTouchSwitchesTheLeaderboard() throws Exception {
		seed("bob", "Bob", "BA2_LB_SCORE", 900);
		seed("bob", "Bob", "BA2_LB_LEVEL", 1);
		NextRank me = new NextRank(Common.APP_ID, Robolectric.setupActivity(Activity.class));
		me.setName("Ann");
		me.setValue("BA2_LB_SCORE", 500, 0, 0, false);
		me.setValue("BA2_LB_LEVEL", 3, 0, 0, false);
		ServerTest.login(me, false);
		// The wait is on the level board because it is submitted after the score; once Ann's level
		// 3 is there, both values have arrived.
		await(() -> ServerTest.board(me, "BA2_LB_LEVEL").contains("Ann 3"));

		RankingActivity ranking = open();
		loaded(ranking);
		// The score board is shown first: Bob's 900 above Ann's 500.
		assertEquals(" 1 | Bob| 900; 2 | Ann| 500;", rows(ranking));
		assertEquals(" 2 | Ann|500", ownRow(ranking));

		touchLevelTab(ranking);
		// Right after the touch the loading sign shows and the tabs swap, before any answer
		// arrives.
		assertTrue(shown(ranking, R.id.ranking_loading));
		assertTrue(shown(ranking, R.id.ranking_level));
		assertFalse(shown(ranking, R.id.ranking_score));
		loaded(ranking);
		assertEquals(" 1 | Ann| 3; 2 | Bob| 1;", rows(ranking));
		assertEquals(" 1 | Ann|3", ownRow(ranking));

		ranking.findViewById(R.id.back_button).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void aLateAnswerForTheTabLeftBehindLeavesTheChosenTabsList() throws Exception {
		seed("bob", "Bob", "BA2_LB_SCORE", 900);
		seed("bob", "Bob", "BA2_LB_LEVEL", 1);
		new NextRank(Common.APP_ID, Robolectric.setupActivity(Activity.class)).setName("Ann");
		// lateBoard holds back the server's answers for the score board, so they arrive after the
		// tab has changed.
		server.lateBoard = "BA2_LB_SCORE";
		RankingActivity ranking = open();
		// The level tab is touched while the score request is still open.
		touchLevelTab(ranking); // before the score board has come
		loaded(ranking);
		Thread.sleep(800);
		// Idling the main looper delivers the late score answers, which must not replace the level
		// list.
		shadowOf(Looper.getMainLooper()).idle(); // the score board's answers come now
		assertEquals(" 1 | Bob| 1;", rows(ranking));
		// Ann has no level entry, so her own row has no rank and a value of 0.
		assertEquals("- | Ann|0", ownRow(ranking));
	}

	@Test
	public void withTheServerDownTheRankingShowsNotConnected() throws Exception {
		server.stop();
		try {
			RankingActivity ranking = open();
			await(() -> shown(ranking, R.id.ranking_not_connected));
			assertFalse(shown(ranking, R.id.ranking_loading));
		} finally {
			// The server is restarted even if the test fails, because later tests share it.
			server.start();
		}
	}

	@Test
	public void renameReturnsATrimmedNameToTheOwnRowAndRefusesAnEmptyOne() throws Exception {
		new NextRank(Common.APP_ID, Robolectric.setupActivity(Activity.class)).setName("Ann");
		RankingActivity ranking = open();
		loaded(ranking);
		ranking.findViewById(R.id.rename_button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(ranking).getNextStartedActivityForResult();
		NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class, asked.intent).setup().get();
		EditText name = nickname.findViewById(R.id.nickname_name);
		View ok = nickname.findViewById(R.id.nickname_ok);
		// A name of spaces only is refused and the screen stays open.
		name.setText("   ");
		ok.performClick();
		assertFalse(nickname.isFinishing());
		name.setText("  Zed ");
		ok.performClick();
		assertTrue(nickname.isFinishing());
		// A kept name finishes the screen with result code 1 and returns the trimmed name under
		// "name".
		assertEquals(1, shadowOf(nickname).getResultCode());
		Intent result = shadowOf(nickname).getResultIntent();
		assertEquals("Zed", result.getStringExtra("name"));

		shadowOf(ranking).receiveResult(asked.intent, 1, result);
		// Frames are run because the ranking screen reloads after the result, before loaded can
		// pass.
		game.run(120);
		loaded(ranking);
		assertEquals("- | Zed|0", ownRow(ranking)); // no score yet, so no rank

		NicknameActivity again = Robolectric.buildActivity(NicknameActivity.class, asked.intent).setup().get();
		((EditText) again.findViewById(R.id.nickname_name)).setText("Max");
		// Back leaves the screen without a name and gives RESULT_CANCELED, whatever has been
		// typed.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void helpShowsItsTextAndBackCloses() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.help_text)).length() > 0);
		help.findViewById(R.id.help_back).performClick();
		assertTrue(help.isFinishing());
	}
}
