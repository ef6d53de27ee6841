/*
 * Picks the title item left of the first, which wraps to the last, and expects the More Fun Games
 * form. Firing its exit command must clear the MIDlet's static instance.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ExitTest extends GameHarness {
	@Test
	public void exitShowsMoreGamesAndItsExitEndsTheMidlet() throws Exception {
		toTitle();
		press(LEFT);
		press(FIRE);
		GameMidlet midlet = GameMidlet.instance;
		waitFor("the form", () -> midlet.display.getCurrent() instanceof Form, 3000);
		Displayable form = midlet.display.getCurrent();
		assertEquals("More Fun Games!", form.getTitle());
		// getCommands and getCommandListener are not public on Displayable, so reflection reaches
		// them; the form must carry exactly two commands.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector<?> list = (Vector<?>) commands.invoke(form);
		assertEquals(2, list.size());
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		Command exit = null;
		for (Object c : list) {
			if (((Command) c).getCommandType() == Command.EXIT) {
				exit = (Command) c;
			}
		}
		((CommandListener) listener.invoke(form)).commandAction(exit, form);
		assertNull(GameMidlet.instance);
	}
}
