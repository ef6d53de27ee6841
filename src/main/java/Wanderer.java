/*
 * A large roaming enemy that moves in four directions over a map bounded at 360 pixels and built
 * from 30-pixel cells, firing at random. setLevel picks its size, health, points and weapon. Each
 * update moves it 4 pixels, then tests the map edge, the player and the nearby grid cells, any of
 * which sets the shared blocked flag. A blocked step is undone and a new heading chosen.
 * fireBullet launches projectiles or lightning through GameCanvas, and paint rotates one of two
 * boss images to the current heading.
 */
import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Sprite {
    byte health;
    short points;
    /**
     * Last Projectile fired; fireBullet makes a new one only when this is null or no longer
     * active.
     */
    Projectile bullet;
    byte bulletType;
    /**
     * colA, colB, rowA and rowB are the third and fourth grid column and row the footprint
     * reaches, meaningful only when checkGridCells sets the matching overlaps flag.
     */
    byte colA;
    byte rowA;
    byte colB;
    byte rowB;
    boolean overlapsColA;
    boolean overlapsRowA;
    boolean overlapsColB;
    boolean overlapsRowB;
    /**
     * Chooses boss image 0 or 1 in paint; update toggles it each step once health drops below 5.
     */
    boolean animFrame;
    /**
     * Set by the edge, player and grid checks during one step; each check does nothing once it is
     * true, and update clears it after undoing the step.
     */
    public boolean blocked;
    /**
     * Position before the current 4-pixel step, restored when that step ends blocked.
     */
    public short prevX;
    public short prevY;
    
    Wanderer() {
    }

    
    /**
     * Levels 0 to 3 set the footprint in pixels, health, score value and bullet type; any other
     * value keeps whatever stats the object had, while still reactivating it and restarting its
     * timer.
     */
    public final void setLevel(byte level) {
        this.active = true;
        this.blocked = false;
        this.animFrame = false;
        this.kind = level;
        switch (this.kind) {
            case 0: {
                this.width = 48;
                this.height = 44;
                this.health = 20;
                this.points = 1500;
                this.interval = 100;
                this.bulletType = 1;
                break;
            }
            case 1: {
                this.width = 51;
                this.height = 51;
                this.health = 25;
                this.points = 2000;
                this.interval = 100;
                this.bulletType = 1;
                break;
            }
            case 2: {
                this.width = 61;
                this.height = 66;
                this.health = 30;
                this.points = 2500;
                this.interval = 100;
                this.bulletType = 2;
                break;
            }
            case 3: {
                this.width = 60;
                this.height = 60;
                this.health = 35;
                this.points = 3000;
                this.interval = 100;
                this.bulletType = 3;
                break;
            }
        }
        
        // The timer starts now, so the first move comes more than 100 ms after setLevel.
        this.lastTime = System.currentTimeMillis();
    }
    
    /**
     * Direction 1 draws the image unrotated, 0 uses the Sprite TRANS_ROT180 transform (3), 2 uses
     * TRANS_ROT90 (5) and 3 uses TRANS_ROT270 (6). For 2 and 3 the on-screen box is height wide
     * and width tall, so the visibility test and the clip swap the two sizes; drawing is skipped
     * when that box is off screen.
     */
    public final void paint(Graphics g) {
        if (active) {
            if (direction == 0) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), x, y, (short) width, (short) height)) {
                    g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, width, height);
                    if (!animFrame) {
                        g.drawRegion(GameCanvas.image_bossImages[0], 0, 0, GameCanvas.image_bossImages[0].getWidth(), GameCanvas.image_bossImages[0].getHeight(), 3, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }else{
                        g.drawRegion(GameCanvas.image_bossImages[1], 0, 0, GameCanvas.image_bossImages[1].getWidth(), GameCanvas.image_bossImages[1].getHeight(), 3, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }
                }
                return;
            }
            if (direction == 1) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), x, y, (short) width, (short) height)) {
                    g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, width, height);
                    if (!animFrame) {
                        g.drawImage(GameCanvas.image_bossImages[0], GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }else{
                        g.drawImage(GameCanvas.image_bossImages[1], GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }
                }
                return;
            }
            if (direction == 2) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), x, y, (short) height, (short) width)) {
                    g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, height, width);
                    if (!animFrame) {
                        g.drawRegion(GameCanvas.image_bossImages[0], 0, 0, GameCanvas.image_bossImages[0].getWidth(), GameCanvas.image_bossImages[0].getHeight(), 5, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }else{
                        g.drawRegion(GameCanvas.image_bossImages[1], 0, 0, GameCanvas.image_bossImages[1].getWidth(), GameCanvas.image_bossImages[1].getHeight(), 5, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }
                }
                return;
            }
            if (direction != 3) {
                return;
            }
            if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), x, y, (short) height, (short) width)) {
                g.setClip(GameCanvas.mapX + x, GameCanvas.mapY + y, height, width);
                if (!animFrame) {
                        g.drawRegion(GameCanvas.image_bossImages[0], 0, 0, GameCanvas.image_bossImages[0].getWidth(), GameCanvas.image_bossImages[0].getHeight(), 6, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }else{
                        g.drawRegion(GameCanvas.image_bossImages[1], 0, 0, GameCanvas.image_bossImages[1].getWidth(), GameCanvas.image_bossImages[1].getHeight(), 6, GameCanvas.mapX + x, GameCanvas.mapY + y, 0);
                    }
            }
        }
    }
    
    public final void update() {
        // Once deactivated, every call marks the boss gone and the level passed, and restamps
        // passStartTime with the current time.
        if (!this.active) {
            GameCanvas.bossActive = false;
            GameCanvas.levelPassed = true;
            GameCanvas.passStartTime = System.currentTimeMillis();
            return;
        }
        
        this.elapsed = System.currentTimeMillis() - this.lastTime;
        // Moves at most once per 100 ms: direction 0 goes up, 1 down, 2 left and 3 right.
        if (this.elapsed > 100) {
            this.lastTime = System.currentTimeMillis();
            this.prevX = this.x;
            this.prevY = this.y;
            if (this.direction == 0) {
                this.y -= 4;
            } else if (this.direction == 1) {
                this.y += 4;
            } else if (this.direction == 2) {
                this.x -= 4;
            } else if (this.direction == 3) {
                this.x += 4;
            }
            
            // The extent along x is width for directions 0 and 1 and height for 2 and 3, matching
            // paint's rotated box; level 2 heading right with a step that takes x to 296 has
            // extent 66, and 296+66=362 exceeds 360, so the step is blocked.
            if (this.x < 0 || this.x + (this.direction < 2 ? this.width : this.height) > 360 || this.y < 0 || this.y + (this.direction < 2 ? this.height : this.width) > 360) {
                this.blocked = true;
            }
            
            // The player test runs before the grid test, and both return early once blocked is
            // set, so only the first cause found counts.
            this.checkObstacle(GameCanvas.instance.player);
            this.checkGridCells();
            // Restoring prevX and prevY returns the sprite to its last free position; the loop
            // keeps drawing random directions until one differs from the old heading, so the loop
            // only exits facing a new way.
            if (this.blocked) {
                this.x = this.prevX;
                this.y = this.prevY;
                this.blocked = false;
                if (this.kind > 4 && GameCanvas.instance.randomRange((byte) 0, (byte) 100) > 90) {
                    this.fireBullet();
                }
                else {
                    final byte oldDir = this.direction;
                    while (this.direction == oldDir) {
                        this.direction = GameCanvas.instance.randomRange((byte) 0, (byte) 4);
                    }
                }
            }
            else if (GameCanvas.instance.randomRange((byte) 0, Byte.MIN_VALUE) > 120) {
                final byte oldDir2 = this.direction;
                while (this.direction == oldDir2) {
                    this.direction = GameCanvas.instance.randomRange((byte) 0, (byte) 4);
                }
            }
            
            // A firing roll happens on every step, blocked or not; for kinds 0 to 2, fireBullet
            // itself limits how many projectiles are in flight.
            if (GameCanvas.instance.randomRange((byte) 0, Byte.MIN_VALUE) > 50) {
                this.fireBullet();
            }
            
            // Below 5 health the image alternates on every step.
            if (this.health < 5) {
                this.animFrame = !this.animFrame;
                return;
            }
        }
    }
    
    /**
     * Finds each 30-pixel cell the footprint touches and tests it with checkGridCell. The 2 by 2
     * block starting at cell (x/30, y/30) is always checked. A third column is added when the
     * extent exceeds the 60 - x%30 pixels the first two columns cover from x, and a fourth when it
     * exceeds 90 - x%30; rows work the same way. For example, level 2 facing up at x=45 has extent
     * 61 and x%30=15; since 45 < 61 column 3 is added, but 75 < 61 fails, so columns 1 to 3 are
     * checked.
     */
    private void checkGridCells() {
        if (!this.blocked) {
            // The flags are cleared first so only this step's extents decide which extra cells get
            // tested.
            this.overlapsColA = false;
            this.overlapsRowA = false;
            this.overlapsColB = false;
            this.overlapsRowB = false;
            this.colA = 0;
            this.colB = 0;
            this.rowA = 0;
            this.rowB = 0;
            this.cellColNext = 0;
            this.cellX = 0;
            this.cellRowNext = 0;
            this.cellY = 0;
        
            // Directions 2 and 3 swap the extents: height spans columns and width spans rows, as
            // in paint.
            if (this.direction != 0 && this.direction != 1) {
                this.cellX = (byte)(this.x / 30);
                this.cellColNext = (byte)(this.cellX + 1);
                if (60 - this.x % 30 < this.height) {
                    this.colA = (byte)(this.cellX + 2);
                    this.overlapsColA = true;
                }
                if (90 - this.x % 30 < this.height) {
                    this.colB = (byte)(this.cellX + 3);
                    this.overlapsColB = true;
                }
                
                this.cellY = (byte)(this.y / 30);
                this.cellRowNext = (byte)(this.cellY + 1);
                if (60 - this.y % 30 < this.width) {
                    this.rowA = (byte)(this.cellY + 2);
                    this.overlapsRowA = true;
                }
                if (90 - this.y % 30 < this.width) {
                    this.rowB = (byte)(this.cellY + 3);
                    this.overlapsRowB = true;
                }
            }
            else {
                this.cellX = (byte)(this.x / 30);
                this.cellColNext = (byte)(this.cellX + 1);
                if (60 - this.x % 30 < this.width) {
                    this.colA = (byte)(this.cellX + 2);
                    this.overlapsColA = true;
                }
                if (90 - this.x % 30 < this.width) {
                    this.colB = (byte)(this.cellX + 3);
                    this.overlapsColB = true;
                }
                
                this.cellY = (byte)(this.y / 30);
                this.cellRowNext = (byte)(this.cellY + 1);
                if (60 - this.y % 30 < this.height) {
                    this.rowA = (byte)(this.cellY + 2);
                    this.overlapsRowA = true;
                }
                if (90 - this.y % 30 < this.height) {
                    this.rowB = (byte)(this.cellY + 3);
                    this.overlapsRowB = true;
                }
            }
            
            this.checkGridCell(this.cellX, this.cellY);
            this.checkGridCell(this.cellX, this.cellRowNext);
            this.checkGridCell(this.cellColNext, this.cellY);
            this.checkGridCell(this.cellColNext, this.cellRowNext);
            if (this.overlapsColA) {
                this.checkGridCell(this.colA, this.cellY);
                this.checkGridCell(this.colA, this.cellRowNext);
            }
            if (this.overlapsColB) {
                this.checkGridCell(this.colB, this.cellY);
                this.checkGridCell(this.colB, this.cellRowNext);
            }
            if (this.overlapsRowA) {
                this.checkGridCell(this.cellX, this.rowA);
                this.checkGridCell(this.cellColNext, this.rowA);
            }
            if (this.overlapsRowB) {
                this.checkGridCell(this.cellX, this.rowB);
                this.checkGridCell(this.cellColNext, this.rowB);
            }
            
            // Corner cells beyond the base block are tested only when both their column and their
            // row were reached.
            if (this.overlapsColA && this.overlapsRowA) {
                this.checkGridCell(this.colA, this.rowA);
            }
            if (this.overlapsColA && this.overlapsRowB) {
                this.checkGridCell(this.colA, this.rowB);
            }
            if (this.overlapsColB && this.overlapsRowA) {
                this.checkGridCell(this.colB, this.rowA);
            }
            if (this.overlapsColB && this.overlapsRowB) {
                this.checkGridCell(this.colB, this.rowB);
            }
        }
    }
    
    /**
     * Skips negative or out-of-range indices, reading the grid as mapGrid[row][col]. For a
     * blocking kind it compares the wanderer box, placed at (x-2, y-2) and 4 pixels smaller than
     * the extent on each axis, against a 26 by 26 box at (col*30-2, row*30-2).
     */
    private void checkGridCell(final byte col, final byte row) {
        if (!this.blocked && col >= 0 && col < (byte)GameCanvas.instance.mapGrid.length && row >= 0 && row < (byte)GameCanvas.instance.mapGrid[0].length) {
            // Only these tile kinds stop the wanderer
            if (GameCanvas.instance.mapGrid[row][col] == 0 || GameCanvas.instance.mapGrid[row][col] == 1 || GameCanvas.instance.mapGrid[row][col] == 2 || GameCanvas.instance.mapGrid[row][col] == 3 || GameCanvas.instance.mapGrid[row][col] == 7 || GameCanvas.instance.mapGrid[row][col] == 17 || GameCanvas.instance.mapGrid[row][col] == 18 || GameCanvas.instance.mapGrid[row][col] == 10 || GameCanvas.instance.mapGrid[row][col] == 27 || GameCanvas.instance.mapGrid[row][col] == 19 || GameCanvas.instance.mapGrid[row][col] == 20 || GameCanvas.instance.mapGrid[row][col] == 21 || GameCanvas.instance.mapGrid[row][col] == 22 || GameCanvas.instance.mapGrid[row][col] == 23 || GameCanvas.instance.mapGrid[row][col] == 24 || GameCanvas.instance.mapGrid[row][col] == 25 || GameCanvas.instance.mapGrid[row][col] == 26 || GameCanvas.instance.mapGrid[row][col] == 32 || GameCanvas.instance.mapGrid[row][col] == 33 || GameCanvas.instance.mapGrid[row][col] < -1) {
                byte checkH;
                byte checkW;
            
                // checkH is passed as the box width and checkW as its height: the x extent is
                // width for up and down and height for left and right, the same rule as in update.
                if (this.direction == 0 || this.direction == 1) {
                    checkH = this.width;
                    checkW = this.height;
                }
                else {
                    checkH = this.height;
                    checkW = this.width;
                }
                
                if (GameConfig.overlaps((short)(this.x - 2), (short)(this.y - 2), (short)(checkH - 4), (short)(checkW - 4), (short)(col * 30 - 2), (short)(row * 30 - 2), (short) 26, (short) 26)) {
                    this.blocked = true;
                }
            }
        }
    }
    
    /**
     * Treats the obstacle, here the player, as a 26 by 26 box at (o.x-2, o.y-2) and tests it
     * against the same wanderer box used for grid cells; an inactive obstacle never blocks.
     */
    private void checkObstacle(final Enemy o) {
        if (!this.blocked && o.active) {
            byte checkH;
            byte checkW;
            
            if (this.direction == 0 || this.direction == 1) {
                checkH = this.width;
                checkW = this.height;
            }
            else {
                checkH = this.height;
                checkW = this.width;
            }
            
            if (GameConfig.overlaps((short)(this.x - 2), (short)(this.y - 2), (short)(checkH - 4), (short)(checkW - 4), (short)(o.x - 2), (short)(o.y - 2), (short) 26, (short) 26)) {
                this.blocked = true;
            }
        }
    }
    
    /**
     * Kinds 0 to 2 fire Projectile objects of this level's bulletType along the current direction,
     * only when the tracked bullet is gone or inactive; any other kind spawns lightning through
     * GameCanvas on every call. Muzzle offsets from the top-left corner depend on both kind and
     * direction.
     */
    private void fireBullet() {
        if (this.kind < 3) {
            if (this.bullet == null || !this.bullet.active) {
                (this.bullet = new Projectile()).armed = false;
                this.bullet.setType(this.bulletType);
                this.bullet.direction = this.direction;
                if (this.kind == 0) {
                    if (this.direction == 0) {
                        this.bullet.x = (short)(this.x + 32);
                        this.bullet.y = (short)(this.y + 6);
                    }
                    else if (this.direction == 1) {
                        this.bullet.x = (short)(this.x + 12);
                        this.bullet.y = (short)(this.y + 30);
                    }
                    else if (this.direction == 2) {
                        this.bullet.x = (short)(this.x + 6);
                        this.bullet.y = (short)(this.y + 12);
                    }
                    else if (this.direction == 3) {
                        this.bullet.x = (short)(this.x + 30);
                        this.bullet.y = (short)(this.y + 32);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                }
                else if (this.kind == 1) {
                    // Level 1 fires a pair 12 pixels apart across the heading; only the first is
                    // kept in bullet, so the pair counts as one shot for the reload check.
                    final Projectile bullet2 = new Projectile();
                    bullet2.armed = false;
                    bullet2.setType(this.bulletType);
                    bullet2.direction = this.direction;
                    if (this.direction == 0) {
                        this.bullet.x = (short)(this.x + 17);
                        this.bullet.y = (short)(this.y - 4);
                        bullet2.x = (short)(this.x + 29);
                        bullet2.y = (short)(this.y - 4);
                    }
                    else if (this.direction == 1) {
                        this.bullet.x = (short)(this.x + 17);
                        this.bullet.y = (short)(this.y + 46);
                        bullet2.x = (short)(this.x + 29);
                        bullet2.y = (short)(this.y + 46);
                    }
                    else if (this.direction == 2) {
                        this.bullet.x = (short)(this.x - 4);
                        this.bullet.y = (short)(this.y + 17);
                        bullet2.x = (short)(this.x - 4);
                        bullet2.y = (short)(this.y + 29);
                    }
                    else if (this.direction == 3) {
                        this.bullet.x = (short)(this.x + 46);
                        this.bullet.y = (short)(this.y + 17);
                        bullet2.x = (short)(this.x + 46);
                        bullet2.y = (short)(this.y + 29);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                    GameCanvas.instance.addTurret(bullet2);
                }
                else if (this.kind == 2) {
                    if (this.direction == 0) {
                        this.bullet.x = (short)(this.x + 27);
                        this.bullet.y = (short)(this.y - 12);
                    }
                    else if (this.direction == 1) {
                        this.bullet.x = (short)(this.x + 27);
                        this.bullet.y = (short)(this.y + 54);
                    }
                    else if (this.direction == 2) {
                        this.bullet.x = (short)(this.x - 12);
                        this.bullet.y = (short)(this.y + 28);
                    }
                    else if (this.direction == 3) {
                        this.bullet.x = (short)(this.x + 54);
                        this.bullet.y = (short)(this.y + 28);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                }
            }
        }
        else {
            // The start point depends on direction; for a direction outside 0 to 3 it stays at (0,
            // 0).
            short x = 0;
            short y = 0;
            if (this.direction == 0) {
                x = (short)(this.x + 21);
                y = (short)(this.y + 9);
            }
            else if (this.direction == 1) {
                x = (short)(this.x + 22);
                y = (short)(this.y + 50);
            }
            else if (this.direction == 2) {
                x = (short)(this.x + 9);
                y = (short)(this.y + 22);
            }
            else if (this.direction == 3) {
                x = (short)(this.x + 50);
                y = (short)(this.y + 21);
            }
            GameCanvas.instance.spawnLightning(this.direction, x, y);
        }
    }
}
