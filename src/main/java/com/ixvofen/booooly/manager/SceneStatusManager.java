package com.ixvofen.booooly.manager;

/**
 * Whether the player is on the main menu or in a game.
 */
public class SceneStatusManager {
	public enum SceneStatus {
		MAIN_MENU,
		GAME
	}

	private static SceneStatusManager _inst = null;

	private SceneStatus currentSceneStatus = SceneStatus.MAIN_MENU;

	public static SceneStatusManager getInstance() {
		if (_inst == null) {
			_inst = new SceneStatusManager();
		}
		return _inst;
	}

	public SceneStatus getCurrentSceneStatus() {
		return currentSceneStatus;
	}

	public void setCurrentSceneStatus(SceneStatus sceneStatus) {
		currentSceneStatus = sceneStatus;
	}
}
