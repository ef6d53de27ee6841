/*
 * Shows a short-lived score number in map coordinates that rises and then removes itself. The
 * constructor splits the score into five decimal digits and finds the first non-zero one. paint
 * copies 8x11 cells out of a digit strip image by clipping. After a 300 ms delay, each update call
 * nudges the popup upward until it deactivates and asks GameCanvas to drop it.
 */
import javax.microedition.lcdui.Graphics;

public final class ScorePopup {
    boolean active;
    boolean highlighted;
    short posX;
    short posY;
    byte cellWidth;
    byte cellHeight;
    byte[] digits;
    byte firstDigit;
    byte step;
    long startTime;
    long elapsed;
    
    /**
     * A short score is at most 32767, so five digits always hold it.
     */
    ScorePopup(final short score, final short x, final short y, final boolean highlighted) {
        this.digits = new byte[5];
        this.posX = x;
        this.posY = y;
        this.highlighted = highlighted;
        this.active = true;
        this.step = 0;
        this.cellWidth = 8;
        this.cellHeight = 11;
        this.digits[0] = (byte)(score / 10000 % 10);
        this.digits[1] = (byte)(score / 1000 % 10);
        this.digits[2] = (byte)(score / 100 % 10);
        this.digits[3] = (byte)(score / 10 % 10);
        this.digits[4] = (byte)(score % 10);
        
        // firstDigit ends at the first non-zero digit; for a score of 0 no break happens and it
        // stays at 4, so a single zero is drawn.
        for (byte i = 0; i < 5; i++) {
            this.firstDigit = i;
            if (this.digits[i] != 0) {
                break;
            }
        }
        
        this.startTime = System.currentTimeMillis();
    }
    
    public final void paint(final Graphics g) {
        if (this.active && GameConfig.overlaps((short)(-GameCanvas.mapX), (short)(-GameCanvas.mapY), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), this.posX, this.posY, this.cellWidth, this.cellHeight)) {
            if (this.highlighted) {
                g.setClip(GameCanvas.mapX + this.posX, GameCanvas.mapY + this.posY, this.cellWidth, this.cellHeight);
                g.drawImage(GameCanvas.image_num[1], GameCanvas.mapX + this.posX, GameCanvas.mapY + this.posY, 0);
                
                // Slot 0 shows strip cell 0, and each digit goes in slot digit+1-firstDigit with
                // the strip shifted so that strip cell value+1 shows through the clip; for 250,
                // the digits 2, 5 and 0 land in slots 1, 2 and 3 showing strip cells 3, 6 and 1.
                for (byte digit = this.firstDigit; digit < 5; digit++) {
                    g.setClip(GameCanvas.mapX + this.posX + (digit + 1 - this.firstDigit) * this.cellWidth, GameCanvas.mapY + this.posY, this.cellWidth, this.cellHeight);
                    g.drawImage(GameCanvas.image_num[1], GameCanvas.mapX + this.posX + (digit - this.firstDigit - this.digits[digit]) * this.cellWidth, GameCanvas.mapY + this.posY, 0);
                }
            }
            else {
                g.setClip(GameCanvas.mapX + this.posX, GameCanvas.mapY + this.posY, this.cellWidth, this.cellHeight);
                g.drawImage(GameCanvas.image_num[0], GameCanvas.mapX + this.posX, GameCanvas.mapY + this.posY, 0);
                
                for (byte i = this.firstDigit; i < 5; i++) {
                    g.setClip(GameCanvas.mapX + this.posX + (i + 1 - this.firstDigit) * this.cellWidth, GameCanvas.mapY + this.posY, this.cellWidth, this.cellHeight);
                    g.drawImage(GameCanvas.image_num[0], GameCanvas.mapX + this.posX + (i - this.firstDigit - this.digits[i]) * this.cellWidth, GameCanvas.mapY + this.posY, 0);
                }
            }
        }
    }
    
    /**
     * startTime is never reset, so once 300 ms have passed every call rises 2 pixels; after six
     * such calls step exceeds 5, and the following call removes the popup 12 pixels above its
     * start.
     */
    public final void update() {
        if (this.active) {
            this.elapsed = System.currentTimeMillis() - this.startTime;
            if (this.elapsed > 300) {
                this.step++;
                this.posY -= 2;
                if (this.step > 5) {
                    this.active = false;
                }
            }
        }
        else {
            GameCanvas.instance.removeEffect(this);
        }
    }
}
