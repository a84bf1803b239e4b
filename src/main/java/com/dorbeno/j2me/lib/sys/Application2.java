package com.dorbeno.j2me.lib.sys;

import com.cyreria.GameMidlet;
import com.cyreria.Scene;

import unnamed.BaseCanvas;
import unnamed.SoundManager;

/**
 * Scene of game 2: runs its loading and then its frame loop in a thread of its own.
 */
public abstract class Application2 extends Scene implements Runnable {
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
    private static long lastFrame;
    private Thread thread;
    private volatile boolean running;

    public Application2() {
        instance = this;
    }

    /**
     * Starts the game thread the first time; later calls show the game again.
     */
    public void start() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        } else {
            onShow();
        }
    }

    public void suspend() {
        onHide();
    }

    public void stop(boolean unconditional) {
        running = false;
    }

    public void run() {
        loadResources();
        loaded = true;
        lastFrame = System.currentTimeMillis();
        boolean wasPaused = false;
        while (running) {
            long now = System.currentTimeMillis();
            frameMillis = deltaTime = (int) Math.max(1, Math.min(200, now - lastFrame));
            frameTime = frameDelta = offset = (frameMillis << 16) / 1000;
            lastFrame = now;
            if (!paused) {
                if (wasPaused) {
                    restoreTrack();
                }
                processEvents();
                updateScreen();
                SoundManager.applyPending();
                if (loadingImage) {
                    loadingImage = false;
                    updateScreenReset();
                }
            }
            wasPaused = paused;
            try {
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    public abstract void loadResources();

    public abstract void updateScreen();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void restoreTrack();

    protected abstract void notImplemented();

    /**
     * Ends the game: with showParent the scene is unloaded and the pack's module chain goes on,
     * otherwise the MIDlet ends.
     */
    public void quit(boolean showParent) {
        running = false;
        loaded = false;
        if (showParent) {
            new Thread() {
                public void run() {
                    GameMidlet.instance.unloadScene();
                    GameMidlet.instance.startModule(null, null, true);
                }
            }.start();
        } else {
            GameMidlet.instance.quit();
        }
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
        lastFrame = System.currentTimeMillis();
    }

    public static void gc() {
        System.gc();
    }

    public static void soundStopped() {
    }
}
