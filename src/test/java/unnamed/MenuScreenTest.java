/*
 * Plays game 2's menus with real key presses on the running emulator, where the game thread
 * handles each key. Tests run in name order and build on each other, each leaving the game where
 * the next one begins. They go from the title and sound question through matches in every mode,
 * continue, the tutorial, options, choosing an opponent, a win with name entry, and quit. Helpers
 * send a key and wait 200 ms, wait for a page or game state, walk a menu down to a labelled row,
 * and read record 1 of a store to check what was saved.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;

import emu.Emulator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Game 2's menu jobs, played with keys on the running game (one game per test JVM). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreenTest {
    /**
     * Key codes as the canvas receives them: number keys for fire and the four directions, -7 for
     * the right soft key and -8 for clear.
     */
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
            LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, SOFT_RIGHT = -7, CLEAR = -8;

    @BeforeClass
    public static void startGame2() throws Exception {
        Emulator.choose(2);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Application2.loaded && GameApp2.menuScreen != null && MenuScreen.mainScreen != null;
            }
        }, 30000);
    }

    /** Presses and releases a key through the shown canvas, so the game thread handles it. */
    static void key(int code) throws Exception {
        // The game loop runs freely here, so press and release are sent back to back, and the 200
        // ms sleep gives the game thread time to act before the next key.
        BaseCanvas canvas = (BaseCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        Thread.sleep(200);
    }

    static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) key(code);
    }

    /**
     * Passes once the game is on the level screen with this page showing, failing after 5 s.
     */
    static void awaitPage(final MenuOverlay page) throws Exception {
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp2.gameState == GameApp2.SCREEN_LEVEL && MenuScreen.pages[MenuScreen.menuPage] == page;
            }
        }, 5000);
    }

    static void awaitState(final int state) throws Exception {
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp2.gameState == state;
            }
        }, 10000);
    }

    /** Moves the selection of the menu down to the row with this text and chooses it. */
    static void choose(GameMenu menu, String label) throws Exception {
        // Moves down at most once per row, so a label that never comes up ends the loop and fails
        // the assert below instead of spinning; each row's text is read from its TextLabel child.
        for (int i = 0; i < menu.items.size() && !label.equals(((TextLabel) menu.getSelected().child).text); i++) {
            key(DOWN);
        }
        assertEquals(label, ((TextLabel) menu.getSelected().child).text);
        key(FIRE);
    }

    static void choose(String label) throws Exception {
        // Uses the menu that fills the page now showing.
        choose((GameMenu) MenuScreen.pages[MenuScreen.menuPage].content, label);
    }

    /** From a match: the in-game menu's MAIN MENU row. */
    static void leaveMatch() throws Exception {
        while (!CricketGame.paused) key(SOFT_RIGHT);
        // The loop above taps the right soft key until the match reports paused, and then MAIN
        // MENU leads back to the main page.
        choose(CricketGame.menuRoot, "MAIN MENU");
        awaitPage(MenuScreen.mainScreen);
    }

    static DataInputStream record(String store) throws Exception {
        // Record 1 holds the data these checks parse, and the store is closed before the bytes are
        // read.
        RecordStore rs = GameApp2.openStore(store);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void a_titleThenSoundQuestionThenMainMenu() throws Exception {
        // The title moves on at a key, and LEFT here opens the sound question. The right soft key
        // answers it with sound off and reaches the main menu.
        assertEquals(GameApp2.SCREEN_MENU, GameApp2.gameState);
        key(LEFT);
        assertSame(MenuScreen.dialogPage, MenuScreen.pages[MenuScreen.menuPage]);
        key(SOFT_RIGHT);
        awaitPage(MenuScreen.mainScreen);
        assertFalse(MenuScreen.soundOn);
    }

    @Test
    public void b_matchInEachGameModeAndTier() throws Exception {
        // The tutorial is marked done so PLAY goes straight to matches, and unlockLimits[0] = 9
        // opens more opponents; three LEFT presses from the current choice land on opponent 7,
        // which plays at level 2.
        MenuScreen.tutorialDone = true;
        MenuScreen.unlockLimits[0] = 9;
        // QUICK MATCH: the tier follows the opponent (7 is the first of the third tier)
        choose("PLAY");
        awaitPage(MenuScreen.gameModePage);
        choose("QUICK MATCH");
        awaitPage(MenuScreen.versusPage);
        keys(LEFT, 3);
        key(FIRE);
        awaitState(GameApp2.SCREEN_GAME);
        assertEquals(0, MenuScreen.gameMode);
        assertEquals(7, VersusScreen.selectedPlayer);
        assertEquals(2, CricketGame.currentLevel);
        leaveMatch();
        // WORLD TOUR, MEDIUM: the tier's highest unlocked opponent
        choose("PLAY");
        choose("WORLD TOUR");
        awaitPage(MenuScreen.tierPage);
        choose("MEDIUM");
        awaitPage(MenuScreen.versusPage);
        key(FIRE);
        awaitState(GameApp2.SCREEN_GAME);
        assertEquals(1, MenuScreen.gameMode);
        assertEquals(6, VersusScreen.selectedPlayer);
        assertEquals(1, CricketGame.currentLevel);
        leaveMatch();
        // PRACTICE, EASY
        choose("PLAY");
        choose("PRACTICE");
        awaitPage(MenuScreen.tierPage);
        choose("EASY");
        awaitPage(MenuScreen.versusPage);
        key(FIRE);
        awaitState(GameApp2.SCREEN_GAME);
        assertEquals(2, MenuScreen.gameMode);
        assertEquals(0, CricketGame.currentLevel);
        leaveMatch();
    }

    @Test
    public void c_continueResumesTheMatch() throws Exception {
        // CONTINUE resumes the practice match the previous test left, so mode 2 is still set.
        choose("CONTINUE");
        awaitState(GameApp2.SCREEN_GAME);
        assertEquals(2, MenuScreen.gameMode);
        leaveMatch();
    }

    @Test
    public void d_tutorialFirstThenBackToThePageItCameFrom() throws Exception {
        // With tutorialDone false, QUICK MATCH first shows a dialog, and FIRE there starts the
        // tutorial. Skipping it from the in-game menu returns to the versus page, marks it done
        // and leaves returnToAltScreen false. CLEAR and then the soft key climb back to the main
        // menu.
        MenuScreen.tutorialDone = false;
        choose("PLAY");
        choose("QUICK MATCH");
        awaitPage(MenuScreen.dialogPage);
        key(FIRE);
        awaitState(GameApp2.SCREEN_GAME);
        assertTrue(CricketGame.tutorialMode);
        while (!CricketGame.paused) key(SOFT_RIGHT);
        choose(CricketGame.menuRoot, "SKIP TUTORIAL");
        awaitPage(MenuScreen.versusPage);
        assertTrue(MenuScreen.tutorialDone);
        assertFalse(MenuScreen.returnToAltScreen);
        key(CLEAR);
        key(SOFT_RIGHT);
        awaitPage(MenuScreen.mainScreen);
    }

    @Test
    public void e_optionsKeptInTheOptionsStore() throws Exception {
        // FIRE on the first options row turns sound on, and the wicket-replay row flips
        // endOnWicket. Both fields are then set back by hand and read again from the options
        // store, so the test only passes if both were written there.
        boolean wicket = MenuScreen.endOnWicket;
        choose("OPTIONS");
        awaitPage(MenuScreen.optionsPage);
        key(FIRE);
        choose(wicket ? "WICKET REPLAY: ON" : "WICKET REPLAY: OFF");
        assertTrue(MenuScreen.soundOn);
        assertEquals(!wicket, MenuScreen.endOnWicket);
        key(SOFT_RIGHT);
        awaitPage(MenuScreen.mainScreen);
        MenuScreen.soundOn = false;
        MenuScreen.endOnWicket = wicket;
        MenuScreen.readSettings(record("options"));
        assertTrue(MenuScreen.soundOn);
        assertEquals(!wicket, MenuScreen.endOnWicket);
    }

    @Test
    public void f_versusPicksAmongTheUnlockedAndPreviewsOneLocked() throws Exception {
        // With unlockLimits[0] at 2, RIGHT goes from 1 to 3 in two presses and then wraps to 1,
        // and LEFT brings back 3. FIRE on 3 opens a dialog instead of a match, and FIRE closes it
        // again.
        MenuScreen.unlockLimits[0] = 2;
        VersusScreen.selectedPlayer = 1;
        choose("PLAY");
        choose("QUICK MATCH");
        awaitPage(MenuScreen.versusPage);
        keys(RIGHT, 2);
        assertEquals(3, VersusScreen.selectedPlayer);
        key(RIGHT);
        assertEquals(1, VersusScreen.selectedPlayer);
        key(LEFT);
        key(FIRE);
        awaitPage(MenuScreen.dialogPage);
        key(FIRE);
        awaitPage(MenuScreen.versusPage);
    }

    @Test
    public void g_aWinUnlocksAndTheScoreGetsANameKeptInItsTable() throws Exception {
        // Starts a match from the versus page the previous test left, then sets a 40 to 30 result
        // and a score of 999. Ending the innings and calling returnToMenu must show the result
        // page, raise unlockLimits[0] to 3 and clear inMatch.
        key(LEFT);
        key(FIRE);
        awaitState(GameApp2.SCREEN_GAME);
        assertTrue(MenuScreen.inMatch);
        CricketGame.gameState.runsPerInnings[0] = 40;
        CricketGame.gameState.runsPerInnings[1] = 30;
        MenuScreen.matchResult = 999;
        // the match is over (as MatchState.finishInnings leaves it), and its end hands the result to the menu
        CricketGame.endInnings();
        CricketGame.gameState.returnToMenu();
        awaitPage(MenuScreen.resultPage);
        assertEquals(3, MenuScreen.unlockLimits[0]);
        assertFalse(MenuScreen.inMatch);
        key(FIRE);
        awaitPage(MenuScreen.statsPage);
        key(FIRE);
        awaitPage(MenuScreen.namePage);
        // In the name entry UP turns the first letter from A to B and three FIREs confirm the
        // letters, so the 999 score heads the table as BAA. Both the hiscore and options stores
        // must hold the new data.
        key(UP);
        keys(FIRE, 3);
        awaitPage(MenuScreen.scoresPage);
        ScoreEntry top = (ScoreEntry) GameApp2.hiScores.entries.elementAt(0);
        assertEquals(999, top.score);
        assertEquals("BAA", top.name);
        HighScores stored = new HighScores();
        stored.read(record("hiscore"));
        assertEquals("BAA", ((ScoreEntry) stored.entries.elementAt(0)).name);
        MenuScreen.readSettings(record("options"));
        assertEquals(3, MenuScreen.unlockLimits[0]);
    }

    @Test
    public void h_quitAsksYesNoThenLeavesToThePack() throws Exception {
        // FIRE leaves the score table for the main menu. QUIT's dialog is first declined with the
        // soft key, then accepted with FIRE, which must unload game 2 and clear
        // Application2.loaded.
        key(FIRE);
        awaitPage(MenuScreen.mainScreen);
        // the match ended, so there is nothing to continue
        assertEquals("PLAY", ((TextLabel) ((GameMenu) MenuScreen.mainScreen.content).getSelected().child).text);
        choose("QUIT");
        awaitPage(MenuScreen.dialogPage);
        key(SOFT_RIGHT);
        awaitPage(MenuScreen.mainScreen);
        choose("QUIT");
        awaitPage(MenuScreen.dialogPage);
        key(FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return !Application2.loaded;
            }
        }, 5000);
    }

    @Test
    public void i_aMenuSkipsItsHiddenRows() throws Exception {
        // Builds a menu by hand, with row 0 made with false and row 2 hidden. Layout must select
        // row 1 first and give row 2 no space, so row 3 starts where row 1 ends. After the two
        // handleKeys calls the listener must have been handed row 3.
        final MenuItem[] chosen = new MenuItem[1];
        GameMenu menu = new GameMenu();
        MenuItem[] rows = new MenuItem[]{new MenuItem(false), new MenuItem(true), new MenuItem(true), new MenuItem(true)};
        for (int i = 0; i < rows.length; i++) {
            rows[i].child = new TextLabel(MenuScreen.smallFont, "ROW");
            menu.add(rows[i]);
        }
        rows[2].hidden = true;
        menu.listener = new MenuListener() {
            public void onMenuEvent(MenuComponent m) {
            }

            public void actionPerformed(MenuComponent m, MenuItem item) {
                chosen[0] = item;
            }
        };
        menu.layout();
        assertEquals(1, menu.selectedIndex);
        assertEquals(rows[1].bounds.y + rows[1].bounds.height, rows[3].bounds.y);
        menu.handleKeys(8, -1);
        menu.handleKeys(16, -1);
        assertSame(rows[3], chosen[0]);
    }

    @Test
    public void j_textWrapsAtItsWidthAndScrollsWithinItsHeight() throws Exception {
        // The box is as wide as "AAAA BBBB" and one line high, so the text lays out as three
        // lines: "AAAA BBBB", "CCCC" and "D". Scrolling then stays between minus two line heights
        // and 0.
        TextDialog text = new TextDialog();
        text.bounds.width = (short) MenuScreen.smallFont.stringWidth("AAAA BBBB");
        text.bounds.height = MenuScreen.smallFont.getHeight();
        text.setText(MenuScreen.smallFont, "AAAA BBBB CCCC\nD");
        assertEquals(3 * MenuScreen.smallFont.getHeight(), text.textBounds.height);
        text.scrollBy(-1000);
        assertEquals(-2 * MenuScreen.smallFont.getHeight(), text.scrollY);
        text.scrollBy(1000);
        assertEquals(0, text.scrollY);
    }
}
