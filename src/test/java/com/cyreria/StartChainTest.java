package com.cyreria;

import static org.junit.Assert.*;

import emu.Emulator;

import org.junit.Test;

public class StartChainTest {
    @Test
    public void preloaderReachesTheMenuModule() throws Exception {
        final GameMidlet midlet = Emulator.start();
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return midlet.activePanel instanceof f && ((f) midlet.activePanel).list.size() == 2;
            }
        }, 10000);
        assertTrue(midlet.getCurrentModule() instanceof j);
        assertEquals("Cricket Tour", ((f) midlet.activePanel).list.getString(0));
    }
}
