import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest extends GameHarness {
	/** Lets the start shield run out. */
	static void unshield() {
		// Backdating the level start ends the start shield (item 5) at once.
		GameCanvas.levelStartTime = System.currentTimeMillis() - 10000;
		waitFor("the shield to end", () -> !GameCanvas.equipOwned[5], 3000);
	}

	@Test
	public void mineAndEnemyFireCostLivesThenGameOver() {
		newGame();
		int lives = GameCanvas.lives;
		unshield();
		// one cell left of the mine at (8,5), driving right
		game.player.x = 210;
		game.player.y = 150;
		hold(RIGHT, 400);
		waitFor("the tank to fall", () -> !game.player.active, 3000);
		// The mine's cell is cleared (-1) once it goes off.
		assertEquals(-1, game.mapGrid[5][8]);
		waitFor("the tank to come back", () -> game.player.active, 3000);
		assertEquals(lives - 1, GameCanvas.lives);
		// The start shield comes back with the new tank.
		assertTrue(GameCanvas.equipOwned[5]);

		// the last life: stand in front of an enemy until its bullet hits
		GameCanvas.lives = 1;
		unshield();
		long end = System.currentTimeMillis() + 30000;
		while (game.player.active && System.currentTimeMillis() < end) {
			Enemy e = (Enemy) game.enemies.elementAt(game.enemies.size() - 1);
			// Indexed by direction (0 up, 1 down, 2 left, 3 right): one 30-px cell in front of the
			// enemy.
			short[][] front = {{e.x, (short) (e.y - 30)}, {e.x, (short) (e.y + 30)}, {(short) (e.x - 30), e.y}, {(short) (e.x + 30), e.y}};
			game.player.x = front[e.direction][0];
			game.player.y = front[e.direction][1];
			sleep(30);
		}
		waitState(GameCanvas.GAME_END_LOST);
		press(FIRE);
		waitState(GameCanvas.MENU_TITLE);
		assertTrue(loopAlive());
	}
}
