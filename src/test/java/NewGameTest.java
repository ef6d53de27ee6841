/*
 * Starts a new game and checks level 0's story. The dialogue takes one FIRE per pair of
 * dialogueLines entries, then play opens on level one's 12-row map with five enemies and an active
 * tank at y 330.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameHarness {
	@Test
	public void storyThenDialogueThenPlayOnLevelOnesMap() {
		toTitle();
		press(FIRE);
		waitState(GameCanvas.MENU_STORY);
		assertEquals(0, GameCanvas.level);
		assertTrue(game.storyLines > 1);
		press(FIRE);
		waitState(GameCanvas.MENU_LEVEL);
		// OK shows the next line until the dialogue ends, then play begins
		int lines = GameConfig.dialogueLines[0].length / 2;
		for (int i = 1; i < lines; i++) {
			assertEquals(GameCanvas.MENU_LEVEL, game.state);
			press(FIRE);
		}
		press(FIRE);
		waitState(GameCanvas.GAME_PLAY);
		assertEquals(12, game.mapGrid.length);
		assertEquals(0, game.mapGrid[0][10]);
		assertEquals(20, game.mapGrid[5][6]);
		assertEquals(5, game.enemies.size());
		assertEquals(330, game.player.y);
		assertTrue(game.player.active);
	}
}
