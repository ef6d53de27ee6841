/*
 * Loads each of the twelve map files through the private loadMap by reflection and checks their
 * cells against the GameConfig tables. touch counts cells within one column and one row, diagonals
 * included, as touching.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** Each level's map agrees with GameConfig: enemies, spawn points, bases, shop and boss room. */
public class MapsTest extends GameHarness {
	static boolean touch(int c1, int r1, int c2, int r2) {
		return Math.abs(c1 - c2) <= 1 && Math.abs(r1 - r2) <= 1;
	}

	@Test
	public void everyLevelsMapAgreesWithGameConfig() throws Exception {
		Method loadMap = GameCanvas.class.getDeclaredMethod("loadMap", String.class);
		loadMap.setAccessible(true);
		for (int level = 0; level < 12; level++) {
			loadMap.invoke(game, String.format("/res/map/m%02d.map", level + 1));
			int[][] map = game.mapGrid;
			// Level indexes 4, 6 and 8 up use ground tile 4, the rest 5; the bottom-left cell must
			// be ground.
			int ground = level == 4 || level == 6 || level > 7 ? 4 : 5;
			String at = "level " + (level + 1);
			assertEquals(at, ground, map[11][0]);
			byte[] enemies = GameConfig.levelEnemies[level];
			// levelEnemies holds three bytes per enemy, column first, then row; each enemy must
			// stand on ground.
			for (int i = 0; i < enemies.length; i += 3) {
				assertEquals(at, ground, map[enemies[i + 1]][enemies[i]]);
			}
			byte[] spawns = GameConfig.spawnPoints[level];
			for (int k = 0; k < spawns.length; k += 2) {
				int c = spawns[k], r = spawns[k + 1];
				assertEquals(at, 0, map[r][c]);
				// The paired spawnRows/spawnCols cell must be ground, and in the edge-clipped 3x3
				// block round the spawn cell the last 1 and last 17 found must touch.
				assertEquals(at, ground, map[GameConfig.spawnRows[level][k / 2]][GameConfig.spawnCols[level][k / 2]]);
				int[] one = null, seventeen = null;
				for (int row = Math.max(0, r - 1); row <= Math.min(11, r + 1); row++) {
					for (int col = Math.max(0, c - 1); col <= Math.min(11, c + 1); col++) {
						if (map[row][col] == 1) {
							one = new int[] {col, row};
						} else if (map[row][col] == 17) {
							seventeen = new int[] {col, row};
						}
					}
				}
				assertTrue(at, one != null && seventeen != null && touch(one[0], one[1], seventeen[0], seventeen[1]));
			}
			int bases = 0, shops = 0;
			for (int row = 0; row < 12; row++) {
				for (int col = 0; col < 12; col++) {
					if (map[row][col] == 20) {
						bases++;
						assertEquals(at, 3, map[row - 1][col]);
						assertEquals(at, 21, map[row][col + 1]);
					}
					shops += map[row][col] == 10 ? 1 : 0;
				}
			}
			// Level index 10 has two bases, at column 0 row 1 and column 10 row 11; every base has
			// a 3 above it and a 21 to its right.
			assertEquals(at, level == 10 ? 2 : 1, bases);
			if (level == 10) {
				assertEquals(at, 20, map[1][0]);
				assertEquals(at, 20, map[11][10]);
			}
			assertEquals(at, 1, shops);
			// Indexes 2, 5, 8 and 11 have a boss room: the 3x3 block from bossCells[level / 3] is
			// all ground, e.g. index 5 uses bossCells[1].
			if (level % 3 == 2) {
				byte[] room = GameConfig.bossCells[level / 3];
				for (int i = 0; i < 9; i++) {
					assertEquals(at, ground, map[room[1] + i / 3][room[0] + i % 3]);
				}
			}
		}
	}
}
