/*
 * Full-screen canvas fixed at 240x320 that hands painting to Game.currentScreen. It queues key
 * events into Game's arrays with state 1 for a press and 2 for a release, and pauses or resumes
 * the game when visibility changes.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
    GameScreen() {
        super(false);
        this.setFullScreenMode(true);
        Game.width = 240;
        Game.height = 320;
    }

    public final void paint(final Graphics graphics) {
        // Any throwable from the screen's paint is discarded, so a failing frame does not
        // propagate out of paint.
        try {
            Game.currentScreen.paint(graphics);
        }
        catch (Throwable t) {}
    }

    public final void keyPressed(final int keyCode) {
        // Events beyond 32 queued entries are dropped.
        if (Game.keyCount() < 32) {
            Game.keyCodes()[Game.keyCount()] = keyCode;
            Game.keyStates()[Game.keyCount()] = 1;
            Game.advanceKeyQueue();
        }
    }

    public final void keyReleased(final int keyCode) {
        if (Game.keyCount() < 32) {
            Game.keyCodes()[Game.keyCount()] = keyCode;
            Game.keyStates()[Game.keyCount()] = 2;
            Game.advanceKeyQueue();
        }
    }

    protected final void hideNotify() {
        if (Game.currentScreen != null) {
            Game.pause();
        }
        else {
            // With no current screen, hiding and showing only adjust Game.hiddenDepth.
            Game.hiddenDepth--;
        }
        super.hideNotify();
    }

    protected final void showNotify() {
        super.showNotify();
        if (Game.currentScreen != null) {
            Game.resume();
        }
        else {
            Game.hiddenDepth++;
        }
    }
}
