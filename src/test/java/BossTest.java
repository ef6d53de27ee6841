/*
 * Continues from saved level index 2 and clears it. While the tank stands on the first boss cell,
 * the boss stays pending; it appears once the tank moves away. Killing it must add its points and
 * open the next level's story.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossTest extends GameHarness {
	@Test
	public void bossAppearsWhenTheLevelIsClearedAndItsDeathPassesTheLevel() {
		playSavedLevel(2);
		assertEquals(2, GameCanvas.level);
		clearLevel();
		// the boss waits while the tank stands on its spot
		game.player.x = (short) (GameConfig.bossCells[0][0] * 30);
		game.player.y = (short) (GameConfig.bossCells[0][1] * 30);
		waitFor("spawning time", () -> (Boolean) get("spawnStarted"), 20000);
		sleep(300);
		assertTrue((Boolean) get("bossPending"));
		assertFalse(GameCanvas.bossActive);
		game.player.x = 0;
		game.player.y = 330;
		waitFor("the boss", () -> GameCanvas.bossActive, 3000);
		Wanderer boss = game.boss;
		assertEquals(0, boss.kind);
		int hits = boss.health;
		int score = GameCanvas.score;
		fireAt(boss.x, boss.y, boss.height);
		waitFor("a hit", () -> boss.health < hits, 3000);
		// Up to 500 shots keep a boss that never dies from hanging the run.
		for (int shots = 0; boss.active; shots++) {
			assertTrue(shots < 500);
			fireAt(boss.x, boss.y, boss.height);
		}
		assertEquals(score + boss.points, GameCanvas.score);
		waitState(GameCanvas.MENU_STORY);
		assertEquals(3, GameCanvas.level);
	}
}
