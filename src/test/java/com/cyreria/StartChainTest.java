package com.cyreria;

import static org.junit.Assert.*;

import com.dorbeno.j2me.game.GameApp1;
import com.dorbeno.j2me.lib.sys.Application1;

import emu.Emulator;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartChainTest {
    @Test
    public void menuModuleLoadsTheChosenGameAndQuitEndsTheChain() throws Exception {
        // The absent modules before the marker are skipped and the pack's menu lists the games
        final GameMidlet midlet = Emulator.menu();
        // starting the current module again with cleanup keeps it, and it stays cached
        Module menu = midlet.getCurrentModule();
        assertTrue(midlet.startModule("com.cyreria.j", null, true));
        assertSame(menu, midlet.getCurrentModule());
        assertSame(menu, midlet.instantiateModule("com.cyreria.j"));
        // Picking game 1 from the pack's menu switches the current module.
        Emulator.choose(1);
        assertTrue(midlet.getCurrentModule() instanceof j);
        assertEquals("Cricket Tour", ((f) midlet.activePanel).list.getString(0));
        // The game loads asynchronously, so the test waits up to 20 seconds for it.
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Application1.loaded;
            }
        }, 20000);
        assertTrue(Application1.instance instanceof GameApp1);
        assertTrue(midlet.started);

        // quit(true) unloads the scene and goes on past the marker; the chain is used up, so the MIDlet ends
        Application1.instance.quit(true);
        // The MIDlet has ended once the bridge no longer reports this midlet as current.
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        }, 10000);
        // started is cleared once the chain has ended the MIDlet.
        assertFalse(midlet.started);
    }
}
