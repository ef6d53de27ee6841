/*
 * On the options screen, music starts off, so sound can be switched on. Turning music on turns
 * sound off, and RIGHT on sound then leaves it off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest extends GameHarness {
	@Test
	public void soundCannotBeOnWithMusicOn() {
		toTitle();
		for (int i = 0; i < 3; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitState(GameCanvas.MENU_OPTION);
		assertEquals(false, get("musicOn"));
		press(DOWN);
		press(LEFT);
		assertEquals(true, get("sound"));
		press(UP);
		press(RIGHT);
		assertEquals(true, get("musicOn"));
		assertEquals(false, get("sound"));
		press(DOWN);
		press(RIGHT);
		assertEquals(false, get("sound"));
		press(SOFT_RIGHT);
		waitState(GameCanvas.MENU_TITLE);
	}
}
