package com.ixvofen.booooly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvofen.booooly.xi.R;
import com.ixvofen.booooly.xi.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	@Test
	@Config(qualifiers = "w320dp-h560dp")
	public void bannerSitsUnderThePlayAreaWhenThereIsRoom() throws Exception {
		GameDriver game = new GameDriver();
		game.toMenu();
		ViewGroup screen = game.activity.getInterface();
		assertEquals(2, screen.getChildCount()); // the game's view and the banner
		View banner = screen.getChildAt(1);
		// 560 px high: a 12 px top margin, the 480 px play area and the 50 px banner leave 18 below.
		assertEquals(18, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).bottomMargin);

		game.tap(160, 12 + 181); // New Game
		game.run(500);
		assertSame(banner, screen.getChildAt(1));

		game.tap(300, 12 + 20); // pause, then Save and Main, then High Score
		game.run(1200);
		game.tap(160, 12 + 271);
		game.run(1500);
		game.tap(160, 12 + 250);
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class,
				shadowOf(game.activity).getNextStartedActivity()).setup().get();
		ViewGroup overlay = ranking.findViewById(R.id.relative_layout);
		assertEquals(1, overlay.getChildCount());
		// The 440 px ranking panel is centred 32 px down, above room for the banner: 38 px below it.
		assertEquals(38, ((RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams()).bottomMargin);
	}
}
