package unnamed;

import com.cyreria.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Display manager of the 176x220 build and its canvas: the one shown instance paints the current
 * screen and queues key events, which pollKeys hands to the current screen on the game thread.
 */
public class BaseCanvas extends GameCanvas {
    public static GameScreen current;
    // The logical screen is 176x220 whatever the device reports.
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    /** The full-screen clip (x, y, width, height), passed as the clip of text and image draws. */
    public static Rect screenClip = new Rect(0, 0, 176, 220);
    private static BaseCanvas canvas;
    /**
     * keyCodes also serves as the queue's lock: the key callbacks fill the queue on the system's
     * event thread while pollKeys drains it on the game thread.
     */
    private static int[] keyCodes = new int[32];
    private static int[] keyStates = new int[32];
    private static int keyCount = 0;
    private static int[] polledCodes = new int[32];
    private static int[] polledStates = new int[32];

    protected BaseCanvas() {
        // false keeps key events flowing to keyPressed and keyReleased instead of suppressing
        // them.
        super(false);
        this.setFullScreenMode(true);
    }

    /**
     * Makes the screen current; the first call creates the canvas and shows it.
     */
    public static void setCurrent(GameScreen screen) {
        current = screen;
        if (canvas == null) {
            canvas = new BaseCanvas();
            GameMidlet.instance.showDisplayable(canvas);
        }
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        screenClip.width = (short)width;
        screenClip.height = (short)height;
        // The 3D projection spans the screen: [0, 2] times half the size.
        Renderer3D.scaleX = width >> 1;
        Renderer3D.scaleY = height >> 1;
    }

    /** Paints the current screen now. */
    public static void render() {
        if (canvas != null) {
            canvas.repaint();
            // Blocks until paint has run, so the screen is drawn when render returns.
            canvas.serviceRepaints();
        }
    }

    /** Shows the canvas again after a pause, if something else is showing. */
    public static void restore() {
        if (canvas != null && GameMidlet.instance.getDisplay().getCurrent() != canvas) {
            GameMidlet.instance.getDisplay().setCurrent(canvas);
        }
    }

    /** Scales a horizontal design value (176 wide) to the screen. */
    public static int scaleX(int value) {
        // Multiplying first keeps precision: 88 on a 240-wide screen gives 120.
        return value * screenWidth / 176;
    }

    /** Scales a vertical design value (220 high) to the screen. */
    public static int scaleY(int value) {
        return value * screenHeight / 220;
    }

    /**
     * Hands the queued key events to the current screen, in the order they came.
     */
    public static void pollKeys() {
        int count;
        synchronized (keyCodes) {
            count = keyCount;
            // The events are copied out under the lock and handled outside it, so handlers never
            // hold the lock and new keys can queue meanwhile.
            System.arraycopy(keyCodes, 0, polledCodes, 0, count);
            System.arraycopy(keyStates, 0, polledStates, 0, count);
            keyCount = 0;
        }
        for (int i = 0; i < count; ++i) {
            // Checked per event since a handler may change the current screen; events left in the
            // batch are dropped once it is null.
            if (current == null) {
                return;
            }
            // State 1 marks a press and 2 a release.
            if (polledStates[i] == 1) {
                current.keyPressed(polledCodes[i]);
            } else {
                current.keyReleased(polledCodes[i]);
            }
        }
    }

    /** Drops queued key events and clears the held keys. */
    public static void resetInput() {
        synchronized (keyCodes) {
            keyCount = 0;
        }
        GameScreen.keyState = 0;
    }

    private static void queueKey(int keyCode, int state) {
        // The queue holds at most 32 events; further ones are dropped until it drains.
        synchronized (keyCodes) {
            if (keyCount < 32) {
                keyCodes[keyCount] = keyCode;
                keyStates[keyCount] = state;
                ++keyCount;
            }
        }
    }

    public void paint(Graphics graphics) {
        try {
            if (current != null) {
                current.paint(graphics);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void keyPressed(int keyCode) {
        queueKey(keyCode, 1);
    }

    public void keyReleased(int keyCode) {
        queueKey(keyCode, 2);
    }

    protected void hideNotify() {
        // The pause is reported before the superclass handles hiding, and the resume only after it
        // handles showing.
        GameMidlet.instance.notifyScenePause();
        super.hideNotify();
    }

    protected void showNotify() {
        super.showNotify();
        GameMidlet.instance.notifySceneResume();
    }
}
