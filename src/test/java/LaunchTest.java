/*
 * Follows start-up through the logo and the music choice, where music is on by default, then FIRE
 * to the title, with no load errors printed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LaunchTest extends GameHarness {
	@Test
	public void logoThenMusicChoiceThenTitle() {
		assertEquals(GameCanvas.GAME_MENU, game.state);
		waitState(GameCanvas.MENU_MAIN);
		assertEquals(true, get("musicOn"));
		press(FIRE);
		waitState(GameCanvas.MENU_TITLE);
		sleep(300);
		assertTrue(loopAlive());
		assertFalse(output(), output().contains("load error"));
	}
}
