/*
 * RIGHT steps menuIndex through 1 to 4 and back to 0, and LEFT from 0 wraps to 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest extends GameHarness {
	@Test
	public void leftAndRightCycleTheFiveItemsAndWrap() {
		toTitle();
		for (int i = 1; i <= 5; i++) {
			press(RIGHT);
			assertEquals((byte) (i % 5), get("menuIndex"));
		}
		press(LEFT);
		assertEquals((byte) 4, get("menuIndex"));
		press(RIGHT);
		assertEquals((byte) 0, get("menuIndex"));
	}
}
