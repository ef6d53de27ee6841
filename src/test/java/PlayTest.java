import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameHarness {
	@Test
	public void moveShootClearAndPassToLevelTwo() {
		newGame();
		// a shot that ends at the map's edge leaves the game running
		press(FIRE);
		waitFor("the shot to end", () -> (Short) get("playerShots") == 0, 3000);
		assertTrue(loopAlive());

		// a shot sets off the barrel at (1,3) (put back, if enemy fire took it): it blasts both enemies beside it, next in the list
		Enemy first = (Enemy) game.enemies.elementAt(0), second = (Enemy) game.enemies.elementAt(1);
		// Cells (2,3) and (0,3), one on each side of the barrel.
		stand(first, 60, 90, second, 0, 90);
		// 22 is the barrel tile.
		game.mapGrid[3][1] = 22;
		fireAt(30, 90, 30);
		waitFor("the barrel", () -> game.mapGrid[3][1] != 22, 3000);
		assertFalse(game.enemies.contains(first));
		assertFalse(game.enemies.contains(second));

		Enemy enemy = (Enemy) game.enemies.elementAt(0);
		int score = GameCanvas.score;
		int count = game.enemies.size();
		while (game.enemies.contains(enemy)) {
			fireAt(enemy.x, enemy.y, 30);
		}
		assertEquals(count - 1, game.enemies.size());
		// The score rises by that enemy's points.
		assertEquals(score + enemy.points, GameCanvas.score);
		killEnemies();

		game.player.x = 0;
		game.player.y = 330;
		game.player.direction = 0;
		hold(UP, 1500);
		assertTrue(game.player.y < 200);
		// Moving up and right scrolls the map.
		assertTrue(GameCanvas.mapY > GameConfig.mapStartY);
		hold(RIGHT, 1500);
		assertTrue(game.player.x > 120);
		assertTrue(GameCanvas.mapX < 0);

		// spawn points take 15 hits, the base 10
		assertEquals(15, shootCell(10, 0));
		assertEquals(10, shootCell(6, 5));
		clearLevel();
		waitFor("the pass banner", () -> GameCanvas.levelPassed, 3000);
		waitState(GameCanvas.MENU_STORY);
		assertEquals(1, GameCanvas.level);
		assertTrue(loopAlive());
	}
}
