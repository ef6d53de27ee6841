/*
 * Moves a projectile across a tile map in 6-pixel steps, draws it turned to its heading, and
 * resolves what it touches. Each move() step updates the position and then calls landOnCell(),
 * which maps the pixel position to a 30-pixel cell of GameCanvas.instance.mapGrid. By tile value
 * it queues blasts, rewrites multi-part tiles through findCell(), transformCells() and
 * advanceCells(), or detonates an explosive tile that also reaches nearby enemies, the player and
 * the boss. The collideWith methods test the projectile's turned box against enemies, the boss and
 * other projectiles and deactivate it on contact. Nothing in move() removes the projectile;
 * update() hands it to GameCanvas.removeTurret once active is false.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Direction 0 moves up, 1 down, 2 left and 3 right (see move()). Width is the length along the
 * line of travel and height the thickness, so the clips in draw() and the collide methods swap the
 * two for directions 0 and 1. All shared state lives in GameCanvas statics and
 * GameCanvas.instance, which this class reads and writes directly.
 */
public final class Projectile extends Sprite {
    /**
     * Never assigned in this class. Only armed projectiles of kind 0 or 2 damage rock and block
     * tiles in landOnCell(), only armed projectiles not of kind 1 damage the boss, and two
     * projectiles cancel each other only when their flags differ.
     */
    boolean armed;
    
    Projectile() {}
    
    /**
     * Marks the projectile active and sizes it for its kind: kind 0 is 10 by 5, kind 1 is 8 by 5
     * and kind 2 is 23 by 5. Position and direction are not touched here, so callers set them
     * separately.
     */
    public final void setType(byte kind) {
        this.active = true;
        this.kind = kind;
        // Any other kind value matches no case and keeps whatever width and height the object held
        // before the call.
        switch(kind) {
            case 0:
            this.width = 10;
            this.height = 5;
            break;
            
            case 1:
            this.width = 8;
            this.height = 5;
            break;
            
            case 2:
            this.width = 23;
            this.height = 5;
            break;
        }
    }
    
