package com.dorbeno.j2me.lib.sys;

import unnamed.BaseCanvas;
import unnamed.SoundManager;

/**
 * Scene of game 2: runs its loading and then its frame loop in a thread of its own.
 */
public abstract class Application2 extends GameLoop {
    public static Application2 instance;
    public static long startTime;
    // Frame duration in 16.16 seconds, under three names
    public static int frameTime;
    public static int frameDelta;
    public static int offset;
    // Frame duration in milliseconds, under two names
    public static int frameMillis;
    public static int deltaTime;
    // Set while an image loads; cleared after the frame that set it
    public static boolean loadingImage = false;
    public static boolean loaded = false;
    public static boolean paused = false;
    public static int errorCode = 0;

    public Application2() {
        instance = this;
    }

    void onLoaded() {
        loaded = true;
    }

    boolean isPaused() {
        return paused;
    }

    void frame(int millis) {
        // Set before events and updateScreen run, so both read this frame's duration.
        frameMillis = deltaTime = millis;
        // Milliseconds to 16.16 seconds: 40 ms is (40 << 16) / 1000 = 2621, about 0.04. GameLoop
        // caps millis at 200, so the shift stays far from overflow.
        frameTime = frameDelta = offset = (millis << 16) / 1000;
        processEvents();
        updateScreen();
        SoundManager.applyPending();
        // After a frame that loaded an image, the clock restarts so the next frame does not
        // include the load time.
        if (loadingImage) {
            loadingImage = false;
            updateScreenReset();
        }
    }

    public abstract void updateScreen();

    public void quit(boolean showParent) {
        loaded = false;
        super.quit(showParent);
    }

    public static void processEvents() {
        BaseCanvas.pollKeys();
        Thread.yield();
    }

    public static void fatalError(int code) {
        errorCode = code;
        System.out.println("Fatal error " + code);
    }

    public static void resetInput() {
        BaseCanvas.resetInput();
    }

    // Restarts the frame clock, so a screen switch or a load does not count as one long frame
    public static void updateScreenReset() {
        restartClock();
    }

    public static void gc() {
        System.gc();
    }

    /**
     * Empty hook; nothing is done when a sound stops.
     */
    public static void soundStopped() {
    }
}
