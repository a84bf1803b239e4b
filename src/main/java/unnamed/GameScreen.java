package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens BaseCanvas shows (the menu screen and the match): keeps the held keys as
 * bits and gets update and paint calls each frame.
 */
public abstract class GameScreen extends BaseCanvas {
    /**
     * Held keys: 1 UP/2, 2 LEFT/4, 4 RIGHT/6, 8 DOWN/8, 16 FIRE/5, 512 left soft key, 1024 right
     * soft key.
     */
    public static int keyState = 0;
    public boolean ready = false;

    public void keyPressed(int keyCode) {
        // Bits are ORed, so several keys can be held at once; keyState is static and shared by
        // every screen.
        keyState |= this.keyBit(keyCode);
    }

    public void keyReleased(int keyCode) {
        keyState &= ~this.keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        switch (keyCode) {
            // Number keys are tested before game actions, so 2, 4, 6, 8 and 5 steer even where the
            // device gives them no game action.
            case Canvas.KEY_NUM2: return 1;
            case Canvas.KEY_NUM4: return 2;
            case Canvas.KEY_NUM6: return 4;
            case Canvas.KEY_NUM8: return 8;
            case Canvas.KEY_NUM5: return 16;
            // Raw codes -6 and -7 map to the soft key bits 512 and 1024 before getGameAction is
            // asked.
            case -6: return 512;
            case -7: return 1024;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
        // such a key sets no bit.
        try {
            action = this.getGameAction(keyCode);
        }
        catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.LEFT: return 2;
            case Canvas.RIGHT: return 4;
            case Canvas.DOWN: return 8;
            case Canvas.FIRE: return 16;
        }
        return 0;
    }

    /** Called once per frame before render. */
    public void update() {
    }

    public abstract void paint(Graphics g);
}