    /**
     * Draws only when active and on screen. Each kind picks an image, and vertical directions use
     * a clip of height by width. The clip is set on g and not restored, so later drawing with the
     * same Graphics inherits it unless the caller resets it.
     */
    public final void draw(Graphics g) {
        // The screen rectangle is put in map coordinates by negating mapX and mapY, then tested
        // against the unturned width by height box. Example: with mapX = -60 the visible area
        // starts at map x 60.
        if(this.active && GameConfig.overlaps((short)(-GameCanvas.mapX), (short)(-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), this.x, this.y, (short)this.width, (short)this.height)) {
            if(this.kind == 0) {
                // Vertical headings use the second image of the pair and a clip height wide and
                // width tall, e.g. 5 by 10 for kind 0.
                if(this.direction == 0) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    g.drawImage(GameCanvas.bulletImages[1], GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 1) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    // Moving down, the image is drawn 5 pixels left of the clip, so the clip shows
                    // its columns from 5 onward.
                    g.drawImage(GameCanvas.bulletImages[1], GameCanvas.mapX + this.x - 5, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 2) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    // Moving left, the image is shifted left by the full length, 10 pixels, so the
                    // 10-wide clip shows image columns 10 to 19. Kind 1 below does the same with
                    // its length of 8.
                    g.drawImage(GameCanvas.bulletImages[0], GameCanvas.mapX + this.x - 10, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 3) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    g.drawImage(GameCanvas.bulletImages[0], GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                }
                return;
            }
            if(this.kind == 1) {
                if(this.direction == 0) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    g.drawImage(GameCanvas.bulletImages[3], GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 1) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    g.drawImage(GameCanvas.bulletImages[3], GameCanvas.mapX + this.x - 5, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 2) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    g.drawImage(GameCanvas.bulletImages[2], GameCanvas.mapX + this.x - 8, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 3) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    g.drawImage(GameCanvas.bulletImages[2], GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                }
                return;
            }
            if(this.kind == 2) {
                if(this.direction == 0) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    // The missile image is turned by drawRegion instead of having one image per
                    // direction. The codes 6, 5 and 3 are the MIDP Sprite transforms TRANS_ROT270,
                    // TRANS_ROT90 and TRANS_ROT180, used for up, down and left, while moving right
                    // draws it unturned.
                    g.drawRegion(GameCanvas.missileImage, 0, 0, GameCanvas.missileImage.getWidth(), GameCanvas.missileImage.getHeight(), 6, GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 1) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.height, this.width);
                    g.drawRegion(GameCanvas.missileImage, 0, 0, GameCanvas.missileImage.getWidth(), GameCanvas.missileImage.getHeight(), 5, GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 2) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    g.drawRegion(GameCanvas.missileImage, 0, 0, GameCanvas.missileImage.getWidth(), GameCanvas.missileImage.getHeight(), 3, GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                    return;
                }
                if(this.direction == 3) {
                    g.setClip(GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, this.width, this.height);
                    g.drawImage(GameCanvas.missileImage, GameCanvas.mapX + this.x, GameCanvas.mapY + this.y, 0);
                }
            }
        }
    }
    
    /**
     * Advances one 6-pixel step along direction, deactivates the projectile once it leaves the
     * band from -10 to 360 on either axis, then resolves the tile it is on. An inactive projectile
     * is left untouched, lastTime included.
     */
    public final void move() {
        if(this.active) {
            // Stamped before the position changes, so it is set even on a step that ends with the
            // projectile deactivated.
            this.lastTime = System.currentTimeMillis();
            if(this.direction == 0) {
                this.y -= 6;
            } else if(this.direction == 1) {
                this.y += 6;
            } else if(this.direction == 2) {
                this.x -= 6;
            } else if(this.direction == 3) {
                this.x += 6;
            }
            // Example: moving right from x = 356 gives 362, which is over 360, so active becomes
            // false and the landOnCell() call below then does nothing.
            if(this.x < -10 || this.x > 360 || this.y < -10 || this.y > 360) {
                this.active = false;
            }
            this.landOnCell();
        }
    }
    
    /**
     * Resolves the tile under the projectile. Tile groups are tested in order and the first match
     * returns at once; a value in no group lets the projectile fly on. Most groups deactivate it
     * and queue a blast through addBlast, and the last two flags passed differ from group to
     * group.
     */
    private void landOnCell() {
        if(this.active) {
            // Cells are 30 pixels square. Example: x = 95 gives cellX 3. Java division truncates
            // toward zero, so the positions from -10 to -1 that move() still allows map to cell 0.
            this.cellX = (byte)(this.x / 30);
            this.cellY = (byte)(this.y / 30);
            // A cell outside the grid skips every tile check. cellX is tested against
            // mapGrid.length and cellY against mapGrid[0].length, while the lookups below index
            // mapGrid[cellY][cellX].
            if(this.cellX >= 0 && this.cellX < (byte)GameCanvas.instance.mapGrid.length && this.cellY >= 0 && this.cellY < (byte)GameCanvas.instance.mapGrid[0].length) {
                // Tiles 2, 10 and 27 stop the projectile with a blast whose fifth argument is
                // false; the tile itself is not written here.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 2 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 10 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 27) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    return;
                }
                // Tiles 18, 19 and -3 pass -1 to addBlast for kind 2, but a tile-specific value
                // for every other kind: 18 passes -2, 19 passes -3 and -3 passes -4.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 18) {
                    this.active = false;
                    if(this.kind == 2) {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, true, true);
                    } else {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-2, true, true);
                    }
                    return;
                }
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 19) {
                    this.active = false;
                    if(this.kind == 2) {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, true, true);
                    } else {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-3, true, true);
                    }
                    return;
                }
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -3) {
                    this.active = false;
                    if(this.kind == 2) {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, true, true);
                    } else {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-4, true, true);
                    }
                    return;
                }
                // Tiles -2 and -4 pass -1 whatever the projectile's kind.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -2 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -4) {
                    this.active = false;
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, true, true);
                    return;
                }
                // Explosive tile: blasts the neighbouring cells and everything standing around it
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 22) {
                    // The centre blast passes true as its last argument, while each neighbour
                    // blast below passes false.
                    this.active = false;
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, true, true);
                    // Each of the eight neighbours is bounds-checked against 0 and 12 and blasted
                    // only if GameConfig.isWalkable accepts it; a neighbour holding 3, 20 or 21
                    // sets GameCanvas.remainingBlocks to -1. For the cell above, both tests share
                    // one condition, so its 3, 20, 21 check runs only when isWalkable accepts that
                    // cell, unlike the other seven.
                    if(this.cellY > 0 && GameConfig.isWalkable((byte)(this.cellY - 1), this.cellX)) {
                        GameCanvas.instance.addBlast((byte)0, this.cellX, (byte)(this.cellY - 1), (byte)-1, true, false);
                        if(GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX] == 3 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX] == 20 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    // The limit 12 is written into the code here and in findCell() rather than
                    // read from the size of mapGrid.
                    if(this.cellY + 1 < 12) {
                        if(GameConfig.isWalkable((byte)(this.cellY + 1), this.cellX)) {
                            GameCanvas.instance.addBlast((byte)0, this.cellX, (byte)(this.cellY + 1), (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX] == 3 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX] == 20 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX > 0) {
                        if(GameConfig.isWalkable(this.cellY, (byte)(this.cellX - 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX - 1), this.cellY, (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY][this.cellX - 1] == 3 || GameCanvas.instance.mapGrid[this.cellY][this.cellX - 1] == 20 || GameCanvas.instance.mapGrid[this.cellY][this.cellX - 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX + 1 < 12) {
                        if(GameConfig.isWalkable(this.cellY, (byte)(this.cellX + 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX + 1), this.cellY, (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY][this.cellX + 1] == 3 || GameCanvas.instance.mapGrid[this.cellY][this.cellX + 1] == 20 || GameCanvas.instance.mapGrid[this.cellY][this.cellX + 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX > 0 && this.cellY > 0) {
                        if(GameConfig.isWalkable((byte)(this.cellY - 1), (byte)(this.cellX - 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX - 1), (byte)(this.cellY - 1), (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX - 1] == 3 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX - 1] == 20 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX - 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX + 1 < 12 && this.cellY > 0) {
                        if(GameConfig.isWalkable((byte)(this.cellY - 1), (byte)(this.cellX + 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX + 1), (byte)(this.cellY - 1), (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX + 1] == 3 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX + 1] == 20 || GameCanvas.instance.mapGrid[this.cellY - 1][this.cellX + 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX > 0 && this.cellY + 1 < 12) {
                        if(GameConfig.isWalkable((byte)(this.cellY + 1), (byte)(this.cellX - 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX - 1), (byte)(this.cellY + 1), (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX - 1] == 3 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX - 1] == 20 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX - 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    if(this.cellX + 1 < 12 && this.cellY + 1 < 12) {
                        if(GameConfig.isWalkable((byte)(this.cellY + 1), (byte)(this.cellX + 1))) {
                            GameCanvas.instance.addBlast((byte)0, (byte)(this.cellX + 1), (byte)(this.cellY + 1), (byte)-1, true, false);
                        }
                        if(GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX + 1] == 3 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX + 1] == 20 || GameCanvas.instance.mapGrid[this.cellY + 1][this.cellX + 1] == 21) {
                            GameCanvas.remainingBlocks = -1;
                        }
                    }
                    // Builds the blast area in cells: it starts one cell up and left of the
                    // explosive tile and is 3 cells wide and tall, but along an axis where the
                    // tile sits at 0 it starts at the tile and spans 2. In pixels the area is
                    // inset 5 on every side. Example: tile (4, 6) gives fromX 3, fromY 5 and an 80
                    // by 80 square at (95, 155); tile (0, 6) gives x 5 with width 50.
                    byte fromX = this.cellX;
                    byte fromY = this.cellY;
                    int blastW = 2;
                    int blastH = 2;
                    if(this.cellX > 0) {
                        --fromX;
                        blastW = 3;
                    }
                    if(this.cellY > 0) {
                        --fromY;
                        blastH = 3;
                    }
                    // Every enemy whose 30 by 30 box meets the area gets a blast 8 pixels left and
                    // 5 above its position and is passed to removeEnemy. index steps back after
                    // each removal so that, if removeEnemy takes the enemy out of this vector, the
                    // one that slides into its slot is still tested.
                    for(byte index = 0; index < GameCanvas.instance.enemies.size(); ++index) {
                        Enemy enemy = (Enemy)GameCanvas.instance.enemies.elementAt(index);
                        if(GameConfig.overlaps((short)(fromX * 30 + 5), (short)(fromY * 30 + 5), (short)(blastW * 30 - 10), (short)(blastH * 30 - 10), enemy.x, enemy.y, (short)30, (short)30)) {
                            GameCanvas.instance.addBlastAt((byte)0, (short)(enemy.x - 8), (short)(enemy.y - 5), false);
                            GameCanvas.instance.removeEnemy(enemy);
                            --index;
                        }
                    }
                    Enemy player = GameCanvas.instance.player;
                    // The player is only deactivated here, not removed, and equipOwned[5] spares
                    // it entirely.
                    if(GameConfig.overlaps((short)(fromX * 30 + 5), (short)(fromY * 30 + 5), (short)(blastW * 30 - 10), (short)(blastH * 30 - 10), player.x, player.y, (short)30, (short)30) && !GameCanvas.equipOwned[5]) {
                        player.active = false;
                    }
                    // The boss is checked only on levels where level % 3 is 2, e.g. 2, 5 and 8. It
                    // loses 5 health, and nothing on this path changes its active flag.
                    if(GameCanvas.level % 3 == 2 && GameCanvas.instance.boss != null) {
                        Wanderer wanderer = GameCanvas.instance.boss;
                        if(GameConfig.overlaps((short)(fromX * 30 + 5), (short)(fromY * 30 + 5), (short)(blastW * 30 - 10), (short)(blastH * 30 - 10), wanderer.x, wanderer.y, (short)wanderer.width, (short)wanderer.height)) {
                            wanderer.health -= 5;
                        }
                    }
                    return;
                }
                // Tiles 0, 1 and 17 are the first stage of the three-part tile that hitRock()
                // works on, located through 0. Every projectile landing here is stopped with a
                // blast, but only an armed projectile of kind 0 or 2 goes on to damage the tile.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 0 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 1 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 17) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        // findCell() returns {row, column}. hitRock() receives the pair as
                        // (column, row), while transformCells() receives it back as (row, column).
                        byte[] rockCell = this.findCell((byte)0);
                        byte effect = GameCanvas.instance.hitRock(this.kind, rockCell[1], rockCell[0]);
                        this.transformCells(effect, rockCell[0], rockCell[1]);
                        return;
                    }
                    return;
                }
                // Tiles -14, -15 and -16 are the second stage of the same tile, located through
                // -14; transformCells() can move them on to -17, -18 and -19.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -14 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -15 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -16) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] rockCell = this.findCell((byte)-14);
                        byte effect = GameCanvas.instance.hitRock(this.kind, rockCell[1], rockCell[0]);
                        this.transformCells(effect, rockCell[0], rockCell[1]);
                        return;
                    }
                    return;
                }
                // Third stage, -17 to -19, located through -17; transformCells() can move them on
                // to -20, -21 and -22.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -17 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -18 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -19) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] rockCell = this.findCell((byte)-17);
                        byte effect = GameCanvas.instance.hitRock(this.kind, rockCell[1], rockCell[0]);
                        this.transformCells(effect, rockCell[0], rockCell[1]);
                        return;
                    }
                    return;
                }
                // Fourth stage, -20 to -22. An armed hit puts a type 1 blast on the located -20
                // cell before hitRock() runs, and any other projectile gets the ordinary blast on
                // its own cell.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -20 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -21 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -22) {
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] rockCell = this.findCell((byte)-20);
                        GameCanvas.instance.addBlast((byte)1, rockCell[1], rockCell[0], (byte)-1, false, true);
                        byte effect = GameCanvas.instance.hitRock(this.kind, rockCell[1], rockCell[0]);
                        // At this stage transformCells() changes tiles only when hitRock()
                        // returned less than 1, and then clears all three parts to -1.
                        this.transformCells(effect, rockCell[0], rockCell[1]);
                        return;
                    }
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    return;
                }
                // Tiles 3, 20 and 21 are the first stage of the three-part tile handled by
                // GameCanvas.hitBlock() and advanceCells(), located through the middle value 20.
                // The later stages are -5 to -7, -8 to -10 and -11 to -13.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 3 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 20 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == 21) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] blockCell = this.findCell((byte)20);
                        // hitBlock() is called on GameCanvas itself rather than on the instance,
                        // and again gets the pair as (column, row).
                        byte effect = GameCanvas.hitBlock(this.kind, blockCell[1], blockCell[0]);
                        this.advanceCells(effect, blockCell[0], blockCell[1]);
                        return;
                    }
                    return;
                }
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -5 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -6 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -7) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] blockCell = this.findCell((byte)-6);
                        byte effect = GameCanvas.hitBlock(this.kind, blockCell[1], blockCell[0]);
                        this.advanceCells(effect, blockCell[0], blockCell[1]);
                        return;
                    }
                    return;
                }
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -8 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -9 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -10) {
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] blockCell = this.findCell((byte)-9);
                        byte effect = GameCanvas.hitBlock(this.kind, blockCell[1], blockCell[0]);
                        this.advanceCells(effect, blockCell[0], blockCell[1]);
                        return;
                    }
                    return;
                }
                // Last block stage, -11 to -13. As in the last rock stage, an armed hit puts the
                // type 1 blast on the located -12 cell, but here it is queued after hitBlock()
                // runs instead of before.
                if(GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -11 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -12 || GameCanvas.instance.mapGrid[this.cellY][this.cellX] == -13) {
                    this.active = false;
                    if((this.kind == 0 || this.kind == 2) && this.armed) {
                        byte[] blockCell = this.findCell((byte)-12);
                        byte effect = GameCanvas.hitBlock(this.kind, blockCell[1], blockCell[0]);
                        GameCanvas.instance.addBlast((byte)1, blockCell[1], blockCell[0], (byte)-1, false, true);
                        this.advanceCells(effect, blockCell[0], blockCell[1]);
                        return;
                    }
                    GameCanvas.instance.addBlast((byte)0, this.cellX, this.cellY, (byte)-1, false, true);
                }
            }
        }
    }
    
    /**
     * Damages one enemy when the projectile's turned box meets the enemy's 30 by 30 box. The
     * method is synchronized on the projectile, so calls for the same projectile from different
     * threads run one at a time; the enemy itself is not locked.
     */
    public final synchronized void collideWithEnemy(Enemy enemy) {
        // Kinds 0 and 2 only affect enemies of kind 3 and above, and kind 1 only those of kind 2
        // and below. Every other pair is ignored, as is any projectile kind above 2.
        if(this.active && enemy.active && ((this.kind == 0 || this.kind == 2) && enemy.kind > 2 || this.kind == 1 && enemy.kind < 3)) {
            byte bulletWidth;
            byte bulletHeight;
            // Vertical headings swap width and height, e.g. a kind 2 projectile moving up is 5
            // wide and 23 tall.
            if(this.direction == 0 || this.direction == 1) {
                bulletWidth = this.height;
                bulletHeight = this.width;
            } else {
                bulletWidth = this.width;
                bulletHeight = this.height;
            }
            if(GameConfig.overlaps(this.x, this.y, (short)bulletWidth, (short)bulletHeight, enemy.x, enemy.y, (short)30, (short)30)) {
                this.active = false;
                // With equipOwned[5] set, enemies of kind 2 and below take no damage, although the
                // projectile is still spent and the blast below still appears.
                if(!GameCanvas.equipOwned[5] || enemy.kind > 2) {
                    // speed is spent as the enemy's hit count: each hit takes 1, and a kind 2
                    // projectile takes 3 in total. Example: an enemy at speed 2 survives a kind 0
                    // hit at 1, but a kind 2 hit leaves it at -1 and it is destroyed.
                    --enemy.speed;
                    if(this.kind == 2) {
                        enemy.speed -= 2;
                    }
                    if(enemy.speed < 1) {
                        enemy.active = false;
                        // A destroyed enemy of kind 3 or above gets a score effect with its own
                        // points and is passed to removeEnemy. One of kind 2 or below is only
                        // deactivated and shows a fixed 100, with false as the last argument.
                        if(enemy.kind > 2) {
                            GameCanvas.instance.addScoreEffect(enemy.points, enemy.x, enemy.y, true);
                            GameCanvas.instance.removeEnemy(enemy);
                        } else {
                            GameCanvas.instance.addScoreEffect((short)100, enemy.x, enemy.y, false);
                        }
                    } else if(enemy.kind < 3) {
                        GameCanvas.instance.addScoreEffect((short)50, enemy.x, enemy.y, false);
                    }
                }
                GameCanvas.instance.addBlastAt((byte)0, (short)(enemy.x - 8), (short)(enemy.y - 5), true);
            }
        }
    }
    
    /**
     * Damages the boss when an armed projectile not of kind 1 meets its width by height box. Each
     * hit takes 1 health, and a kind 2 hit takes 3. Example: health 3 drops to 0 after one kind 2
     * hit, so the boss is deactivated and its points are shown.
     */
    public final synchronized void collideWithBoss(Wanderer wanderer) {
        if(this.active && wanderer.active && this.kind != 1 && this.armed) {
            byte bulletWidth;
            byte bulletHeight;
            if(this.direction == 0 || this.direction == 1) {
                bulletWidth = this.height;
                bulletHeight = this.width;
            } else {
                bulletWidth = this.width;
                bulletHeight = this.height;
            }
            if(GameConfig.overlaps(this.x, this.y, (short)bulletWidth, (short)bulletHeight, wanderer.x, wanderer.y, (short)wanderer.width, (short)wanderer.height)) {
                this.active = false;
                --wanderer.health;
                if(this.kind == 2) {
                    wanderer.health -= 2;
                }
                if(wanderer.health < 1) {
                    wanderer.active = false;
                    GameCanvas.instance.addScoreEffect(wanderer.points, wanderer.x, wanderer.y, true);
                }
                // The impact effect is placed by spawnEffect(0) from the projectile's own position
                // and heading, not from the boss's.
                this.spawnEffect((byte)0);
            }
        }
    }
    
    /**
     * Cancels two projectiles whose turned boxes overlap, but only when one is armed and the other
     * is not, so projectiles with the same flag pass through each other. Only this projectile is
     * locked and only it spawns the effect. Testing a pair both ways therefore shows one effect:
     * the first call deactivates both, and the second finds them inactive.
     */
    public final synchronized void collideWithProjectile(Projectile projectile) {
        if(this.active && projectile.active && this.armed != projectile.armed) {
            byte thisWidth = this.width;
            byte thisHeight = this.height;
            byte bulletWidth = projectile.width;
            byte bulletHeight = projectile.height;
            // Each box is turned on its own, so for kind 0 a vertical and a horizontal projectile
            // are compared as 5 by 10 against 10 by 5.
            if(this.direction == 0 || this.direction == 1) {
                thisWidth = this.height;
                thisHeight = this.width;
            }
            if(projectile.direction == 0 || projectile.direction == 1) {
                bulletWidth = projectile.height;
                bulletHeight = projectile.width;
            }
            if(GameConfig.overlaps(this.x, this.y, (short)thisWidth, (short)thisHeight, projectile.x, projectile.y, (short)bulletWidth, (short)bulletHeight)) {
                this.active = false;
                projectile.active = false;
                this.spawnEffect((byte)2);
            }
        }
    }
    
    /**
     * Hands an inactive projectile to removeTurret and leaves an active one alone. A projectile
     * deactivated by move() or a collide method is handed over only when this runs after that
     * call.
     */
    public final void update() {
        if(!this.active) {
            GameCanvas.instance.removeTurret(this);
        }
    }
    
    /**
     * Queues a blast effect offset from the projectile according to its heading. Only effect kinds
     * 0 and 2 are handled; any other value does nothing.
     */
    private void spawnEffect(byte effectKind) {
        if(effectKind == 0) {
            // Kind 0 uses fixed offsets. Example: a projectile moving left at (100, 200) puts the
            // effect at (70, 185).
            switch(this.direction) {
                case 0:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 20), (short)(this.y - 25), true);
                break;
                
                case 1:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 20), (short)(this.y - 5), true);
                break;
                
                case 2:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 30), (short)(this.y - 15), true);
                break;
                
                case 3:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 10), (short)(this.y - 15), true);
                break;
            }
        } else if(effectKind == 2) {
            // Kind 2 adds the projectile's own size when moving down or left. Example: a
            // projectile 5 high moving down at (100, 200) puts the effect at (84, 190).
            switch(this.direction) {
                case 0:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 16), (short)(this.y - 15), true);
                break;
                
                case 1:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 16), (short)(this.y - 15 + this.height), true);
                break;
                
                case 2:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 16 + this.width), (short)(this.y - 12), true);
                break;
                
                case 3:
                GameCanvas.instance.addBlastAt(effectKind, (short)(this.x - 16), (short)(this.y - 12), true);
                break;
            }
        }
    }
    
    /**
     * Looks for value in the projectile's cell, then left, right, up, down, up-left, down-left,
     * up-right and down-right of it, and returns the first match as {row, column}. The search is
     * centred on the projectile, not on any tile passed by a caller.
     */
    private byte[] findCell(byte value) {
        byte[] cellCoords = new byte[2];
        // cellX and cellY are already inside the grid here, because every call comes from within
        // landOnCell()'s bounds check.
        if(GameCanvas.instance.mapGrid[this.cellY][cellX] == value) {
            cellCoords[0] = this.cellY;
            cellCoords[1] = cellX;
        } else {
            int found = 0;
            if(cellX > 0 && GameCanvas.instance.mapGrid[this.cellY][cellX - 1] == value) {
                cellCoords[0] = this.cellY;
                cellCoords[1] = (byte)(cellX - 1);
                found = 1;
            }
            if(cellX + 1 < 12 && found == 0 && GameCanvas.instance.mapGrid[this.cellY][cellX + 1] == value) {
                cellCoords[0] = this.cellY;
                cellCoords[1] = (byte)(cellX + 1);
                found = 1;
            }
            if(this.cellY > 0 && found == 0 && GameCanvas.instance.mapGrid[this.cellY - 1][cellX] == value) {
                cellCoords[0] = (byte)(this.cellY - 1);
                cellCoords[1] = cellX;
                found = 1;
            }
            if(this.cellY + 1 < 12 && found == 0 && GameCanvas.instance.mapGrid[this.cellY + 1][cellX] == value) {
                cellCoords[0] = (byte)(this.cellY + 1);
                cellCoords[1] = cellX;
                found = 1;
            }
            if(cellX > 0 && this.cellY > 0 && found == 0 && GameCanvas.instance.mapGrid[this.cellY - 1][cellX - 1] == value) {
                cellCoords[0] = (byte)(this.cellY - 1);
                cellCoords[1] = (byte)(cellX - 1);
                found = 1;
            }
            if(cellX > 0 && this.cellY + 1 < 12 && found == 0 && GameCanvas.instance.mapGrid[this.cellY + 1][cellX - 1] == value) {
                cellCoords[0] = (byte)(this.cellY + 1);
                cellCoords[1] = (byte)(cellX - 1);
                found = 1;
            }
            if(cellX + 1 < 12 && this.cellY > 0 && found == 0 && GameCanvas.instance.mapGrid[this.cellY - 1][cellX + 1] == value) {
                cellCoords[0] = (byte)(this.cellY - 1);
                cellCoords[1] = (byte)(cellX + 1);
                found = 1;
            }
            if(cellX + 1 < 12 && this.cellY + 1 < 12 && found == 0 && GameCanvas.instance.mapGrid[this.cellY + 1][cellX + 1] == value) {
                cellCoords[0] = (byte)(this.cellY + 1);
                cellCoords[1] = (byte)(cellX + 1);
            }
        }
        // When no cell matches, the array keeps its default {0, 0}.
        return cellCoords;
    }
    
    /**
     * Moves the rock tiles on by one stage, or clears them, from the value hitRock() returned. x
     * holds the row and y the column, since landOnCell() passes {row, column} and the grid is
     * indexed mapGrid[x][y]. The two other parts are found around the projectile's cell through
     * findCell().
     */
    private void transformCells(byte effect, byte x, byte y) {
        byte[] rockCoordsP1 = null;
        byte[] rockCoordsP2 = null;
        // A value below 1 clears the anchor and the -21 and -22 parts to -1, whatever stage the
        // anchor is at.
        if(effect < 1) {
            GameCanvas.instance.mapGrid[x][y] = -1;
            rockCoordsP1 = this.findCell((byte)-21);
            rockCoordsP2 = this.findCell((byte)-22);
            GameCanvas.instance.mapGrid[rockCoordsP1[0]][rockCoordsP1[1]] = -1;
            GameCanvas.instance.mapGrid[rockCoordsP2[0]][rockCoordsP2[1]] = -1;
            return;
        }
        // Checks run from the latest stage back, and each needs the anchor to be at that stage
        // already, so one hit advances at most one stage. The limits reduce to effect below 7 for
        // -17 to -20, below 11 for -14 to -17 and below 14 for 0 to -14. Example: effect 9 on a
        // -14 anchor gives 13, under 15, so it becomes -17; effect 12 gives 16 and nothing
        // changes.
        if(effect + 8 < 15 && GameCanvas.instance.mapGrid[x][y] == -17) {
            GameCanvas.instance.mapGrid[x][y] = -20;
            rockCoordsP1 = this.findCell((byte)-18);
            rockCoordsP2 = this.findCell((byte)-19);
            GameCanvas.instance.mapGrid[rockCoordsP1[0]][rockCoordsP1[1]] = -21;
            GameCanvas.instance.mapGrid[rockCoordsP2[0]][rockCoordsP2[1]] = -22;
            return;
        }
        if(effect + 4 < 15 && GameCanvas.instance.mapGrid[x][y] == -14) {
            GameCanvas.instance.mapGrid[x][y] = -17;
            rockCoordsP1 = this.findCell((byte)-15);
            rockCoordsP2 = this.findCell((byte)-16);
            GameCanvas.instance.mapGrid[rockCoordsP1[0]][rockCoordsP1[1]] = -18;
            GameCanvas.instance.mapGrid[rockCoordsP2[0]][rockCoordsP2[1]] = -19;
            return;
        }
        if(effect + 1 < 15 && GameCanvas.instance.mapGrid[x][y] == 0) {
            GameCanvas.instance.mapGrid[x][y] = -14;
            rockCoordsP1 = this.findCell((byte)1);
            rockCoordsP2 = this.findCell((byte)17);
            GameCanvas.instance.mapGrid[rockCoordsP1[0]][rockCoordsP1[1]] = -15;
            GameCanvas.instance.mapGrid[rockCoordsP2[0]][rockCoordsP2[1]] = -16;
        }
    }
    
    /**
     * Same scheme as transformCells() for the block tiles rated by hitBlock(), with x the row and
     * y the column. Stages go from 20 to -6 when effect is below 10, from -6 to -9 below 8 and
     * from -9 to -12 below 5. A value below 1 clears the anchor and the -11 and -13 parts to -1.
     */
    private void advanceCells(byte effect, byte x, byte y) {
        if(effect < 1) {
            byte[] iceCoordsP1 = this.findCell((byte)-11);
            byte[] iceCoordsP2 = this.findCell((byte)-13);
            GameCanvas.instance.mapGrid[x][y] = -1;
            GameCanvas.instance.mapGrid[iceCoordsP1[0]][iceCoordsP1[1]] = -1;
            GameCanvas.instance.mapGrid[iceCoordsP2[0]][iceCoordsP2[1]] = -1;
            return;
        }
        // Later stages are tested first and each branch returns, so one call advances one stage.
        // Example: effect 4 on a -9 anchor gives 9, under 10, so it becomes -12 with the parts -11
        // and -13.
        if(effect + 5 < 10 && GameCanvas.instance.mapGrid[x][y] == -9) {
            byte[] iceCoordsP1 = this.findCell((byte)-8);
            byte[] iceCoordsP2 = this.findCell((byte)-10);
            GameCanvas.instance.mapGrid[x][y] = -12;
            GameCanvas.instance.mapGrid[iceCoordsP1[0]][iceCoordsP1[1]] = -11;
            GameCanvas.instance.mapGrid[iceCoordsP2[0]][iceCoordsP2[1]] = -13;
            return;
        }
        if(effect + 2 < 10 && GameCanvas.instance.mapGrid[x][y] == -6) {
            byte[] iceCoordsP1 = this.findCell((byte)-5);
            byte[] iceCoordsP2 = this.findCell((byte)-7);
            GameCanvas.instance.mapGrid[x][y] = -9;
            GameCanvas.instance.mapGrid[iceCoordsP1[0]][iceCoordsP1[1]] = -8;
            GameCanvas.instance.mapGrid[iceCoordsP2[0]][iceCoordsP2[1]] = -10;
            return;
        }
        if(effect < 10 && GameCanvas.instance.mapGrid[x][y] == 20) {
            byte[] iceCoordsP1 = this.findCell((byte)3);
            byte[] iceCoordsP2 = this.findCell((byte)21);
            GameCanvas.instance.mapGrid[x][y] = -6;
            GameCanvas.instance.mapGrid[iceCoordsP1[0]][iceCoordsP1[1]] = -5;
            GameCanvas.instance.mapGrid[iceCoordsP2[0]][iceCoordsP2[1]] = -7;
        }
    }
}
