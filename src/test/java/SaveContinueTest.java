/*
 * Forces level index 4 and saves it through the pause menu's last item, reached by UP wrapping. It
 * then zeroes the level and checks that Continue restores index 4 with its map and enemy count.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveContinueTest extends GameHarness {
	@Test
	public void saveFromThePauseMenuThenContinueFromTheTitle() {
		newGame();
		GameCanvas.level = 4;
		press(SOFT_LEFT);
		waitState(GameCanvas.DIALOG_MENU);
		press(UP);
		press(FIRE);
		waitState(GameCanvas.MENU_TITLE);
		GameCanvas.level = 0;
		press(RIGHT);
		press(FIRE);
		waitState(GameCanvas.MENU_STORY);
		assertEquals(4, GameCanvas.level);
		press(FIRE);
		waitState(GameCanvas.MENU_LEVEL);
		press(SOFT_RIGHT);
		waitState(GameCanvas.GAME_PLAY);
		assertEquals(0, game.mapGrid[2][2]);
		assertEquals(GameConfig.levelEnemies[4].length / 3, game.enemies.size());
	}
}
