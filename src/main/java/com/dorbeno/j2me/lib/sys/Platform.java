package com.dorbeno.j2me.lib.sys;

/**
 * Device set-up of game 1: the 240x320 screen needs nothing from the device beyond the canvas.
 */
public final class Platform {
    /**
     * Does nothing; Game keeps its 240x320 defaults.
     */
    public static void init() {
    }
}
