/*
 * Drives game 1's menus end to end. The pack menu starts game 1, and each test sends key codes to
 * whatever Canvas is current, then checks the statics and fields of MenuScreen, GameApp1 and
 * SoundPlayer. All tests share the static midlet and menu and run in name order, so each one
 * starts where the one before stopped. After test a, that is the main menu, and the match that
 * test f leaves behind is what test g's quit saves. Every tap waits for the key polls and the menu
 * animation to settle before the next assertion.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.lib.sys.Application1;

import emu.Emulator;

import game.TextArea;
import game.Game;
import game.TextPanel;
import game.Item;
import game.Label;
import game.Menu;
import game.SoundPlayer;
import game.TextItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Game 1's menu jobs, played through the pack's menu and game 1's own key input. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game1MenusTest {
    /**
     * Set once in chooseGame1 and shared by every test; menu is the MenuScreen instance that game
     * 1 shows.
     */
    static GameMidlet midlet;
    static MenuScreen menu;

    @BeforeClass
    public static void chooseGame1() throws Exception {
        // Starts the emulator with the pack loaded; Emulator.choose(1) below picks game 1 from the
        // pack's menu.
        midlet = Emulator.start();
        // a match saved by an earlier run would show Continue
        try {
            // deleteRecordStore throws when the store is absent, and that case is ignored.
            RecordStore.deleteRecordStore("game");
        } catch (Exception e) {
        }
        Emulator.choose(1);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                // Waits up to 20 seconds until the application has started and its MenuScreen
                // reaches state 4, where test a finds the title with gameState 0.
                return Application1.started && MenuScreen.instance != null && MenuScreen.instance.state == 4;
            }
        }, 20000);
        menu = MenuScreen.instance;
    }

    static void press(int keyCode) throws Exception {
        // Reflection reaches whatever Canvas is current, but getMethod sees only public methods,
        // so that class must declare keyPressed and keyReleased public. Press and release go in at
        // once, with no wait.
        Canvas canvas = (Canvas) midlet.getDisplay().getCurrent();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    static void tap(int keyCode) throws Exception {
        press(keyCode);
        // two polls after the tap, so the frame that handled it has ended
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Game.keyCount() == 0 && Game.keys == 0 && Game.prevKeys == 0;
            }
        }, 3000);
        // The menu must also finish animating, so the next assertion sees the screen the key led
        // to.
        idle();
    }

    static void action(int gameAction) throws Exception {
        // getKeyCode maps a game action to this device's key code, so the tests name actions
        // rather than codes.
        tap(((Canvas) midlet.getDisplay().getCurrent()).getKeyCode(gameAction));
    }

    /** Waits until no menu animation runs. */
    static void idle() throws Exception {
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return menu.animationPhase == 1;
            }
        }, 3000);
    }

    /** From the main menu, selects the visible entry at index (0 = first shown) and fires. */
    static void choose(int downs) throws Exception {
        for (int i = 0; i < downs; i++) action(Canvas.DOWN);
        action(Canvas.FIRE);
    }

    @Test
    public void a_titleThenSoundPromptThenMainMenu() throws Exception {
        // Game 1 begins on its title, with gameState 0 and the background image loaded.
        assertEquals(0, GameApp1.gameState);
        assertNotNull(menu.backgroundImage);
        // Key 1 leaves the title for the dialog, which already holds a result other than -1; -6
        // then answers it, sound comes on and the main menu shows.
        tap(Canvas.KEY_NUM1);
        assertSame(menu.dialog, menu.current);
        assertTrue(menu.dialogResult != -1);
        tap(-6);
        assertSame(MenuScreen.mainMenu, menu.current);
        assertTrue(MenuScreen.soundOn);
    }

    @Test
    public void b_aPhonePauseStopsTheMusicAndTheResumePlaysItOn() throws Exception {
        // A track is playing on the main menu. pauseApp stops it, and startApp must bring back the
        // same index within 3 seconds.
        final int track = SoundPlayer.currentIndex;
        assertTrue(track != -1);
        midlet.pauseApp();
        assertTrue(Application1.paused);
        assertEquals(-1, SoundPlayer.currentIndex);
        Thread.sleep(200); // a few frames pass paused
        midlet.startApp();
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return !Application1.paused && SoundPlayer.currentIndex == track;
            }
        }, 3000);
    }

    @Test
    public void b_mainMenuHidesContinueWithoutSavedMatch() throws Exception {
        // With no saved match, item 0 (Continue) is hidden and the selection starts on Start.
        assertTrue(((Item) MenuScreen.mainMenu.items.elementAt(0)).hidden);
        assertEquals("Start", ((TextItem) MenuScreen.startItem.content).text);
        assertSame(MenuScreen.startItem, MenuScreen.mainMenu.getSelected());
    }

    @Test
    public void c_optionsTogglesSoundAndTheStoreKeepsTheSettings() throws Exception {
        // Entry 1 opens the options Menu. RIGHT turns sound off, FIRE turns it back on, and -7
        // returns to the main menu.
        choose(1);
        assertTrue(menu.current instanceof Menu);
        action(Canvas.RIGHT);
        assertFalse(MenuScreen.soundOn);
        action(Canvas.FIRE);
        assertTrue(MenuScreen.soundOn);
        tap(-7);
        assertSame(MenuScreen.mainMenu, menu.current);

        // The volume is saved at 40 and then set to 100 in memory, so reading 40 back from record
        // 1 of the options store shows the value came from the store.
        SoundPlayer.setVolume(0, 40);
        GameApp1.saveAll();
        SoundPlayer.setVolume(0, 100);
        RecordStore store = RecordStore.openRecordStore("options", false);
        MenuScreen.loadSettings(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        store.closeRecordStore();
        assertEquals(40, SoundPlayer.volume);
    }

    @Test
    public void d_helpPagesScrollAndAboutOpens() throws Exception {
        // Entry 2 opens help, and its entry 1 opens a scrolling page. DOWN is held for 500 ms
        // instead of tapped, so the text scrolls and scrollY goes negative.
        choose(2);
        choose(1);
        TextArea howToPlay = ((TextPanel) menu.current).textArea;
        Canvas canvas = (Canvas) midlet.getDisplay().getCurrent();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, canvas.getKeyCode(Canvas.DOWN));
        Thread.sleep(500);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, canvas.getKeyCode(Canvas.DOWN));
        Thread.sleep(100);
        assertTrue(howToPlay.scrollY < 0);
        tap(-7);
        choose(2);
        // This help page scrolls by itself: after 500 ms with no key pressed, its scrollY is
        // negative.
        final TextArea credits = (TextArea) menu.current;
        Thread.sleep(500);
        assertTrue(credits.scrollY < 0);
        tap(-7);
        // Two backs reach the main menu, whose entry 3 shows a text panel with laid-out content.
        tap(-7);
        choose(3);
        assertTrue(((TextPanel) menu.current).textArea.contentBounds.height > 0);
        tap(-7);
    }

    @Test
    public void e_gameSelectOpensEachModeAndItsSetup() throws Exception {
        // Entry 0 opens Game Select. Each mode's entry shows a TextArea page, and FIRE then opens
        // the setup, whose stage equals the mode.
        choose(0);
        assertSame(MenuScreen.gameSelectMenu, menu.current);
        // Each entry is how many setup widgets that mode must have; every index below that count
        // must exist.
        int[] widgets = {7, 3, 5, 9, 5};
        for (int mode = 0; mode < 5; mode++) {
            choose(mode);
            assertTrue(menu.current instanceof TextArea);
            action(Canvas.FIRE);
            assertSame(MenuScreen.matchSetupScreen, menu.current);
            assertEquals(mode, MenuScreen.matchSetupScreen.stage);
            for (int i = widgets[mode] - 1; i >= 0; i--) assertNotNull(MenuScreen.matchSetupScreen.getWidget(i));
            // Two backs return from the setup to Game Select.
            tap(-7);
            tap(-7);
        }
        // In mode 1's setup, RIGHT moves to an option shown as (LOCKED). FIRE there leaves
        // gameState at 1, so no match starts, and LEFT moves back off the option.
        choose(1);
        action(Canvas.FIRE);
        action(Canvas.RIGHT);
        assertTrue(((Label) MenuScreen.matchSetupScreen.getWidget(1)).text.endsWith("(LOCKED)"));
        action(Canvas.FIRE);
        assertEquals(1, GameApp1.gameState);
        action(Canvas.LEFT);
        assertFalse(((Label) MenuScreen.matchSetupScreen.getWidget(1)).text.endsWith("(LOCKED)"));
        tap(-7);
        tap(-7);
        // Three backs pass the setup, the page and Game Select.
        tap(-7);
        assertSame(MenuScreen.mainMenu, menu.current);
    }

    @Test
    public void f_fireHandsOverToTheMatchAndTheMenuOffersToContinue() throws Exception {
        // Mode 0 with its default setup: the FIREs pass the page and the setup, and the match runs
        // with gameState 2 and gameWorld on screen.
        choose(0);
        choose(0);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 2 && Game.currentScreen == GameApp1.gameWorld;
            }
        }, 3000);
        // the match's own menu: right softkey, DOWN to the menu entry, FIRE
        tap(-7);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == MenuScreen.mainMenu;
            }
        }, 3000);
        // Back on the main menu with a match kept, Continue is shown. Visible entry 1, now Start,
        // asks before a new match, and -7 declines and stays on the main menu.
        idle();
        assertTrue(GameWorld.hasGame());
        assertFalse(((Item) MenuScreen.mainMenu.items.elementAt(0)).hidden);
        choose(1);
        assertSame(menu.dialog, menu.current);
        tap(-7);
        assertSame(MenuScreen.mainMenu, menu.current);
    }

    @Test
    public void g_quitAsksThenGoesBackToThePack() throws Exception {
        while (MenuScreen.mainMenu.selected != MenuScreen.mainMenu.items.size() - 1) action(Canvas.UP);
        action(Canvas.FIRE);
        assertSame(menu.dialog, menu.current);
        // press alone is used here because -6 confirms and the application stops, so nothing may
        // wait on the menu; the await below watches Application1.started instead.
        press(-6);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return !Application1.started;
            }
        }, 10000);
        // quitting saved the match in progress
        RecordStore store = RecordStore.openRecordStore("game", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
