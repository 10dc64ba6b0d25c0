/*
 * Checks an unpaid first launch. The menu stays hidden while the purchase popup slides in, and the
 * scene status is still main menu. Then the close tap hides the popup and shows the single menu.
 */
package com.ixvofen.booooly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.scene.node.PurchasePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void unpaidLaunchShowsThePurchasePopupAndCloseLeadsToTheMenu() throws Exception {
		GameDriver game = new GameDriver();
		NodeMenu menu = game.scene("_nodeMenu");
		// At 0.9 s the menu has not appeared; by 2.1 s in total the popup is fully in.
		game.run(900);
		assertFalse(menu._visible);
		game.run(1200); // the popup has slid in
		PurchasePopup popup = game.scene("purchasePopup");
		assertTrue(popup._visible);
		assertEquals(SceneStatusManager.SceneStatus.MAIN_MENU, SceneStatusManager.getInstance().getCurrentSceneStatus());

		game.tap(296, 58); // the popup's close button
		game.run(1500);
		assertFalse(popup._visible);
		assertTrue(menu._visible);
		assertEquals(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE, menu.getMenuType());
	}
}
