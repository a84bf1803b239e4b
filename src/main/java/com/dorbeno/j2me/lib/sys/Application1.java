package com.dorbeno.j2me.lib.sys;

import game.Game;
import game.SoundPlayer;

/**
 * Scene of game 1: runs its loading and then its frame loop in a thread of its own.
 */
public abstract class Application1 extends GameLoop {
    public static Application1 instance;
    public static long startTime;
    // Frame duration in milliseconds
    public static int frameTime;
    public static boolean loaded = false;
    public static boolean paused = false;
    public static boolean started = false;
    // Set while a screen loads; cleared after the frame that set it
    public static boolean loading = false;
    public static String status = "";
    public static int errorCode = 0;

    public Application1() {
        instance = this;
    }

    public void pause() {
        onHide();
    }

    void onLoaded() {
        loaded = true;
        started = true;
    }

    boolean isPaused() {
        return paused;
    }

    void frame(int millis) {
        frameTime = millis;
        processEvents();
        tick();
        SoundPlayer.applyPending();
        // Cleared only after tick() has run, so everything in this frame still sees the flag that
        // the load set.
        loading = false;
    }

    public abstract void tick();

    /**
     * Clears the flags before the loop is stopped, so nothing reads this scene as loaded while it
     * is going away.
     */
    public void quit(boolean showParent) {
        loaded = false;
        started = false;
        super.quit(showParent);
    }

    public static void quit() {
        // Acts on the last Application1 constructed; one must exist before this is called.
        instance.quit(true);
    }

    public static void processEvents() {
        Game.pollKeys();
        // Yields once a frame so other threads get a turn between frames.
        Thread.yield();
    }

    public static void fatalError(int code) {
        errorCode = code;
        System.out.println("Fatal error " + code);
    }

    public static void setStatus(String text) {
        status = text;
    }

    public static void resetInput() {
        Game.resetInput();
    }

    // Restarts the frame clock, so slow loading does not count as one long frame
    public static void resetView() {
        restartClock();
    }

    public static void clearScreen() {
        // Nothing is cleared here; the current screen is just painted again.
        refresh();
    }

    public static void refresh() {
        Game.render();
    }
}
