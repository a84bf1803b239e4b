package unnamed;

import com.dorbeno.j2me.game.GameApp2;

import javax.microedition.lcdui.Graphics;

/**
 * A popup at a point of the pitch, such as "+5" for a bonus object, that rises and disappears
 * after a second and a half; with no text it shows the super-ball power-up sprite.
 */
public final class FloatingText {
    public int[] position;
    public String text;
    private CricketGame owner;
    private int timer = 0;

    public FloatingText(CricketGame owner) {
        this.owner = owner;
    }

    /** Draws the popup; returns false once it has expired. */
    public final boolean paint(Graphics graphics) {
        this.timer += GameApp2.frameMillis;
        // After 1500 ms paint returns false, so the caller can drop the popup.
        if (this.timer > 1500) {
            return false;
        }
        int[] screen = CricketGame.getScratchVector();
        Renderer3D.projectVertex(screen, this.position);
        // Rises one pixel every 32 ms.
        final int x = screen[0] < 0 ? -(-screen[0] >> 16) : screen[0] >> 16;
        // Projected coordinates are 16.16 and are truncated toward zero before the rise is taken
        // off.
        final int y = (screen[1] < 0 ? -(-screen[1] >> 16) : screen[1] >> 16) - (this.timer >> 5);
        if (this.text == null) {
            Sprite powerup = CricketGame.getPowerupAnim();
            // The power-up animation changes frame every 128 ms and loops over the sprite's
            // frames.
            final int frame = (this.timer >> 7) % powerup.frameCount;
            powerup.draw(graphics, frame, x - (powerup.getWidth(frame) >> 1), y - (powerup.getHeight(frame) >> 1));
        }
        else {
            // The same font measures and draws the text, so it is centred on the projected point.
            CricketGame.gameText.drawString(graphics, this.text, x - (CricketGame.gameText.stringWidth(this.text) >> 1), y - (CricketGame.gameText.getHeight() >> 1), BaseCanvas.screenClip);
        }
        return true;
    }
}
