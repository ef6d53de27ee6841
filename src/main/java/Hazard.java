/*
 * Models one short lightning strike on the tile map. draw renders the current frame of
 * GameCanvas.lightImages in one of four orientations chosen by kind, and update advances that
 * frame every 50 ms while nudging the drawn offset. Once the frame passes 3, update calls
 * markTiles and strikeSprite. These test fixed start-position boxes against map cells, enemies,
 * the player and the boss, and update then clears active and GameCanvas.lightningActive.
 * startX/startY stay fixed for all hit tests, while offsetX/offsetY only shift the picture. Both
 * update and draw do nothing once active is false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Hazard {
	/**
	 * Orientation selector. 0 draws rotated 180 degrees and extends upward from startY, 1 draws
	 * unrotated downward, 2 is rotated 90 and extends left of startX, and 3 is rotated 270 and
	 * extends to the right. Any other value draws nothing.
	 */
	byte kind;
	/**
	 * Index into GameCanvas.lightImages. It starts at 0 and is raised by update. It reaches 4 only
	 * in the same step that clears active, so draw never indexes with it.
	 */
	byte frame;
	short startX;
	short startY;
	/**
	 * Drawn position. It begins equal to startX/startY and is jittered by a few pixels per frame
	 * in update, while hit tests keep using startX/startY.
	 */
	short offsetX;
	short offsetY;
	boolean active;
	/**
	 * Time of the last frame advance, set at construction and on each advance; elapsed holds the
	 * gap measured in update.
	 */
	long lastTime;
	long elapsed;


	Hazard(byte type, short x, short y) {
		kind = type;
		startX = x;
		startY = y;
		offsetX = x;
		offsetY = y;
		frame = 0;
		active = true;
		lastTime = System.currentTimeMillis();
	}
	
	public final void draw(Graphics display) {

		if (active) {
			if (kind == 0) {
				// Visibility is tested with the fixed start position against the camera rectangle
				// at (-mapX, -mapY) of screen size, so jitter in offsetX never changes whether the
				// bolt is drawn. Kind 0 is placed one image height above offsetY because the
				// 180-degree image hangs upward from its anchor, and the clip matches that
				// placement.
				if(GameConfig.overlaps(((short)-GameCanvas.mapX), ((short)-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), startX, startY, ((short)GameCanvas.lightImages[frame].getWidth()), ((short)GameCanvas.lightImages[frame].getHeight())))
				{
					display.setClip((GameCanvas.mapX + offsetX), (GameCanvas.mapY + offsetY) - GameCanvas.lightImages[frame].getHeight(),  GameCanvas.lightImages[frame].getWidth(), GameCanvas.lightImages[frame].getHeight());
					display.drawRegion(GameCanvas.lightImages[frame], 0, 0, GameCanvas.lightImages[frame].getWidth(), GameCanvas.lightImages[frame].getHeight(), Sprite.TRANS_ROT180, (GameCanvas.mapX + offsetX), (GameCanvas.mapY + offsetY) - GameCanvas.lightImages[frame].getHeight(), 0);
				}
			}
			else if (kind == 1) {
				if(GameConfig.overlaps(((short)-GameCanvas.mapX), ((short)-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), startX, startY, ((short)GameCanvas.lightImages[frame].getWidth()), ((short)GameCanvas.lightImages[frame].getHeight())))
				{
					display.setClip((GameCanvas.mapX + offsetX), (GameCanvas.mapY+offsetY),  GameCanvas.lightImages[frame].getWidth(), GameCanvas.lightImages[frame].getHeight());
					display.drawImage(GameCanvas.lightImages[frame], (GameCanvas.mapX + offsetX), (GameCanvas.mapY+offsetY), 0);
				}
			}
			else if (kind == 2) {
				// A 90-degree turn swaps the image's width and height on screen, so the overlap
				// box and the clip use height as width. The bolt is placed one image height left
				// of offsetX.
				if(GameConfig.overlaps(((short)-GameCanvas.mapX), ((short)-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), startX, startY, ((short)GameCanvas.lightImages[frame].getHeight()), ((short)GameCanvas.lightImages[frame].getWidth())))
				{
					display.setClip((GameCanvas.mapX + offsetX) - GameCanvas.lightImages[frame].getHeight(), (GameCanvas.mapY + offsetY),  GameCanvas.lightImages[frame].getHeight(), GameCanvas.lightImages[frame].getWidth());
					display.drawRegion(GameCanvas.lightImages[frame], 0, 0, GameCanvas.lightImages[frame].getWidth(), GameCanvas.lightImages[frame].getHeight(), Sprite.TRANS_ROT90, (GameCanvas.mapX + offsetX) - GameCanvas.lightImages[frame].getHeight(), (GameCanvas.mapY + offsetY), 0);
				}
			}
			else if (kind == 3) {
				// Uses the same swapped dimensions as kind 2, but is anchored at offsetX so the
				// bolt extends to the right.
				if(GameConfig.overlaps(((short)-GameCanvas.mapX), ((short)-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), startX, startY, ((short)GameCanvas.lightImages[frame].getHeight()), ((short)GameCanvas.lightImages[frame].getWidth())))
				{
					display.setClip((GameCanvas.mapX + offsetX) , (GameCanvas.mapY + offsetY),  GameCanvas.lightImages[frame].getHeight(), GameCanvas.lightImages[frame].getWidth());
					display.drawRegion(GameCanvas.lightImages[frame], 0, 0, GameCanvas.lightImages[frame].getWidth(), GameCanvas.lightImages[frame].getHeight(), Sprite.TRANS_ROT270, (GameCanvas.mapX + offsetX), (GameCanvas.mapY + offsetY), 0);
				}
			}
		}
	}


	public final void update() {
		if (active) {
			elapsed = System.currentTimeMillis() - lastTime;
			// Frames advance only after more than 50 ms, so the strike lasts at least about 200
			// ms. A stalled loop still advances just one frame per call.
			if (elapsed > 50) {

				lastTime = System.currentTimeMillis();
				frame = (byte) (frame + 1);

				// Per-kind jitter of the drawn position. For kind 0 starting at offsetX 100, frame
				// 1 gives 103, frame 2 gives 102, and frame 3 keeps 102.
				if (kind == 0) {
					if (frame == 1) {
						offsetX += 3;
					}
					else if (frame == 2) {
						offsetX -= 1;
					}
				}
				else if (kind == 1) {
					if (frame == 1) {
						offsetX += 1;
					}
					else if (frame == 3) {
						offsetX -= 1;
					}
				}
				else if (kind == 2) {
					if (frame == 1) {
						offsetY += 1;
					}
					else if (frame == 2) {
						offsetY -= 1;
					}
					else if (frame == 3) {
						offsetY += 2;
					}
				}
				else if (kind == 3) {
					if (frame == 1) {
						offsetY += 3;
					}
					else if (frame == 2) {
						offsetY -= 1;
					}
				}

				// Frame 4 ends the strike. Damage is applied once here using the start position,
				// and the hazard is switched off together with the global lightningActive flag.
				if (frame > 3) {
					markTiles();
					strikeSprite(GameCanvas.instance.player);
					active = false;
					GameCanvas.lightningActive = false;
				}
			}
		}
	}


	/**
	 * Converts the bolt's fixed footprint into 30-pixel map cells and passes each one to hitCell.
	 * Vertical kinds cover five rows of one column, plus a sixth row and a neighbouring column
	 * when the image spills over. Horizontal kinds do the same with rows and columns swapped.
	 * Width comes from lightImages[2] and length from lightImages[3].
	 */
	private void markTiles() {

		if (kind == 0 || kind == 1) {
			short lightningWidth = ((short) GameCanvas.lightImages[2].getWidth());
			short lightningHeight = ((short) GameCanvas.lightImages[3].getHeight());

			byte tileRow;
			byte tileColumn;


			if (kind == 0) {
				// Kind 0 extends upward, so its top row is taken from startY minus the bolt
				// length; kind 1 starts at startY itself.
				tileRow = (byte) ((startY - lightningHeight) / 30);
			}
			else {
				tileRow = (byte) ((startY) / 30);
			}

			tileColumn = (byte) ((startX) / 30);

			//Vertical block
			this.hitCell(tileRow, tileColumn);
			this.hitCell((byte) (tileRow + 1), tileColumn);
			this.hitCell((byte) (tileRow + 2), tileColumn);
			this.hitCell((byte) (tileRow + 3), tileColumn);
			this.hitCell((byte) (tileRow + 4), tileColumn);

			// A sixth row is hit when the bolt is longer than the five cells measured from its
			// position inside the first cell. Example: startY 100 gives 100 % 30 = 10 and 150 - 10
			// = 140, so a 160-pixel bolt also reaches tileRow + 5.
			if (30 * 5 - (startY % 30) < lightningHeight) {
				this.hitCell((byte) (tileRow + 5), tileColumn);
			}

			//Adjacent column
			if (30 - startX % 30 < lightningWidth) {
				this.hitCell(tileRow, (byte) (tileColumn + 1));
				this.hitCell((byte) (tileRow + 1), (byte) (tileColumn + 1));
				this.hitCell((byte) (tileRow + 2), (byte) (tileColumn + 1));
				this.hitCell((byte) (tileRow + 3), (byte) (tileColumn + 1));
				this.hitCell((byte) (tileRow + 4), (byte) (tileColumn + 1));
			}
		}
		else {
			short lightningHeight = ((short) GameCanvas.lightImages[3].getHeight());
			short lightningWidth = ((short) GameCanvas.lightImages[2].getWidth());

			byte tileRow;
			byte tileColumn;


			tileRow = (byte) ((startY) / 30);

			if (kind == 3) {
				tileColumn = (byte) ((startX) / 30);
			}
			else {
				// Kind 2 extends left of startX, so its first column comes from startX minus the
				// bolt length, matching draw; kind 3 starts at startX.
				tileColumn = (byte) ((startX - lightningHeight) / 30);
			}

			//Horizontal block
			this.hitCell(tileRow, tileColumn);
			this.hitCell(tileRow, (byte) (tileColumn + 1));
			this.hitCell(tileRow, (byte) (tileColumn + 2));
			this.hitCell(tileRow, (byte) (tileColumn + 3));
			this.hitCell(tileRow, (byte) (tileColumn + 4));

			// Uses the same spill-over tests as the vertical case, with the sixth cell taken along
			// the row and the adjacent row below.
			if (30 * 5 - (startX % 30) < lightningHeight) {
				this.hitCell(tileRow, (byte) (tileColumn + 5));
			}

			//Adjacent row
			if (30 - startY % 30 < lightningWidth) {
				this.hitCell((byte) (tileRow + 1), tileColumn);
				this.hitCell((byte) (tileRow + 1), (byte) (tileColumn + 1));
				this.hitCell((byte) (tileRow + 1), (byte) (tileColumn + 2));
				this.hitCell((byte) (tileRow + 1), (byte) (tileColumn + 3));
				this.hitCell((byte) (tileRow + 1), (byte) (tileColumn + 4));
			}
		}
	}


	/**
	 * Applies the strike to one cell, and coordinates outside the grid are ignored. Tile codes 18
	 * and 19 get a single blast. Code 22 also blasts every walkable neighbour among the eight
	 * around it and sets remainingBlocks to -1 if any neighbour holds code 3, 20 or 21. It then
	 * removes enemies and hurts the player and boss inside the surrounding area.
	 */
	private static void hitCell(byte row, byte column) {

		if (column < 0 || column >= (byte) GameCanvas.instance.mapGrid.length || row < 0 || row >= (byte) GameCanvas.instance.mapGrid[0].length) {
		}
		else {

			if (GameCanvas.instance.mapGrid[row][column] == 18 || GameCanvas.instance.mapGrid[row][column] == 19) {
				GameCanvas.instance.addBlast((byte) 0, column, row, (byte) -1, true, true);
			}
			else  if (GameCanvas.instance.mapGrid[row][column] == 22) {

				GameCanvas.instance.addBlast((byte) 0, column, row, (byte) -1, true, true);


				// Each neighbour is tried only when its row and column stay within 0 to 11.
				// Neighbour blasts pass false as the last addBlast argument, unlike the centre
				// cell.
				if (row > 0) {
					if (GameConfig.isWalkable((byte) (row - 1), column)) {
						GameCanvas.instance.addBlast((byte) 0, column, (byte) (row - 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row - 1][column] == 3 || GameCanvas.instance.mapGrid[row - 1][column] ==  20 || GameCanvas.instance.mapGrid[row - 1][column] == 21){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (row + 1 < 12) {
					if (GameConfig.isWalkable((byte) (row + 1), column)) {
						GameCanvas.instance.addBlast((byte) 0, column, (byte) (row + 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row + 1][column] == 3|| GameCanvas.instance.mapGrid[row + 1][column] ==  20 || GameCanvas.instance.mapGrid[row + 1][column] == 21  ){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column > 0) {
					if (GameConfig.isWalkable(row, (byte) (column - 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column - 1), row, (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row][column - 1] == 3 || GameCanvas.instance.mapGrid[row][column - 1] ==  20|| GameCanvas.instance.mapGrid[row][column - 1] == 21 ){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column + 1 < 12) {
					if (GameConfig.isWalkable(row, (byte) (column + 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column + 1), row, (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row][column + 1] == 3|| GameCanvas.instance.mapGrid[row][column + 1] ==  20 || GameCanvas.instance.mapGrid[row][column + 1] == 21){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column > 0 && row > 0) {
					if (GameConfig.isWalkable((byte) (row - 1), (byte) (column - 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column - 1), (byte) (row - 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row - 1][column - 1] == 3 || GameCanvas.instance.mapGrid[row - 1][column - 1] ==  20|| GameCanvas.instance.mapGrid[row - 1][column - 1] == 21){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column + 1 < 12 && row > 0) {
					if (GameConfig.isWalkable((byte) (row - 1), (byte) (column + 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column + 1), (byte) (row - 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row - 1][column + 1] == 3 || GameCanvas.instance.mapGrid[row - 1][column + 1] ==  20 || GameCanvas.instance.mapGrid[row - 1][column + 1] == 21 ){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column > 0 && row + 1 < 12) {
					if (GameConfig.isWalkable((byte) (row + 1), (byte) (column - 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column - 1), (byte) (row + 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row + 1][column - 1]== 3 || GameCanvas.instance.mapGrid[row + 1][column - 1] ==  20 || GameCanvas.instance.mapGrid[row + 1][column - 1] == 21 ){
						GameCanvas.remainingBlocks = -1;
					}
				}

				if (column + 1 < 12 && row + 1 < 12) {
					if (GameConfig.isWalkable((byte) (row + 1), (byte) (column + 1))) {
						GameCanvas.instance.addBlast((byte) 0, (byte) (column + 1), (byte) (row + 1), (byte) -1, true, false);
					}
					if(GameCanvas.instance.mapGrid[row + 1][column + 1] == 3 || GameCanvas.instance.mapGrid[row + 1][column + 1] ==  20 || GameCanvas.instance.mapGrid[row + 1][column + 1] == 21
                 	){
						GameCanvas.remainingBlocks = -1;
					}
				}

				byte fromCol = column;
				byte fromRow = row;
				// maxCol and maxRow count the cells in the hit area: the current and next cell,
				// plus the previous one when not at the edge. Example: column 4, row 0 gives
				// fromCol 3, maxCol 3, fromRow 0, maxRow 2. With a 5-pixel inset on each side, the
				// box is x 95, y 5, 80 by 50 pixels.
				int maxCol = 2;
				int maxRow = 2;

				// Include the previous column/row in the blast area unless at the edge
				if (column > 0) {
					fromCol--;
					maxCol = 3;
				}
				if (row > 0) {
					fromRow--;
					maxRow = 3;
				}

				// Removing an enemy shifts later elements down in the vector, so i is stepped back
				// to re-examine the same index.
				for (byte i = 0; i < GameCanvas.instance.enemies.size(); i++) {
					Enemy enemy = (Enemy) GameCanvas.instance.enemies.elementAt(i);
					if (GameConfig.overlaps((short) (fromCol * 30 + 5), (short) (fromRow * 30 + 5), (short) (30 * maxCol - 10), (short) (30 * maxRow - 10), enemy.x, enemy.y, (short) 30, (short) 30))

					{
						GameCanvas.instance.addBlastAt((byte) 0, (short) (enemy.x - 8), (short) (enemy.y - 5), false);
						GameCanvas.instance.removeEnemy(enemy);
						i--;
					}
				}

				Enemy player = GameCanvas.instance.player;
				// The player is deactivated only when inside the area and equipOwned[5] is not
				// set.
				if (GameConfig.overlaps((short) (fromCol * 30 + 5), (short) (fromRow * 30 + 5), (short) (30 * maxCol - 10), (short) (30 * maxRow - 10), player.x, player.y, (short) 30, (short) 30) && !GameCanvas.equipOwned[5]) {
					player.active = false;
				}
				// Boss damage applies only when level % 3 equals 2 and a boss exists. Each struck
				// cell of code 22 takes 5 health, so a bolt covering several such cells hits more
				// than once.
				if (GameCanvas.level % 3 == 2 && GameCanvas.instance.boss != null) {
					Wanderer boss = GameCanvas.instance.boss;
					if (GameConfig.overlaps((short) (fromCol * 30 + 5), (short) (fromRow * 30 + 5), (short) (30 * maxCol - 10), (short) (30 * maxRow - 10), boss.x, boss.y, boss.width, boss.height))
					{
						boss.health -= 5;
					}
				}
			}
		}
	}


	/**
	 * Deactivates the player when its box overlaps the bolt's full footprint, unless equipOwned[5]
	 * is set. The footprint mirrors draw: vertical kinds are lightImages[2] wide and
	 * lightImages[3] long, and horizontal kinds swap the two. Kind 0 is moved up by its length and
	 * kind 2 left by its length.
	 */
	private void strikeSprite(Enemy player) {
		short hitboxX = this.startX;
		short hitboxY = this.startY;
		short hitboxWidth;
		short hitboxHeight;

		if (this.kind != 0 && this.kind != 1) {
			hitboxWidth = (short) GameCanvas.lightImages[3].getHeight();
			hitboxHeight = (short) GameCanvas.lightImages[2].getWidth();
		}
		else {
			hitboxWidth = (short) GameCanvas.lightImages[2].getWidth();
			hitboxHeight = (short) GameCanvas.lightImages[3].getHeight();
		}

		if (this.kind == 0) {
			hitboxY = (short) (this.startY - hitboxHeight);
		}
		else if (this.kind == 2) {
			hitboxX = (short) (this.startX - hitboxWidth);
		}

		if (GameConfig.overlaps(hitboxX, hitboxY, hitboxWidth, hitboxHeight, player.x, player.y, player.width, player.height) && !GameCanvas.equipOwned[5]) {
			player.active = false;
		}
	}
}
