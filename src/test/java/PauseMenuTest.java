/*
 * Pauses during play and checks the pause list wraps from the first item to the fifth and back. It
 * paints one frame to check the fifth label's row, then resumes on the first item; the tank must
 * not have moved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PauseMenuTest extends GameHarness {
	@Test
	public void leftSoftPausesAndResumeReturnsToPlay() {
		newGame();
		hold(UP, 300);
		short x = game.player.x, y = game.player.y;
		press(SOFT_LEFT);
		waitState(GameCanvas.DIALOG_MENU);
		assertEquals((byte) 0, get("pauseSelectedIndex"));
		press(UP);
		assertEquals((byte) 4, get("pauseSelectedIndex"));
		press(DOWN);
		press(DOWN);
		assertEquals((byte) 1, get("pauseSelectedIndex"));

		// every label sits on its 23-px row: the fifth label's row is drawn behind it
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		((Image[]) get("image_menuBg"))[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		int rowColour = pixel[0];
		screen.getRGB(pixel, 0, 1, GameConfig.pauseMenuX + 2, GameConfig.pauseLabelY + 4 * 23 + 6, 1, 1);
		assertEquals(rowColour, pixel[0]);

		press(UP);
		press(FIRE);
		waitState(GameCanvas.GAME_PLAY);
		sleep(200);
		assertEquals(x, game.player.x);
		assertEquals(y, game.player.y);
		assertTrue(loopAlive());
	}
}
