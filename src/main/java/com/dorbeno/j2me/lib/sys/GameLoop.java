package com.dorbeno.j2me.lib.sys;

import com.cyreria.GameMidlet;
import com.cyreria.Scene;

/**
 * What the two games' scenes share: one thread that loads the game and then runs its frames until
 * the scene stops, and the way out to the pack or out of the MIDlet.
 */
abstract class GameLoop extends Scene implements Runnable {
    /**
     * Static, so restartClock() reaches it without a scene; all scenes share one clock.
     */
    private static long lastFrame;
    private Thread thread;
    /**
     * Written by stop() and quit() on other threads and read by the loop thread, hence volatile.
     */
    private volatile boolean running;

    /**
     * Starts the game thread the first time; later calls show the game again.
     */
    public void start() {
        // The thread is never cleared, so after stop() a later start() only calls onShow() and no
        // new loop begins.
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
        // unconditional is ignored; the loop ends after finishing its current frame and sleep.
        running = false;
    }

    public void run() {
        loadResources();
        onLoaded();
        // The clock starts after loading, so the load time never counts as a frame.
        lastFrame = System.currentTimeMillis();
        boolean wasPaused = false;
        while (running) {
            long now = System.currentTimeMillis();
            // Clamps the frame to 1..200 ms: a 3-second stall counts as 200, and a clock that goes
            // backwards counts as 1.
            int millis = (int) Math.max(1, Math.min(200, now - lastFrame));
            lastFrame = now;
            if (!isPaused()) {
                // restoreTrack() runs once, on the first frame after a pause ends.
                if (wasPaused) {
                    restoreTrack();
                }
                frame(millis);
            }
            wasPaused = isPaused();
            try {
                // Aims at 40 ms a frame: a frame that took 12 ms sleeps 28. It always sleeps at
                // least 5 ms, even after a slow frame.
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    // Restarts the frame clock, so slow loading or a screen switch does not count as one long frame
    static void restartClock() {
        lastFrame = System.currentTimeMillis();
    }

    public abstract void loadResources();

    // Runs once loadResources has returned
    abstract void onLoaded();

    abstract boolean isPaused();

    // One frame of the given milliseconds while not paused
    abstract void frame(int millis);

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
        if (showParent) {
            // Unloading and the next module run on a new thread, so quit() returns and the game
            // loop can end in the meantime.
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
}
