/*
 * Runs one 30x30 tank on a 12 by 12 grid of 30-pixel cells. setType fixes its look, score and move
 * interval. Each update call moves it 4 pixels once the interval has passed, then tests the map
 * edge, the player and the tiles ahead through updateTile and checkTile, and undoes the move if
 * anything blocks it. checkTile can also rewrite GameCanvas.instance.mapGrid or call
 * setPlayerCell. Kinds 0 to 2 draw from tankImages; all other kinds draw a cell cut from
 * image_map_grid.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite {
	public boolean blocked, visible;

	short points;
	byte spriteCol, spriteRow, speed;
	Projectile shot = null;
	/**
	 * pending is set while the tile under the leading edge is neither 10 nor 27, and cleared by
	 * setPlayerCell, so setPlayerCell fires once for each entry onto such a tile.
	 */
	boolean pending, crossingBoundary;
	/**
	 * Position before the last step, restored when the step is blocked.
	 */
	public short prevX, prevY;

	/**
	 * Kinds 0 to 2 get no sprite cell or points and start with pending set; an unknown kind keeps
	 * its earlier sprite cell, points and interval.
	 */
	public final void setType(byte t) {
		kind = t;
		active = true;
		blocked = false;
		visible = true;
		width = 30;
		height = 30;

		switch (kind) {
		case 0:
		case 1:
		case 2:
			pending = true;
			speed = 1;
			interval = 100L;
			break;
		case 3:
			spriteCol = 12;
			spriteRow = 0;
			speed = 1;
			points = 50;
			interval = 100L;
			break;
		case 4:
			spriteCol = 11;
			spriteRow = 1;
			speed = 1;
			points = 50;
			interval = 100L;
			break;
		case 5:
			spriteCol = 9;
			spriteRow = 0;
			speed = 1;
			points = 100;
			interval = 100L;
			break;
		case 6:
			spriteCol = 11;
			spriteRow = 0;
			speed = 1;
			points = 100;
			interval = 100L;
			break;
		case 7:
			spriteCol = 15;
			spriteRow = 0;
			speed = 1;
			points = 120;
			interval = 50L;
			break;
		case 8:
			spriteCol = 14;
			spriteRow = 1;
			speed = 1;
			points = 150;
			interval = 100L;
			break;
		case 9:
			spriteCol = 13;
			spriteRow = 0;
			speed = 2;
			points = 200;
			interval = 50L;
			break;
		case 10:
			spriteCol = 14;
			spriteRow = 0;
			speed = 2;
			points = 250;
			interval = 100L;
			break;
		case 11:
			spriteCol = 13;
			spriteRow = 1;
			speed = 3;
			points = 300;
			interval = 100L;
			break;
		case 12:
			spriteCol = 12;
			spriteRow = 1;
			speed = 3;
			points = 350;
			interval = 50L;
			break;
		default:
			break;
		}

		// Restarting the clock makes the first step wait a full interval.
		lastTime = System.currentTimeMillis();
	}

	public final void draw(Graphics g) {
		if (active) {
			// The shield image is drawn 5 pixels up and left of the tank, clipped to the image's
			// own size.
			if (kind < 3 && GameCanvas.equipOwned[5] && visible) {
				g.setClip(GameCanvas.mapX + x - 5, GameCanvas.mapY + y - 5, GameCanvas.image_protect.getWidth(),
						GameCanvas.image_protect.getHeight());
				g.drawImage(GameCanvas.image_protect, GameCanvas.mapX + x - 5, GameCanvas.mapY + y - 5, 0);
			}

			if (kind < 3) {
				g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, width, height);

				// MIDP transforms 3, 6 and 5 rotate by 180, 270 and 90 degrees, so tank images
				// face up (direction 0) unrotated.
				if (direction == 0) {
					g.drawImage(GameCanvas.tankImages[kind], GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				} else if (direction == 1) {
					g.drawRegion(GameCanvas.tankImages[kind], 0, 0, GameCanvas.tankImages[kind].getWidth(),
							GameCanvas.tankImages[kind].getHeight(), 3, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				} else if (direction == 2) {
					g.drawRegion(GameCanvas.tankImages[kind], 0, 0, GameCanvas.tankImages[kind].getWidth(),
							GameCanvas.tankImages[kind].getHeight(), 6, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				} else if (direction == 3) {
					g.drawRegion(GameCanvas.tankImages[kind], 0, 0, GameCanvas.tankImages[kind].getWidth(),
							GameCanvas.tankImages[kind].getHeight(), 5, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				}
			} else if (GameConfig.overlaps((short) (-GameCanvas.mapX), (short) (-GameCanvas.mapY),
					GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), x, y, (short) width, (short) height)) {
				g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, width, height);

				// Grid sprites face down (direction 1) unrotated, so up uses 180 degrees, left 90
				// and right 270.
				if (direction == 0) {
					g.drawRegion(GameCanvas.image_map_grid, spriteCol * 30, spriteRow * 30, 30, 30, 3,
							GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				} else if (direction == 1) {
					// With the clip set, offsetting the whole sheet shows one cell; for spriteCol
					// 12 the sheet is drawn 360 pixels left of the tank.
					g.drawImage(GameCanvas.image_map_grid, GameCanvas.mapX + x - spriteCol * 30,
							GameCanvas.mapY + y - spriteRow * 30, 0);
				} else if (direction == 2) {
					g.drawRegion(GameCanvas.image_map_grid, spriteCol * 30, spriteRow * 30, 30, 30, 5,
							GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				} else if (direction == 3) {
					g.drawRegion(GameCanvas.image_map_grid, spriteCol * 30, spriteRow * 30, 30, 30, 6,
							GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
				}
			}
		}
	}

	public final void update() {
		if (!active) {
			return;
		}

		elapsed = System.currentTimeMillis() - lastTime;
		// The test is strict, so with an interval of 100 the step happens on the first call more
		// than 100 ms after the last.
		if (elapsed <= interval) {
			return;
		}

		lastTime = System.currentTimeMillis();

		prevX = x;
		prevY = y;

		// Direction 0 is up, 1 down, 2 left and 3 right.
		if (direction == 0) {
			y -= 4;
		} else if (direction == 1) {
			y += 4;
		} else if (direction == 2) {
			x -= 4;
		} else if (direction == 3) {
			x += 4;
		}

		// The map is 360 pixels wide and tall; at x 332 a step right gives 336 + 30 = 366, which
		// blocks.
		if (x < 0 || x + 30 > 12 * 30 || y < 0 || y + 30 > 12 * 30) {
			blocked = true;
		}

		checkCollision(GameCanvas.instance.player);
		updateTile();

		// When blocked, a kind above 4 may fire instead of turning; otherwise it rerolls until
		// randomRange yields a new direction.
		if (blocked) {
			x = prevX;
			y = prevY;
			blocked = false;

			if (kind > 4 && GameCanvas.instance.randomRange((byte) 0, (byte) 100) > 95) {
				spawnShot((byte) 1);
			} else {
				final byte prevDirection = direction;
				while (prevDirection == direction) {
					direction = GameCanvas.instance.randomRange((byte) 0, (byte) 4);
				}
			}
		} else {
			// Unblocked tanks turn now and then, when the roll exceeds 120.
			if (GameCanvas.instance.randomRange((byte) 0, (byte) 128) > 120) {
				final byte prevDirection = direction;
				while (prevDirection == direction) {
					direction = GameCanvas.instance.randomRange((byte) 0, (byte) 4);
				}
			}
		}

		// Each step kinds above 4 get another chance to fire; spawnShot ignores it while the last
		// shot is still active.
		if (kind > 4 && GameCanvas.instance.randomRange((byte) 0, (byte) 128) > 124) {
			spawnShot((byte) 1);
		}
	}

	/**
	 * Finds the cell just past the leading edge, plus the next cell across when the tank straddles
	 * two. Example: facing down at x 45, y 60 gives cell column 1, row (60 + 30) / 30 = 3, and
	 * since 45 % 30 is 15, column 2 row 3 as well.
	 */
	public final void updateTile() {
		if (blocked) {
			return;
		}

		crossingBoundary = false;

		if (direction == 0) {
			cellX = (byte) (x / 30);
			if (x % 30 != 0) {
				cellColNext = (byte) (cellX + 1);
				crossingBoundary = true;
			}
			cellRowNext = cellY = (byte) (y / 30);
		} else if (direction == 1) {
			cellX = (byte) (x / 30);
			if (x % 30 != 0) {
				cellColNext = (byte) (cellX + 1);
				crossingBoundary = true;
			}
			cellRowNext = cellY = (byte) ((y + 30) / 30);
		} else if (direction == 2) {
			cellColNext = cellX = (byte) (x / 30);
			cellY = (byte) (y / 30);
			if (y % 30 != 0) {
				cellRowNext = (byte) (cellY + 1);
				crossingBoundary = true;
			}
		} else if (direction == 3) {
			cellColNext = cellX = (byte) ((x + 30) / 30);
			cellY = (byte) (y / 30);
			if (y % 30 != 0) {
				cellRowNext = (byte) (cellY + 1);
				crossingBoundary = true;
			}
		}

		// Only the main cell passes immediate, so only it can set pending again.
		checkTile(cellX, cellY, true);

		// The second cell is skipped once the first has blocked.
		if (!blocked && crossingBoundary) {
			checkTile(cellColNext, cellRowNext, false);
		}
	}

	private void checkTile(byte col, byte row, boolean immediate) {
		if (col < 0 || col >= (byte) GameCanvas.instance.mapGrid.length || row < 0
				|| row >= (byte) GameCanvas.instance.mapGrid[0].length) {
			return;
		}

		// Tiles 0 to 3, 7 and 17 to 22, and any value below -1, are solid: the else branch blocks
		// when the 26-pixel boxes overlap.
		if (GameCanvas.instance.mapGrid[row][col] != 0
				&& GameCanvas.instance.mapGrid[row][col] != 1 && GameCanvas.instance.mapGrid[row][col] != 2
				&& GameCanvas.instance.mapGrid[row][col] != 3 && GameCanvas.instance.mapGrid[row][col] != 7
				&& GameCanvas.instance.mapGrid[row][col] != 17 && GameCanvas.instance.mapGrid[row][col] != 18
				&& GameCanvas.instance.mapGrid[row][col] != 19 && GameCanvas.instance.mapGrid[row][col] != 20
				&& GameCanvas.instance.mapGrid[row][col] != 21 && GameCanvas.instance.mapGrid[row][col] != 22
				&& GameCanvas.instance.mapGrid[row][col] >= -1) {
			// Tile 6 destroys a tank of kind 0 to 2 owning neither equipOwned[2] nor
			// equipOwned[5], and clears the tile to -1.
			if (GameCanvas.instance.mapGrid[row][col] == 6) {
				if (kind < 3 && !GameCanvas.equipOwned[2] && !GameCanvas.equipOwned[5]
						&& GameConfig.overlaps((short) (x - 5), (short) (y - 5), (short) 20, (short) 20,
								(short) (col * 30 - 5), (short) (row * 30 - 5), (short) 20, (short) 20)) {
					active = false;
					GameCanvas.instance.mapGrid[row][col] = -1;
				}
			} else if ((GameCanvas.instance.mapGrid[row][col] == 23
					|| GameCanvas.instance.mapGrid[row][col] == 24
					|| GameCanvas.instance.mapGrid[row][col] == 25
					|| GameCanvas.instance.mapGrid[row][col] == 26
					|| GameCanvas.instance.mapGrid[row][col] == 32
					|| GameCanvas.instance.mapGrid[row][col] == 33)
					&& (kind > 2 || kind < 3 && !GameCanvas.equipOwned[1])
					&& GameConfig.overlaps((short) (x - 2), (short) (y - 2), (short) 26, (short) 26,
							(short) (col * 30), (short) (row * 30), (short) 30, (short) 30)) {
				blocked = true;
			}
		} else if (GameConfig.overlaps((short) (x - 2), (short) (y - 2), (short) 26, (short) 26,
				(short) (col * 30 - 2), (short) (row * 30 - 2), (short) 26, (short) 26)) {
			blocked = true;
		}

		// Tiles 10 and 27 block kinds 3 and up; kinds 0 to 2 instead trigger setPlayerCell once
		// they reach the cell's corner.
		if (GameCanvas.instance.mapGrid[row][col] != 10 && GameCanvas.instance.mapGrid[row][col] != 27) {
			if (immediate) {
				pending = true;
			}
		} else if (kind < 3) {
			// The two 10-pixel boxes lie 10 pixels up and left of the tank and of the cell, so
			// they meet only when the tank is within about 10 pixels of the cell origin, by
			// GameConfig.overlaps's rule.
			if (GameConfig.overlaps((short) (x - 10), (short) (y - 10), (short) 10, (short) 10, (short) (col * 30 - 10),
					(short) (row * 30 - 10), (short) 10, (short) 10) && pending && !GameCanvas.levelPassed) {
				GameCanvas.instance.setPlayerCell(col, row);
				pending = false;
				return;
			}
		} else if (GameConfig.overlaps((short) (x - 2), (short) (y - 2), (short) 26, (short) 26, (short) (col * 30 - 2),
				(short) (row * 30 - 2), (short) 26, (short) 26)) {
			blocked = true;
		}
	}

	/**
	 * Uses the same 26-pixel boxes, moved 2 pixels up and left, as the solid-tile test.
	 */
	private void checkCollision(Enemy other) {
		if (blocked) {
			return;
		}

		if (other.active) {
			if (GameConfig.overlaps((short) (x - 2), (short) (y - 2), (short) 26, (short) 26, (short) (other.x - 2),
					(short) (other.y - 2), (short) 26, (short) 26)) {
				blocked = true;
			}
		}
	}

	/**
	 * Allows one live shot, starting unarmed, at the middle of the leading edge: facing right at x
	 * 60, y 90 it starts at 80, 102.
	 */
	private void spawnShot(byte type) {
		if (shot != null && shot.active) {
			return;
		}

		shot = new Projectile();
		shot.setType(type);
		shot.direction = direction;
		shot.armed = false;

		if (direction == 0) {
			shot.x = (short) (x + 12);
			shot.y = y;
		} else if (direction == 1) {
			shot.x = (short) (x + 12);
			shot.y = (short) (y + 30 - 10);
		} else if (direction == 2) {
			shot.x = x;
			shot.y = (short) (y + 12);
		} else if (direction == 3) {
			shot.x = (short) (x + 30 - 10);
			shot.y = (short) (y + 12);
		}

		GameCanvas.instance.addTurret(shot);
	}

	/**
	 * Unlike spawnShot, this replaces any current shot and arms the new one at once.
	 */
	public final void forceShot(byte type) {
		shot = new Projectile();
		shot.setType(type);
		shot.direction = direction;
		shot.armed = true;

		if (direction == 0) {
			shot.x = (short) (x + 12);
			shot.y = y;
		} else if (direction == 1) {
			shot.x = (short) (x + 12);
			shot.y = (short) (y + 30 - 10);
		} else if (direction == 2) {
			shot.x = x;
			shot.y = (short) (y + 12);
		} else if (direction == 3) {
			shot.x = (short) (x + 30 - 10);
			shot.y = (short) (y + 12);
		}

		GameCanvas.instance.addTurret(shot);
	}
}
