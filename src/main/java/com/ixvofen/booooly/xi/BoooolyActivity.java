/*
 * Sets up the shared singletons and textures, then builds SceneGame with a handler. The scene
 * sends message codes through that handler to open the ranking, help or nickname screens. The
 * nickname result becomes a scheduler event for the scene. The back key goes to the scene during a
 * game and ends the activity on the menu.
 */
package com.ixvofen.booooly.xi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.Sound;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.manager.PreferenceManager;
import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.Cache;
import com.ixvofen.booooly.scene.SceneGame;
import com.ixvofen.booooly.scene.Scheduler;
import com.ixvofen.startup.NextStartup;
import com.telrora.rokon.RokonActivity;

/**
 * The game's start: loads what the scene reads, runs the scene, and opens the screens that the
 * scene asks for through its handler.
 */
public class BoooolyActivity extends RokonActivity {
	private SceneGame scene;

	/**
	 * Created on the main thread, so the scene's messages are handled on the UI thread, where
	 * starting activities is allowed.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // High Score
				startActivity(new Intent(BoooolyActivity.this, RankingActivity.class));
				break;
			case 1: // third menu button
				startActivity(new Intent(BoooolyActivity.this, HelpActivity.class));
				break;
			case 2: // game over with no nickname
				// Only the result code is checked in onActivityResult, so request code 0 is never
				// read.
				startActivityForResult(new Intent(BoooolyActivity.this, NicknameActivity.class), 0);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Common.init(metrics);
		Config.inst().init(this);
		Sound.inst().load(this);
		PreferenceManager.getInstance().init(this);
		new NextStartup(this);

		Textures.loadLoading();
		Textures.load();
		Textures.loadIntro();
		Textures.loadTextNumber();
		scene = new SceneGame(this, handler);
		setScene(scene);
		Cache.cacheOn(scene);
		scene.initScene();
		scene.showIntro();
		Cache.cacheOff();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NicknameActivity returns 1 only from OK with a non-empty name. Back gives the cancelled
		// result, so anything else sends the game-over menu event instead of a submit.
		if (resultCode == 1) {
			scene.setNickname(data.getStringExtra("name"));
			Scheduler.inst().AddSchedule(scene, 0, Scheduler.GAMEOVER_SUBMIT);
		} else {
			Scheduler.inst().AddSchedule(scene, 0, Scheduler.GAMEOVER_MENU);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches return true, so back never falls through to the default finish during
			// a game.
			if (SceneStatusManager.getInstance().getCurrentSceneStatus() == SceneStatusManager.SceneStatus.GAME) {
				Scheduler.inst().AddSchedule(scene, 0, Scheduler.BACK_BUTTON);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
