import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.gemmyplanet.bj.midp.util.TextLayout;

public class HelpTest extends GameHarness {
	@Test
	public void introIsWrappedAndScrollsWithinBounds() throws Exception {
		toTitle();
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitState(GameCanvas.MENU_HELP);
		Field f = TextLayout.class.getDeclaredField("lines");
		f.setAccessible(true);
		List<String> lines = Arrays.asList((String[]) f.get(game.textLayout)).subList(0, game.storyLines);
		assertTrue(lines.toString(), lines.size() > 15);
		assertTrue(lines.contains("操作说明："));
		assertTrue(lines.contains(""));
		for (String line : lines) {
			assertFalse(line, line.contains("\\"));
			assertTrue(line, javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth(line) <= 220);
		}
		press(UP);
		assertEquals(0, game.textScroll);
		for (int i = 0; i < lines.size(); i++) {
			press(DOWN);
		}
		assertEquals(lines.size() - 10, game.textScroll);
		for (int i = 0; i < lines.size(); i++) {
			press(UP);
		}
		assertEquals(0, game.textScroll);
		press(SOFT_RIGHT);
		waitState(GameCanvas.MENU_TITLE);
	}
}
