/*
 * Checks two rules of game 1's library directly, with no emulator. A key pressed and released
 * before any poll still reads as newly down on the first poll and clears on the next. A scroll
 * offset stops at either end and reports when a step ran past.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules of game 1's library that the menus rest on: key polling and text scrolling. */
public class Game1LibraryTest {
    @Test
    public void aTapWithinOneFrameStaysDownForThatFrame() {
        Game.resetInput();
        Game.keyCodes()[0] = -7;
        Game.keyStates()[0] = 1;
        Game.advanceKeyQueue();
        Game.keyCodes()[1] = -7;
        Game.keyStates()[1] = 2;
        Game.advanceKeyQueue();
        Game.pollKeys();
        // (keys ^ prevKeys) & keys keeps the bits that are down now but were not at the last poll;
        // code -7 is expected on bit 0x400.
        assertEquals(0x400, (Game.keys ^ Game.prevKeys) & Game.keys);
        Game.pollKeys();
        assertEquals(0, Game.keys);
        assertEquals(0, Game.keyCount());
    }

    @Test
    public void scrollStopsAtTheEndsAndReportsWhenItRanPast() {
        TextArea bar = new TextArea();
        bar.bounds.height = 100;
        bar.contentBounds.height = 250;
        // Content 250 high in a view 100 high can scroll from -150 to 0. A step that lands exactly
        // on an end returns true, and a step past an end returns false and leaves the offset at
        // that end.
        assertTrue(bar.scroll(-150));
        assertEquals(-150, bar.scrollY);
        assertFalse(bar.scroll(-1));
        assertEquals(-150, bar.scrollY);
        assertFalse(bar.scroll(200));
        assertEquals(0, bar.scrollY);
    }
}
