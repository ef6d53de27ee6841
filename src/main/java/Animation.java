import javax.microedition.lcdui.Graphics;

public final class Animation {
	boolean active;
	boolean loop;
	long elapsed, lastTime;
	byte direction;
	byte kind, tileX, tileY, frame, frameCount, steps;
	short x, y;

	/**
	 * Constructs an animation based on the given parameters.
	 * 
	 * @param t
	 *            The animation kind.
	 * @param tX
	 *            The current X position in mapGrid.
	 * @param tY
	 *            The current Y position in mapGrid.
	 * @param d
	 *            The tile value written back into mapGrid while looping.
	 * @param l
	 *            true if the animation loops, false otherwise.
	 */
	Animation(byte t, byte tX, byte tY, byte d, boolean l) {
		kind = t;
		tileX = tX;
		tileY = tY;
		direction = d;
		loop = l;

		// Tiles are 30 px, so tile 3 starts at pixel 90.
		x = (short) (tX * 30);
		y = (short) (tY * 30);

		active = true;
		frame = 0;
		steps = 0;

		// Only kinds 0, 1 and 2 get a frame count, and update takes the frame modulo it.
		if (kind == 0) {
			frameCount = 2;
		} else if (kind == 1) {
			frameCount = 3;
		} else if (kind == 2) {
			frameCount = 1;
		}

		lastTime = System.currentTimeMillis();
	}

	/**
	 * Constructs an animation based on the given parameters.
	 * 
	 * @param t
	 *            The animation kind.
	 * @param X
	 *            The current X position in pixels.
	 * @param Y
	 *            The current Y position in pixels.
	 */
	Animation(byte t, short X, short Y) {
		kind = t;
		x = X;
		y = Y;
		loop = false;

		active = true;
		frame = 0;
		steps = 0;

		if (kind == 0) {
			frameCount = 2;
		} else if (kind == 1) {
			frameCount = 3;
		} else if (kind == 2) {
			frameCount = 1;
		}

		lastTime = System.currentTimeMillis();
	}

	/**
	 * Draws the effect onscreen, but only if it is within the viewport region.
	 * 
	 * @param g
	 *            The graphics context to draw on.
	 */
	public final void draw(final Graphics g) {
		if (!active) {
			return;
		}
		// Only draw if it overlaps with the current viewport region.
		if (GameConfig.overlaps((short) (-GameCanvas.mapX), (short) (-GameCanvas.mapY), GameCanvas.getScreenWidth(),
				GameCanvas.getScreenHeight(), x, y, (short) 43, (short) 31)) {

			g.setClip(GameCanvas.mapX + x - 8, GameCanvas.mapY + y - 5, 43, 31);
			// The strip holds frames 43 px apart, so shifting it left by frame * 43 under the 43
			// px clip shows one frame; frame 2 shifts it 86 px.
			g.drawImage(GameCanvas.image_blast, GameCanvas.mapX + x - frame * 43 - 8, GameCanvas.mapY + y - 5, 0);
		}
	}

	/**
	 * Updates the animation timer and frame.
	 */
	public final void update() {
		if (!active) {
			// Removal happens on the first update after deactivation; draw already skips it by
			// then.
			GameCanvas.instance.removeBlast(this);
			return;
		}

		elapsed = System.currentTimeMillis() - lastTime;

		if (elapsed > 100L) {
			lastTime = System.currentTimeMillis();

			steps++;

			frame = (byte) (++frame % frameCount);

			// Remap the grid for looping blasts
			if (loop) {
				GameCanvas.instance.mapGrid[tileY][tileX] = direction;
			}

			// After frameCount steps the animation ends, so kind 1 stops after its third step,
			// even when loop is set.
			if (steps + 1 > frameCount) {
				active = false;
			}
		}
	}
}
