import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Sprite {
    byte threshold;
    short timeLimit;
    Projectile bullet;
    byte bulletType;
    byte colA;
    byte rowA;
    byte colB;
    byte rowB;
    boolean overlapsColA;
    boolean overlapsRowA;
    boolean overlapsColB;
    boolean overlapsRowB;
    boolean animFrame;
    public boolean blocked;
    public short prevX;
    public short prevY;
    
    Wanderer() {
    }

    
    public final void setLevel(byte level) {
        this.active = true;
        this.blocked = false;
        this.animFrame = false;
        this.level = level;
        switch (this.level) {
            case 0: {
                this.width = 48;
                this.height = 44;
                this.threshold = 20;
                this.timeLimit = 1500;
                this.frameDelay = 100;
                this.bulletType = 1;
                break;
            }
            case 1: {
                this.width = 51;
                this.height = 51;
                this.threshold = 25;
                this.timeLimit = 2000;
                this.frameDelay = 100;
                this.bulletType = 1;
                break;
            }
            case 2: {
                this.width = 61;
                this.height = 66;
                this.threshold = 30;
                this.timeLimit = 2500;
                this.frameDelay = 100;
                this.bulletType = 2;
                break;
            }
            case 3: {
                this.width = 60;
                this.height = 60;
                this.threshold = 35;
                this.timeLimit = 3000;
                this.frameDelay = 100;
                this.bulletType = 3;
                break;
            }
        }
        
        this.lastTime = System.currentTimeMillis();
    }
    
    public final void paint(Graphics g) {
        if (active) {
            if (direction == 0) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), posX, posY, (short) width, (short) height)) {
                    g.setClip(GameCanvas.mapX + posX, GameCanvas.mapY + posY, width, height);
                    if (!animFrame) {
                        g.drawRegion(GameCanvas.bossImages[0], 0, 0, GameCanvas.bossImages[0].getWidth(), GameCanvas.bossImages[0].getHeight(), 3, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }else{
                        g.drawRegion(GameCanvas.bossImages[1], 0, 0, GameCanvas.bossImages[1].getWidth(), GameCanvas.bossImages[1].getHeight(), 3, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }
                }
                return;
            }
            if (direction == 1) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), posX, posY, (short) width, (short) height)) {
                    g.setClip(GameCanvas.mapX + posX, GameCanvas.mapY + posY, width, height);
                    if (!animFrame) {
                        g.drawImage(GameCanvas.bossImages[0], GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }else{
                        g.drawImage(GameCanvas.bossImages[1], GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }
                }
                return;
            }
            if (direction == 2) {
                if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), posX, posY, (short) height, (short) width)) {
                    g.setClip(GameCanvas.mapX + posX, GameCanvas.mapY + posY, height, width);
                    if (!animFrame) {
                        g.drawRegion(GameCanvas.bossImages[0], 0, 0, GameCanvas.bossImages[0].getWidth(), GameCanvas.bossImages[0].getHeight(), 5, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }else{
                        g.drawRegion(GameCanvas.bossImages[1], 0, 0, GameCanvas.bossImages[1].getWidth(), GameCanvas.bossImages[1].getHeight(), 5, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }
                }
                return;
            }
            if (direction != 3) {
                return;
            }
            if (GameConfig.overlaps((short) -GameCanvas.mapX, (short) -GameCanvas.mapY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), posX, posY, (short) height, (short) width)) {
                g.setClip(GameCanvas.mapX + posX, GameCanvas.mapY + posY, height, width);
                if (!animFrame) {
                        g.drawRegion(GameCanvas.bossImages[0], 0, 0, GameCanvas.bossImages[0].getWidth(), GameCanvas.bossImages[0].getHeight(), 6, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }else{
                        g.drawRegion(GameCanvas.bossImages[1], 0, 0, GameCanvas.bossImages[1].getWidth(), GameCanvas.bossImages[1].getHeight(), 6, GameCanvas.mapX + posX, GameCanvas.mapY + posY, 0);
                    }
            }
        }
    }
    
    public final void update() {
        if (!this.active) {
            GameCanvas.helperActive = false;
            GameCanvas.levelPassed = true;
            GameCanvas.passStart = System.currentTimeMillis();
            return;
        }
        
        this.elapsed = System.currentTimeMillis() - this.lastTime;
        if (this.elapsed > 100) {
            this.lastTime = System.currentTimeMillis();
            this.prevX = this.posX;
            this.prevY = this.posY;
            if (this.direction == 0) {
                final Wanderer wanderer = this;
                wanderer.posY -= 4;
            } else if (this.direction == 1) {
                final Wanderer wanderer2 = this;
                wanderer2.posY += 4;
            } else if (this.direction == 2) {
                final Wanderer wanderer3 = this;
                wanderer3.posX -= 4;
            } else if (this.direction == 3) {
                final Wanderer wanderer4 = this;
                wanderer4.posX += 4;
            }
            
            if (this.posX < 0 || this.posX + this.height > 360 || this.posY < 0 || this.posY + this.height > 360) {
                this.blocked = true;
            }
            
            this.checkObstacle(GameCanvas.instance.player);
            this.checkGridCells();
            if (this.blocked) {
                this.posX = this.prevX;
                this.posY = this.prevY;
                this.blocked = false;
                if (this.level > 4 && GameCanvas.instance.randomRange((byte) 0, (byte) 100) > 90) {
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
            
            if (GameCanvas.instance.randomRange((byte) 0, Byte.MIN_VALUE) > 50) {
                this.fireBullet();
            }
            
            if (this.threshold < 5) {
                this.animFrame = !this.animFrame;
                return;
            }
        }
    }
    
    private void checkGridCells() {
        if (!this.blocked) {
            this.overlapsColA = false;
            this.overlapsRowA = false;
            this.overlapsColB = false;
            this.overlapsRowB = false;
            this.colA = 0;
            this.colB = 0;
            this.rowA = 0;
            this.rowB = 0;
            this.cellColNext = 0;
            this.cellCol = 0;
            this.cellRowNext = 0;
            this.cellRow = 0;
        
            if (this.direction != 0 && this.direction != 1) {
                this.cellCol = (byte)(this.posX / 30);
                this.cellColNext = (byte)(this.cellCol + 1);
                if (60 - this.posX % 30 < this.height) {
                    this.colA = (byte)(this.cellCol + 2);
                    this.overlapsColA = true;
                }
                if (90 - this.posX % 30 < this.height) {
                    this.colB = (byte)(this.cellCol + 3);
                    this.overlapsColB = true;
                }
                
                this.cellRow = (byte)(this.posY / 30);
                this.cellRowNext = (byte)(this.cellRow + 1);
                if (60 - this.posY % 30 < this.width) {
                    this.rowA = (byte)(this.cellRow + 2);
                    this.overlapsRowA = true;
                }
                if (90 - this.posY % 30 < this.width) {
                    this.rowB = (byte)(this.cellRow + 3);
                    this.overlapsRowB = true;
                }
            }
            else {
                this.cellCol = (byte)(this.posX / 30);
                this.cellColNext = (byte)(this.cellCol + 1);
                if (60 - this.posX % 30 < this.width) {
                    this.colA = (byte)(this.cellCol + 2);
                    this.overlapsColA = true;
                }
                if (90 - this.posX % 30 < this.width) {
                    this.colB = (byte)(this.cellCol + 3);
                    this.overlapsColB = true;
                }
                
                this.cellRow = (byte)(this.posY / 30);
                this.cellRowNext = (byte)(this.cellRow + 1);
                if (60 - this.posY % 30 < this.height) {
                    this.rowA = (byte)(this.cellRow + 2);
                    this.overlapsRowA = true;
                }
                if (90 - this.posY % 30 < this.height) {
                    this.rowB = (byte)(this.cellRow + 3);
                    this.overlapsRowB = true;
                }
            }
            
            this.checkGridCell(this.cellCol, this.cellRow);
            this.checkGridCell(this.cellCol, this.cellRowNext);
            this.checkGridCell(this.cellColNext, this.cellRow);
            this.checkGridCell(this.cellColNext, this.cellRowNext);
            if (this.overlapsColA) {
                this.checkGridCell(this.colA, this.cellRow);
                this.checkGridCell(this.colA, this.cellRowNext);
            }
            if (this.overlapsColB) {
                this.checkGridCell(this.colB, this.cellRow);
                this.checkGridCell(this.colB, this.cellRowNext);
            }
            if (this.overlapsRowA) {
                this.checkGridCell(this.cellCol, this.rowA);
                this.checkGridCell(this.cellColNext, this.rowA);
            }
            if (this.overlapsRowB) {
                this.checkGridCell(this.cellCol, this.rowB);
                this.checkGridCell(this.cellColNext, this.rowB);
            }
            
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
    
    private void checkGridCell(final byte col, final byte row) {
        if (!this.blocked && col >= 0 && col < (byte)GameCanvas.instance.mapGrid.length && row >= 0 && row < (byte)GameCanvas.instance.mapGrid[0].length) {
            // Only these tile kinds stop the wanderer
            if (GameCanvas.instance.mapGrid[row][col] == 0 || GameCanvas.instance.mapGrid[row][col] == 1 || GameCanvas.instance.mapGrid[row][col] == 2 || GameCanvas.instance.mapGrid[row][col] == 3 || GameCanvas.instance.mapGrid[row][col] == 7 || GameCanvas.instance.mapGrid[row][col] == 17 || GameCanvas.instance.mapGrid[row][col] == 18 || GameCanvas.instance.mapGrid[row][col] == 10 || GameCanvas.instance.mapGrid[row][col] == 27 || GameCanvas.instance.mapGrid[row][col] == 19 || GameCanvas.instance.mapGrid[row][col] == 20 || GameCanvas.instance.mapGrid[row][col] == 21 || GameCanvas.instance.mapGrid[row][col] == 22 || GameCanvas.instance.mapGrid[row][col] == 23 || GameCanvas.instance.mapGrid[row][col] == 24 || GameCanvas.instance.mapGrid[row][col] == 25 || GameCanvas.instance.mapGrid[row][col] == 26 || GameCanvas.instance.mapGrid[row][col] == 32 || GameCanvas.instance.mapGrid[row][col] == 33 || GameCanvas.instance.mapGrid[row][col] < -1) {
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
                
                if (GameConfig.overlaps((short)(this.posX - 2), (short)(this.posY - 2), (short)(checkH - 4), (short)(checkW - 4), (short)(col * 30 - 2), (short)(row * 30 - 2), (short) 26, (short) 26)) {
                    this.blocked = true;
                }
            }
        }
    }
    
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
            
            if (GameConfig.overlaps((short)(this.posX - 2), (short)(this.posY - 2), (short)(checkH - 4), (short)(checkW - 4), (short)(o.posX - 2), (short)(o.posY - 2), (short) 26, (short) 26)) {
                this.blocked = true;
            }
        }
    }
    
    private void fireBullet() {
        if (this.level < 3) {
            if (this.bullet == null || !this.bullet.active) {
                (this.bullet = new Projectile()).armed = false;
                this.bullet.setType(this.bulletType);
                this.bullet.direction = this.direction;
                if (this.level == 0) {
                    if (this.direction == 0) {
                        this.bullet.posX = (short)(this.posX + 32);
                        this.bullet.posY = (short)(this.posY + 6);
                    }
                    else if (this.direction == 1) {
                        this.bullet.posX = (short)(this.posX + 12);
                        this.bullet.posY = (short)(this.posY + 30);
                    }
                    else if (this.direction == 2) {
                        this.bullet.posX = (short)(this.posX + 6);
                        this.bullet.posY = (short)(this.posY + 12);
                    }
                    else if (this.direction == 3) {
                        this.bullet.posX = (short)(this.posX + 30);
                        this.bullet.posY = (short)(this.posY + 32);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                }
                else if (this.level == 1) {
                    final Projectile bullet2 = new Projectile();
                    bullet2.armed = false;
                    bullet2.setType(this.bulletType);
                    bullet2.direction = this.direction;
                    if (this.direction == 0) {
                        this.bullet.posX = (short)(this.posX + 17);
                        this.bullet.posY = (short)(this.posY - 4);
                        bullet2.posX = (short)(this.posX + 29);
                        bullet2.posY = (short)(this.posY - 4);
                    }
                    else if (this.direction == 1) {
                        this.bullet.posX = (short)(this.posX + 17);
                        this.bullet.posY = (short)(this.posY + 46);
                        bullet2.posX = (short)(this.posX + 29);
                        bullet2.posY = (short)(this.posY + 46);
                    }
                    else if (this.direction == 2) {
                        this.bullet.posX = (short)(this.posX - 4);
                        this.bullet.posY = (short)(this.posY + 17);
                        bullet2.posX = (short)(this.posX - 4);
                        bullet2.posY = (short)(this.posY + 29);
                    }
                    else if (this.direction == 3) {
                        this.bullet.posX = (short)(this.posX + 46);
                        this.bullet.posY = (short)(this.posY + 17);
                        bullet2.posX = (short)(this.posX + 46);
                        bullet2.posY = (short)(this.posY + 29);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                    GameCanvas.instance.addTurret(bullet2);
                }
                else if (this.level == 2) {
                    if (this.direction == 0) {
                        this.bullet.posX = (short)(this.posX + 27);
                        this.bullet.posY = (short)(this.posY - 12);
                    }
                    else if (this.direction == 1) {
                        this.bullet.posX = (short)(this.posX + 27);
                        this.bullet.posY = (short)(this.posY + 54);
                    }
                    else if (this.direction == 2) {
                        this.bullet.posX = (short)(this.posX - 12);
                        this.bullet.posY = (short)(this.posY + 28);
                    }
                    else if (this.direction == 3) {
                        this.bullet.posX = (short)(this.posX + 54);
                        this.bullet.posY = (short)(this.posY + 28);
                    }
                    GameCanvas.instance.addTurret(this.bullet);
                }
            }
        }
        else {
            short x = 0;
            short y = 0;
            if (this.direction == 0) {
                x = (short)(this.posX + 21);
                y = (short)(this.posY + 9);
            }
            else if (this.direction == 1) {
                x = (short)(this.posX + 22);
                y = (short)(this.posY + 50);
            }
            else if (this.direction == 2) {
                x = (short)(this.posX + 9);
                y = (short)(this.posY + 22);
            }
            else if (this.direction == 3) {
                x = (short)(this.posX + 50);
                y = (short)(this.posY + 21);
            }
            GameCanvas.instance.spawnBonus(this.direction, x, y);
        }
    }
}
