/*
 * Drives onto the shop tile and checks purchases. Item 4 fails with score 0, then costs 8000
 * (30000 to 22000) and sets tank kind 1. Item 6 costs 15000 and adds a life, and kind 1 stays
 * after leaving.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest extends GameHarness {
	static void select(int item) {
		byte[] slots = (byte[]) get("slots");
		// Each UP turns the list; waiting for canMoveUp to clear lets the turn finish before the
		// next.
		while (slots[(Byte) get("selectedIndex")] != item) {
			press(UP);
			waitFor("the list to turn", () -> !game.canMoveUp, 3000);
		}
	}

	@Test
	public void drivingOntoTheShopOpensItAndBuyingTakesThePrice() {
		newGame();
		// one cell left of the shop tile (2,8), driving right
		game.player.x = 30;
		game.player.y = 240;
		hold(RIGHT, 500);
		waitState(GameCanvas.MENU_STORE);
		int lives = GameCanvas.lives;

		select(4);
		press(FIRE);
		assertEquals(0, GameCanvas.score);
		assertEquals(0, game.player.kind);

		GameCanvas.score = 30000;
		press(FIRE);
		assertEquals(22000, GameCanvas.score);
		assertEquals(1, game.player.kind);
		assertTrue(GameCanvas.equipOwned[4]);
		select(6);
		press(FIRE);
		assertEquals(7000, GameCanvas.score);
		assertEquals(lives + 1, GameCanvas.lives);

		press(SOFT_RIGHT);
		waitState(GameCanvas.GAME_PLAY);
		assertEquals(1, game.player.kind);
		assertTrue(loopAlive());
	}
}
