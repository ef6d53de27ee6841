import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;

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
		f = TextLayout.class.getDeclaredField("font");
		f.setAccessible(true);
		Font font = (Font) f.get(game.textLayout);
		String text = game.storyBuffer.toString();
		// The wrap follows the font's own measure, whatever font the machine has: every line fits, and each
		// break is a \n or falls where the next character would overflow; the text is read through to its end.
		assertTrue(lines.toString(), lines.size() > text.split("\\\\n", -1).length);
		int start = 0;
		for (String line : lines) {
			assertTrue(line, text.startsWith(line, start));
			assertTrue(line, font.stringWidth(line) <= 220);
			int end = start + line.length();
			if (text.startsWith("\\n", end)) {
				start = end + 2;
			} else {
				// Measures the line plus its next character, which must overflow the 220-px width.
				assertTrue(line, end == text.length() || font.substringWidth(text, start, line.length() + 1) > 220);
				start = end;
			}
		}
		// The whole text was taken up by the lines.
		assertEquals(text.length(), start);
		press(UP);
		// UP at the top keeps the scroll at 0.
		assertEquals(0, game.textScroll);
		for (int i = 0; i < lines.size(); i++) {
			press(DOWN);
		}
		// Scrolling stops with ten lines still showing.
		assertEquals(lines.size() - 10, game.textScroll);
		for (int i = 0; i < lines.size(); i++) {
			press(UP);
		}
		assertEquals(0, game.textScroll);
		press(SOFT_RIGHT);
		waitState(GameCanvas.MENU_TITLE);
	}
}
