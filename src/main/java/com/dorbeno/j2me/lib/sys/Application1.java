package com.dorbeno.j2me.lib.sys;

import com.cyreria.GameMidlet;
import com.cyreria.Scene;

import game.Game;
import game.SoundPlayer;

/**
 * Scene of game 1: runs its loading and then its frame loop in a thread of its own.
 */
public abstract class Application1 extends Scene implements Runnable {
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
    private static long lastFrame;
    private Thread thread;
    private volatile boolean running;

    public Application1() {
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

    public void pause() {
        onHide();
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
        started = true;
        lastFrame = System.currentTimeMillis();
        boolean wasPaused = false;
        while (running) {
            long now = System.currentTimeMillis();
            frameTime = (int) Math.max(1, Math.min(200, now - lastFrame));
            lastFrame = now;
            if (!paused) {
                if (wasPaused) {
                    restoreTrack();
                }
                processEvents();
                tick();
                SoundPlayer.applyPending();
                loading = false;
            }
            wasPaused = paused;
            try {
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    public abstract void loadResources();

    public abstract void tick();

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
        started = false;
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

    public static void quit() {
        instance.quit(true);
    }

    public static void processEvents() {
        Game.pollKeys();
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
        lastFrame = System.currentTimeMillis();
    }

    public static void clearScreen() {
        refresh();
    }

    public static void refresh() {
        Game.render();
    }
}
