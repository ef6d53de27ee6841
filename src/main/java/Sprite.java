/**
 * Common state of the moving objects on the map: tanks, bullets and the boss.
 */
public class Sprite {
	// position in pixels on the map
	short x, y;
	byte width, height;
	// Enemy: tank type; Projectile: bullet kind; Wanderer: boss level
	byte kind;
	// 0 up, 1 down, 2 left, 3 right
	byte direction;
	/**
	 * False while out of play; a fallen tank turns back on when it comes back, and a killed boss
	 * stays off.
	 */
	boolean active;
	long lastTime, elapsed, interval;
	// the map cell the sprite is on, and the next one it moves into
	byte cellX, cellY, cellColNext, cellRowNext;
}
