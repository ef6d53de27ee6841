/*
 * Continues at level index 11, blows a barrel with a placed lightning strike and clears the level.
 * It kills the boss and checks that the success screen leads back to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VictoryTest extends GameHarness {
	@Test
	public void passingLevelTwelveShowsTheSuccessScreen() {
		playSavedLevel(11);
		// the boss's lightning down column 1 sets off a barrel at (1,4): it blasts both enemies beside it
		Enemy first = (Enemy) game.enemies.elementAt(0), second = (Enemy) game.enemies.elementAt(1);
		// The two enemies are frozen beside the barrel cell, column 1 row 4, at x 60 and x 0 on y
		// 120.
		stand(first, 60, 120, second, 0, 120);
		game.mapGrid[4][1] = 22;
		game.lightning = new Hazard((byte) 1, (short) 35, (short) 90);
		GameCanvas.lightningActive = true;
		waitFor("the lightning", () -> !GameCanvas.lightningActive, 3000);
		assertFalse(game.enemies.contains(first));
		assertFalse(game.enemies.contains(second));
		clearLevel();
		waitFor("the boss", () -> GameCanvas.bossActive, 20000);
		Wanderer boss = game.boss;
		while (boss.active) {
			fireAt(boss.x, boss.y, boss.height);
		}
		waitState(GameCanvas.GAME_END_SUCC);
		press(FIRE);
		waitState(GameCanvas.MENU_TITLE);
		assertTrue(loopAlive());
		assertFalse(output().contains("load error"));
	}
}
