/*
 * Checks on a started emulator that resource, image and property lookups each take a game number
 * and resolve per game.
 */
package com.cyreria;

import static org.junit.Assert.*;

import com.cyreria.util.AppProperties;

import emu.Emulator;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void eachGameReadsItsOwnResourcesAndProperties() throws Exception {
        GameMidlet midlet = Emulator.start();
        assertNotNull(midlet.openResource("/menu.is.anim", 1));
        // Game 1 gets null for cameras.bin, which game 2 opens.
        assertNull(midlet.openResource("/cameras.bin", 1));
        assertNotNull(midlet.openResource("cameras.bin", 2));
        assertNotNull(midlet.loadImage("/plr1logo.png", 1));
        assertNull(midlet.loadImage("/missing.png", 2));
        assertEquals("1.0.0", AppProperties.getProperty("MIDlet-Version", 1));
        assertEquals("Cricket Showdown", AppProperties.getProperty("MIDlet-Name", 2));
    }
}
