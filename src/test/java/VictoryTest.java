import static org.junit.Assert.*;

import org.junit.Test;

public class VictoryTest extends GameHarness {
	@Test
	public void passingLevelTwelveShowsTheSuccessScreen() {
		playSavedLevel(11);
		clearLevel();
		waitFor("the boss", () -> GameCanvas.helperActive, 20000);
		Wanderer boss = game.helper;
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
