/*
 * Opens the pause menu in a new game and picks its fourth item (three presses down) to reach the
 * equipment list. It checks that only item 5 is owned, then goes back to the pause menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EquipmentTest extends GameHarness {
	@Test
	public void listsWhatIsOwnedThenBackToThePauseMenu() {
		newGame();
		press(SOFT_LEFT);
		waitState(GameCanvas.DIALOG_MENU);
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitState(GameCanvas.MENU_EQUIP);
		// a new game owns the start shield (item 5) only
		assertEquals((byte) 1, get("equipQuantity"));
		assertArrayEquals(new byte[] {5}, (byte[]) get("slots"));
		press(SOFT_RIGHT);
		waitState(GameCanvas.DIALOG_MENU);
		assertTrue(loopAlive());
		assertFalse(output().contains("load error"));
	}
}
