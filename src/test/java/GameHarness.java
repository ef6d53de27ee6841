import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and drives it by keys, as a player would.
 * Each test class runs in its own JVM (the game keeps statics and the memory RMS for the JVM's life).
 */
public abstract class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static GameCanvas game;

	static {
		// Output is copied both to the console and to a buffer, so tests can search the game's log
		// for "load error".
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				console.write(b);
			}
		}, true));
		// Tests assume a 240x320 screen for pixel positions and scroll bounds.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
		// The MIDlet starts once per JVM, so tests share this canvas.
		waitFor("the canvas", () -> GameCanvas.instance != null, 10000);
		game = GameCanvas.instance;
	}

	static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws and ends the wait.
				fail("timed out waiting for " + what + (game == null ? "" : "; state " + game.state));
			}
			sleep(20);
		}
	}

	static void waitState(int state) {
		waitFor("state " + state, () -> game.state == state, 10000);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void press(int key) {
		game.keyPressed(key);
		game.keyReleased(key);
		// Gives the game loop time to handle the key before the next press or check.
		sleep(60);
	}

	/** Holds a key down for the given time. */
	static void hold(int key, long ms) {
		game.keyPressed(key);
		sleep(ms);
		game.keyReleased(key);
	}

	/**
	 * Private canvas fields are read by name, so renaming a field breaks the tests only when they
	 * run.
	 */
	static Object get(String field) {
		try {
			Field f = GameCanvas.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The game loop ends silently on an exception: its thread must still be running. */
	static boolean loopAlive() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	static String output() {
		return out.toString();
	}

	/** Logo, music choice (music off, so no player is needed), title. */
	static void toTitle() {
		waitState(GameCanvas.MENU_MAIN);
		press(RIGHT);
		press(FIRE);
		waitState(GameCanvas.MENU_TITLE);
	}

	/** From the title's first item through the story and the dialogue into play. */
	static void newGame() {
		toTitle();
		press(FIRE);
		waitState(GameCanvas.MENU_STORY);
		press(FIRE);
		waitState(GameCanvas.MENU_LEVEL);
		press(SOFT_RIGHT);
		waitState(GameCanvas.GAME_PLAY);
	}

	/** Title Continue into play at a level saved in the game's record store. */
	static void playSavedLevel(int level) {
		new ScoreStore("record").save(level);
		toTitle();
		press(RIGHT);
		press(FIRE);
		waitState(GameCanvas.MENU_STORY);
		press(SOFT_LEFT);
		waitState(GameCanvas.MENU_LEVEL);
		press(SOFT_RIGHT);
		waitState(GameCanvas.GAME_PLAY);
	}

	/** Keeps the start shield up, so that random enemy fire cannot end a long scenario. */
	static void shield() {
		GameCanvas.equipOwned[5] = true;
		GameCanvas.levelStartTime = System.currentTimeMillis();
	}

	/** Holds two enemies still, then puts them on their spots. */
	static void stand(Enemy a, int ax, int ay, Enemy b, int bx, int by) {
		// The sleep lets the game loop run before the new positions are written.
		a.lastTime = b.lastTime = Long.MAX_VALUE;
		sleep(100);
		a.x = (short) ax;
		a.y = (short) ay;
		b.x = (short) bx;
		b.y = (short) by;
	}

	/** Places the tank next to a target box (x, y, w, h), facing it, and fires once. */
	static void fireAt(int x, int y, int h) {
		// one own shot at a time: the key thread and the game loop both count shots in flight (playerShots)
		waitFor("own shots to end", () -> (Short) get("playerShots") == 0, 3000);
		shield();
		Enemy p = game.player;
		// On a 12-row map of 30-px cells, 330 is the bottom row. Stand below the target facing up
		// when it fits, otherwise above it facing down.
		if (y + h <= 330) {
			p.y = (short) (y + h);
			p.direction = 0;
		} else {
			p.y = (short) (y - 30);
			p.direction = 1;
		}
		p.x = (short) x;
		press(FIRE);
		// Checked after the shot, since the placed tank may have driven into the shop.
		if (game.state == GameCanvas.MENU_STORE_PRE || game.state == GameCanvas.MENU_STORE) {
			// the placed tank touched the shop tile: leave the shop and go on
			waitState(GameCanvas.MENU_STORE);
			press(SOFT_RIGHT);
			waitState(GameCanvas.GAME_PLAY);
		}
	}

	/** Shoots a map cell from the next cell until it is cleared (-1). */
	static int shootCell(int col, int row) {
		int shots = 0;
		// -1 marks a cleared cell.
		while (game.mapGrid[row][col] != -1) {
			// The 200-shot cap turns a cell that cannot be destroyed into a failure instead of a
			// hang.
			assertTrue("cell " + col + "," + row + " stands after " + shots + " shots", shots++ < 200);
			fireAt(col * 30, row * 30, 30);
		}
		return shots;
	}

	static void killEnemies() {
		for (int shots = 0; game.enemies.size() > 0; shots++) {
			assertTrue("enemies stand; state " + game.state, shots < 500);
			// Always the first one, since killed enemies leave the vector.
			Enemy e = (Enemy) game.enemies.elementAt(0);
			fireAt(e.x, e.y, 30);
		}
	}

	/** Destroys the level's spawn points and bases, then its enemies. */
	static void clearLevel() {
		// Pairs of (column, row). These go first so that no new enemies appear while the rest are
		// cleared.
		byte[] spawns = GameConfig.spawnPoints[GameCanvas.level];
		for (int k = 0; k < spawns.length; k += 2) {
			shootCell(spawns[k], spawns[k + 1]);
		}
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 12; col++) {
				// 20 is a base tile.
				if (game.mapGrid[row][col] == 20) {
					shootCell(col, row);
				}
			}
		}
		killEnemies();
	}
}
