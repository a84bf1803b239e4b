package game;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.lib.sys.Application1;

import javax.microedition.lcdui.Canvas;

/**
 * The static engine of game 1: the current screen painted on the one GameScreen canvas, the
 * screen size, and the key queue drained once a frame into the keys/prevKeys bit masks.
 * Key bits: 1 up, 2 left, 4 right, 8 down, 0x10 fire (and the left softkey), 0x200 key 5,
 * 0x400 the right softkey (back), 0x800 any other key.
 */
public final class Game
{
    public static Component currentScreen;
    public static int width = 240;
    public static int height = 320;
    /** Keys down this frame and last frame; (keys ^ prevKeys) & keys gives the new presses. */
    public static int keys;
    public static int prevKeys;
    /** Per-millisecond speed factor in 16.16, so 128 * speedScale moves 128 pixels a second. */
    public static int speedScale = 65536 / 1000;
    /** The full-screen clip passed to text drawing. */
    public static Rect defaultBounds = new Rect(0, 0, 240, 320);
    /** Counts show (+1) and hide (-1) events while there is no current screen. */
    public static int hiddenDepth;

    private static GameScreen canvas;
    /**
     * The queue holds up to 32 events between two polls.
     */
    private static int[] keyCodes = new int[32];
    private static int[] keyStates = new int[32];
    private static int keyCount;
    /** Keys pressed and released within one frame; they are released on the next poll. */
    private static int releaseNext;

    public static void setScreenSize(final int width, final int height) {
        Game.width = width;
        Game.height = height;
        Game.defaultBounds.width = (short)width;
        Game.defaultBounds.height = (short)height;
    }

    /** Makes screen the one painted, and shows the canvas if something else is showing. */
    public static void setCurrent(final Component screen) {
        Game.currentScreen = screen;
        // The canvas is made on the first setCurrent; until then render() and restore() do
        // nothing.
        if (Game.canvas == null) {
            Game.canvas = new GameScreen();
        }
        Game.restore();
    }

    public static void render() {
        if (Game.canvas != null) {
            Game.canvas.repaint();
            Game.canvas.serviceRepaints();
        }
    }

    /** Shows the canvas again after a pause. */
    public static void restore() {
        // The display is switched only when the canvas is not already showing.
        if (Game.canvas != null && GameMidlet.instance.getDisplay().getCurrent() != Game.canvas) {
            GameMidlet.instance.showDisplayable(Game.canvas);
        }
    }

    public static void pause() {
        Application1.instance.pause();
    }

    public static void resume() {
        // onShow runs only while paused.
        if (Application1.paused) {
            Application1.instance.onShow();
        }
    }

    /** Scales a design value for the 240-pixel-wide screen to the screen size. */
    public static int scale(final int value) {
        // Multiplies before dividing to keep precision: 6 at width 176 gives 4.
        return value * Game.width / 240;
    }

    public static int keyCount() {
        return Game.keyCount;
    }

    public static int[] keyCodes() {
        return Game.keyCodes;
    }

    public static int[] keyStates() {
        return Game.keyStates;
    }

    public static void advanceKeyQueue() {
        ++Game.keyCount;
    }

    /**
     * Drains the key queue into keys (state 1 = press, 2 = release). A key pressed and released
     * within one frame stays down for that frame, so a quick tap is never lost.
     */
    public static void pollKeys() {
        Game.prevKeys = Game.keys;
        // Keys whose press and release came in the same drain are released now, one frame late.
        Game.keys &= ~Game.releaseNext;
        Game.releaseNext = 0;
        int pressedNow = 0;
        // Only the events queued at this point are drained; later ones wait for the next poll.
        final int count = Game.keyCount;
        for (int i = 0; i < count; ++i) {
            final int bit = keyBit(Game.keyCodes[i]);
            if (Game.keyStates[i] == 1) {
                Game.keys |= bit;
                pressedNow |= bit;
            }
            else if ((pressedNow & bit) != 0) {
                Game.releaseNext |= bit;
            }
            else {
                Game.keys &= ~bit;
            }
        }
        // Events queued while draining move to the front.
        final int left = Game.keyCount - count;
        System.arraycopy(Game.keyCodes, count, Game.keyCodes, 0, left);
        System.arraycopy(Game.keyStates, count, Game.keyStates, 0, left);
        Game.keyCount = left;
    }

    public static void resetInput() {
        Game.keyCount = 0;
        Game.keys = 0;
        Game.prevKeys = 0;
        Game.releaseNext = 0;
    }

    private static int keyBit(final int keyCode) {
        // Left softkey (-6) counts as FIRE and right softkey (-7) as back.
        if (keyCode == -6) {
            return 0x10;
        }
        if (keyCode == -7) {
            return 0x400;
        }
        // Key 5 is checked before the game action, so it keeps its own bit even where the device
        // maps it to FIRE.
        if (keyCode == Canvas.KEY_NUM5) {
            return 0x200;
        }
        int action = 0;
        // Any exception, such as an invalid code, leaves action at 0, and the key becomes 0x800.
        try {
            action = Game.canvas.getGameAction(keyCode);
        }
        catch (Exception e) {}
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.LEFT: return 2;
            case Canvas.RIGHT: return 4;
            case Canvas.DOWN: return 8;
            case Canvas.FIRE: return 0x10;
        }
        return 0x800;
    }
}
