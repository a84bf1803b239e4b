/*
 * Drives game 2's match rules frame by frame on the running emulator. The class boots game 2 once
 * and pauses Application2's own loop, and every test starts a fresh quick match through play.
 * frames then repeats the loop body with a fixed 40 ms step, so results don't hang on timing. Each
 * key press or release is followed by one frame, so the game has seen it before the next line.
 * Many tests set MatchState fields directly and call setState to jump into a phase. All tests
 * share the static match and the game's statics, and the class puts back the menu and the loop at
 * the end.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;

import emu.Emulator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match rules of game 2, played through CricketGame and MatchState as GameApp2 drives them.
 * The game loop is held paused and each test runs its frames itself, 40 ms apiece.
 */
public class MatchTest {
    /**
     * Key 5 serves as fire for batting, bowling, catching and closing the game's panels in these
     * tests.
     */
    static final int FIRE = Canvas.KEY_NUM5;
    /**
     * The current match's MatchState, taken again by every play call and read by flyInto and
     * framesUntilState.
     */
    static MatchState match;

    @BeforeClass
    public static void startGame2() throws Exception {
        Emulator.choose(2);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Application2.loaded && GameApp2.playScreen != null;
            }
        }, 30000);
        // With the loop paused, only frames() advances the game; the 200 ms sleep gives the game's
        // own thread time to see the flag first.
        Application2.paused = true;
        Thread.sleep(200);
    }

    @AfterClass
    public static void backToTheMenu() {
        // Ends the match and clears inMatch before the menu is shown, deletes the store named
        // "game", and lets the game loop run again.
        CricketGame.endInnings();
        MenuScreen.inMatch = false;
        GameApp2.showMenu();
        GameApp2.deleteStore("game");
        Application2.paused = false;
    }

    @Before
    public void startMatch() {
        // A fresh quick match (mode 0) before each test; some tests then replace it with play(1)
        // or play(2).
        play(0);
    }

    /** A match as the menu starts one: opponent confirmed, level 0, then the game screen. */
    static void play(int mode) {
        // Sets the static menu choices the match reads: the mode, play mode 0, difficulty 0, no
        // end on a wicket, and opponent 1 confirmed as the versus screen confirms it.
        MenuScreen.gameMode = mode;
        MenuScreen.playMode = 0;
        MenuScreen.difficulty = 0;
        MenuScreen.endOnWicket = false;
        VersusScreen.selectedPlayer = 1;
        VersusScreen.confirmSelection();
        MenuScreen.inMatch = true;
        // startLevel(0) sets up the match before the state switch shows the play screen, and one
        // frame runs so the bonus-object list is up before the FIRE tap.
        GameApp2.playScreen.startLevel(0);
        GameApp2.setState(GameApp2.SCREEN_GAME);
        frames(1);
        press(FIRE); // closes the bonus-object list
        release(FIRE);
        // Taken only after setup, because startLevel can replace CricketGame.gameState.
        match = CricketGame.gameState;
    }

    /** The ball in flight at the centre of an object, no fielder chasing it. */
    static void flyInto(int object) {
        // Per this helper's doc, state 6 is the ball in flight. Zeroing dragOffset and putting
        // ballPos at the object's region centre puts the ball on the object for the next frame's
        // check.
        match.setState(6);
        match.dragOffset[0] = match.dragOffset[1] = 0;
        MatchState.fillRegionCenter(match.ballPos, object);
        frames(1);
    }

    /** One pass of the game loop's body. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each pass fixes every timing field at one 40 ms frame: frameMillis and deltaTime in
            // milliseconds, and the other three in 16.16 seconds, (40 << 16) / 1000 = 2621. Motion
            // per frame is therefore the same on every run.
            Application2.frameMillis = Application2.deltaTime = 40;
            Application2.frameTime = Application2.frameDelta = Application2.offset = (40 << 16) / 1000;
            // Pending key events are handled before the screen updates, in the same order as the
            // loop body.
            Application2.processEvents();
            Application2.instance.updateScreen();
            if (Application2.loadingImage) {
                Application2.loadingImage = false;
            }
        }
    }

    /**
     * Sends the key to the canvas on display, then runs one frame so the game has acted on it when
     * the call returns.
     */
    static void press(int code) {
        ((BaseCanvas) Display.getDisplay(GameMidlet.instance).getCurrent()).keyPressed(code);
        frames(1);
    }

    static void release(int code) {
        ((BaseCanvas) Display.getDisplay(GameMidlet.instance).getCurrent()).keyReleased(code);
        frames(1);
    }

    /**
     * Steps at most limit frames and stops as soon as the match reaches the given state, failing
     * if it never does; a limit of 200 is 8 s of play at 40 ms a frame.
     */
    static void framesUntilState(int state, int limit) {
        for (int i = 0; i < limit && match.state != state; i++) {
            frames(1);
        }
        assertEquals(state, match.state);
    }

    @Test
    public void aDeliveryRunsFromFireThroughTheShotToItsResult() {
        // A new match waits in state 0 on its first ball; 30 frames (1.2 s) pass before FIRE
        // starts the delivery.
        assertEquals(0, match.state);
        assertEquals(1, match.ballsThisInnings);
        frames(30);
        press(FIRE);
        release(FIRE);
        // the computer bowls, the player bats: hold FIRE for power, release, then a direction
        framesUntilState(4, 200);
        // the delivery view draws the ball only while it is nearer than the eye
        assertEquals(0, CricketGame.cameraIndex);
        assertTrue(match.ballPos[1] < CricketGame.viewOrigin[1]);
        press(FIRE);
        // FIRE in state 4 starts the bat power bar (its state 1). Three frames of holding charge
        // it, and the release must leave yawLevel at zero or more.
        assertEquals(1, CricketGame.batPowerBar.state);
        frames(3);
        release(FIRE);
        assertTrue(match.yawLevel >= 0);
        // In state 8 the result type lies within 0 to 4. Closing that panel with FIRE after 30
        // frames moves on to ball 2.
        framesUntilState(8, 1000);
        assertTrue(match.resultType >= 0 && match.resultType <= 4);
        frames(30);
        press(FIRE);
        release(FIRE);
        assertEquals(2, match.ballsThisInnings);
    }

    @Test
    public void aSuperShotDoublesTheRunsAndTheBonusOfADelivery() {
        // With pressure maxed, setState(8) adds (4 + 2) × 2 = 12 runs to innings 0, counts one
        // four, and clears pressureMaxed.
        match.resultType = 0;
        match.lastDeliveryRuns = 4;
        match.extraRuns = 2;
        match.pressureMaxed = true;
        match.setState(8);
        assertEquals(12, match.runsPerInnings[0]);
        assertEquals(1, MatchStats.fours[0]);
        assertFalse(match.pressureMaxed);
    }

    @Test
    public void theThirdWicketEndsTheInningsAndTheSidesChange() {
        // With two wickets down, a wicket result (type 2) makes three, and bowledWickets[1] reads
        // 3 at once. The innings only turns after the panel is closed with FIRE, giving innings 1
        // with one ball, no wickets and side 1 batting.
        match.runsPerInnings[0] = 5;
        match.wicketsLost = 2;
        match.resultType = 2;
        match.setState(8);
        assertEquals(3, MatchStats.bowledWickets[1]);
        assertEquals(0, match.inningsIndex);
        frames(1);
        press(FIRE);
        release(FIRE);
        assertEquals(1, match.inningsIndex);
        assertEquals(1, match.inningsCount);
        assertEquals(1, match.ballsThisInnings);
        assertEquals(0, match.wicketsLost);
        assertEquals(1, CricketGame.battingSide);
        // the score reads batting side first, so it turns round with the innings
        assertEquals("0-5", GameApp2.playScreen.scoreText);
    }

    @Test
    public void passingTheTargetEndsTheMatchAndTheScoreGoesToTheMenu() {
        // In the second innings the chase stands at 8 against a first innings of 10, and a four
        // makes 12, which ends the match. Attract mode starts and matchResult becomes 10. After 7
        // s of frames (7000 / 40 + 2 = 177) the game is on the level screen.
        match.inningsCount = 1;
        match.inningsIndex = 1;
        match.runsPerInnings[0] = 10;
        match.runsPerInnings[1] = 8;
        match.resultType = 0;
        match.lastDeliveryRuns = 4;
        match.setState(8);
        assertTrue(CricketGame.attractMode);
        assertEquals(10, MenuScreen.matchResult);
        frames(7000 / 40 + 2);
        assertEquals(GameApp2.SCREEN_LEVEL, GameApp2.gameState);
    }

    @Test
    public void aCatchIsTakenOnlyWithinFourUnitsOfTheFielder() {
        // the player bowls and fields; the computer's shot is in the air
        match.inningsIndex = 1;
        // A catch is tried with FIRE while batHit is set and fielder 2 is the one chasing. 3 ×
        // 65536 puts the ball three whole 16.16 units from that fielder, inside the limit, so
        // hitStumps is set.
        match.isBowling = false;
        match.batHit = true;
        match.fielderIndex = 2;
        match.ballPos[0] = match.fielderPositions[2][0] + 3 * 65536;
        match.ballPos[1] = match.fielderPositions[2][1];
        press(FIRE);
        release(FIRE);
        assertTrue(match.hitStumps);
        match.hitStumps = false;
        // Five units away is past the limit, so the same tap sets missedStumps instead.
        match.ballPos[0] = match.fielderPositions[2][0] + 5 * 65536;
        press(FIRE);
        release(FIRE);
        assertFalse(match.hitStumps);
        assertTrue(match.missedStumps);
    }

    @Test
    public void aBonusObjectPaysItsRunsOncePerInnings() {
        // object 3 is worth 12, paying 6 runs
        flyInto(3);
        // Object 3 pays 6 runs into extraRuns, counts one hit and sets bit 8 of outMask. After
        // setState(0) for the next ball, a second hit on it pays nothing and hitCount stays at 1.
        assertEquals(6, match.extraRuns);
        assertEquals(1, match.hitCount);
        assertTrue((match.outMask & 8) != 0);
        match.setState(0);
        flyInto(3);
        assertEquals(0, match.extraRuns);
        assertEquals(1, match.hitCount);
    }

    @Test
    public void worldTourPaysForItsSpecialObjectByOverAndMovesToTheNext() throws Exception {
        // In world tour (mode 1), over 0's special object is value 5 and hitting it pays 5 extra
        // runs; starting the next ball with setState(0) moves currentOver to 1, whose object is
        // 24.
        play(1);
        assertEquals(5, MatchState.currentPatternValue());
        flyInto(5);
        // 3 runs plus (over 0 + 1) times the easy level's factor 2
        assertEquals(5, match.extraRuns);
        match.setState(0);
        assertEquals(1, MatchState.currentOver);
        assertEquals(24, MatchState.currentPatternValue());
    }

    @Test
    public void aPracticeStageSurvivedForThreeBallsIsCleared() {
        // Practice (mode 2) starts with two wickets down. With three balls bowled and a four, the
        // stage is cleared: attract mode starts, no wicket is added, and the level screen follows
        // 177 frames later.
        play(2);
        assertEquals(2, match.wicketsLost);
        match.ballsThisInnings = 3;
        match.resultType = 0;
        match.lastDeliveryRuns = 4;
        match.setState(8);
        assertTrue(CricketGame.attractMode);
        assertEquals(2, match.wicketsLost);
        frames(7000 / 40 + 2);
        assertEquals(GameApp2.SCREEN_LEVEL, GameApp2.gameState);
    }

    @Test
    public void aMatchInPlayIsSavedInGame2sStoreAndResumedFromIt() throws Exception {
        // These values are saved by saveAll into the store "2game", and no store named "game" is
        // made.
        match.runsPerInnings[0] = 37;
        match.wicketsLost = 2;
        match.ballsThisInnings = 10;
        match.pressure = 4;
        match.outMask = 8;
        GameApp2.saveAll();
        String[] stores = RecordStore.listRecordStores();
        assertTrue(java.util.Arrays.asList(stores).contains("2game"));
        assertFalse(java.util.Arrays.asList(stores).contains("game"));
        // the match is left and over, then the stored one comes back
        CricketGame.endInnings();
        MenuScreen.inMatch = false;
        GameApp2.showMenu();
        GameApp2.loadSaves();
        assertTrue(CricketGame.isPlayActive());
        assertEquals(0, match.state);
        assertEquals(37, match.runsPerInnings[0]);
        assertEquals(2, match.wicketsLost);
        assertEquals(11, match.ballsThisInnings);
        assertEquals(4, match.pressure);
        assertEquals(8, match.outMask);
        GameApp2.setState(GameApp2.SCREEN_GAME);
        assertSame(GameApp2.playScreen, BaseCanvas.current);
    }

    @Test
    public void continueAfterMainMenuInTheInGameMenuPlaysOnUnpaused() {
        match.runsPerInnings[0] = 21;
        // -7 is the right soft key; it pauses the match and opens the in-game menu, then KEY_NUM8
        // steps down at most 8 rows to MAIN MENU.
        press(-7);
        release(-7);
        assertTrue(CricketGame.paused);
        for (int i = 0; i < 8 && CricketGame.menuRoot.getSelected() != CricketGame.mainMenuEntry; i++) {
            press(Canvas.KEY_NUM8);
            release(Canvas.KEY_NUM8);
        }
        press(FIRE);
        release(FIRE);
        // MAIN MENU leaves for the level screen without ending the match. Going back to the game
        // then shows it unpaused, with row 1 of the in-game menu selected and its 21 runs intact.
        assertEquals(GameApp2.SCREEN_LEVEL, GameApp2.gameState);
        // the live match is kept over the stored one, and Continue plays it on
        GameApp2.loadSaves();
        GameApp2.setState(GameApp2.SCREEN_GAME);
        assertFalse(CricketGame.paused);
        assertEquals(1, CricketGame.menuRoot.selectedIndex);
        assertEquals(21, match.runsPerInnings[0]);
    }

    /** Opens the in-game menu with a soft key and picks an entry, as a user does. */
    static void choose(MenuItem entry) {
        // The loop stops after 8 steps, so an entry that is never reached shows up as a failed
        // assert later rather than a hang.
        press(-7);
        release(-7);
        for (int i = 0; i < 8 && CricketGame.menuRoot.getSelected() != entry; i++) {
            press(Canvas.KEY_NUM8);
            release(Canvas.KEY_NUM8);
        }
        press(FIRE);
        release(FIRE);
    }

    @Test
    public void theInGameMenuRestartsTheMatchOrLeavesForTheGameModePage() {
        // Restart sets the match back to 0 runs on ball 1 and unpauses it. After the bonus list is
        // closed, the game-mode entry leaves for the level screen showing menu page 1.
        match.runsPerInnings[0] = 21;
        choose(CricketGame.restartEntry);
        assertFalse(CricketGame.paused);
        assertEquals(0, match.runsPerInnings[0]);
        assertEquals(1, match.ballsThisInnings);
        press(FIRE); // closes the bonus-object list the restart shows
        release(FIRE);
        choose(CricketGame.modeEntry);
        assertEquals(GameApp2.SCREEN_LEVEL, GameApp2.gameState);
        assertEquals(1, MenuScreen.menuPage);
    }

    @Test
    public void theTutorialWaitsOnItsPagesAndPlaysThreeBallsASideInSlowMotion() {
        // startLevel(-1) starts the tutorial, whose pages are match states 10 to 15. Each page
        // must still be showing after 50 frames, and FIRE moves on from it.
        MenuScreen.returnToAltScreen = false;
        GameApp2.playScreen.startLevel(-1);
        GameApp2.setState(GameApp2.SCREEN_GAME);
        for (int page = 10; page <= 15; page++) {
            frames(50);
            assertEquals(page, match.state);
            press(FIRE);
            release(FIRE);
        }
        boolean slow = false;
        // Plays on for up to 20000 frames until the game leaves SCREEN_GAME, tapping FIRE whenever
        // the tutorial waits and checking that no innings passes three balls. slow records whether
        // any frame in state 4 ran at half the usual step, 2621 / 2 = 1310.
        for (int i = 0; i < 20000 && GameApp2.gameState == GameApp2.SCREEN_GAME; i++) {
            // the first side's total is out of reach, so the second side plays its three balls
            if (match.inningsIndex == 1) match.runsPerInnings[0] = 999;
            assertTrue(match.ballsThisInnings <= 3);
            frames(1);
            slow |= match.state == 4 && Application2.frameDelta == (40 << 16) / 1000 / 2;
            if (CricketGame.tutorialWaiting) {
                press(FIRE);
                release(FIRE);
            }
        }
        // At the end the second side has had its three balls, the menu is back on page 0, and the
        // tutorial counts as done.
        assertTrue(slow);
        assertEquals(1, match.inningsIndex);
        assertEquals(3, match.ballsThisInnings);
        assertEquals(0, MenuScreen.menuPage);
        assertTrue(MenuScreen.tutorialDone);
    }

    @Test
    public void skipTutorialInTheTutorialsMenuGoesBackToTheMainMenu() {
        // Skip tutorial from the in-game menu goes to the level screen on page 0 and marks the
        // tutorial done.
        MenuScreen.tutorialDone = false;
        MenuScreen.returnToAltScreen = false;
        GameApp2.playScreen.startLevel(-1);
        GameApp2.setState(GameApp2.SCREEN_GAME);
        frames(1);
        choose(CricketGame.skipEntry);
        assertEquals(GameApp2.SCREEN_LEVEL, GameApp2.gameState);
        assertEquals(0, MenuScreen.menuPage);
        assertTrue(MenuScreen.tutorialDone);
    }

    @Test
    public void aMatchIsKeptWhenTheMidletIsHiddenAndComesBackWhenShown() throws Exception {
        match.runsPerInnings[0] = 29;
        // pauseApp must set Application2.paused and keep the match, and startApp must bring back
        // the kept match and clear paused within 500 ms. paused is then set again so frames()
        // stays in control for later tests.
        Application2.paused = false;
        GameMidlet.instance.pauseApp();
        assertTrue(Application2.paused);
        // the match is lost meanwhile; showing the MIDlet again reads the kept one
        CricketGame.endInnings();
        MenuScreen.inMatch = false;
        match.runsPerInnings[0] = 0;
        GameMidlet.instance.startApp();
        Thread.sleep(500); // a hide of the canvas by the host would come meanwhile
        assertFalse(Application2.paused);
        Application2.paused = true;
        assertTrue(CricketGame.isPlayActive());
        assertEquals(29, match.runsPerInnings[0]);
    }

    @Test
    public void aChaseOfAFirstInningsWithoutRunsBowlsOnPastItsSixthBall() {
        // After the third wicket the second side chases a first innings of 0. With
        // ballsThisInnings forced to 7, the loop taps FIRE in states 0 and 2 and runs up to 600
        // frames. The delivery must reach state 5 or later with no run scored and no further ball
        // counted.
        match.wicketsLost = 2; // the third wicket falls before a run is scored
        match.resultType = 2;
        match.setState(8);
        frames(1);
        press(FIRE);
        release(FIRE);
        match.ballsThisInnings = 7;
        for (int i = 0; i < 600 && match.state < 5; i++) {
            if (match.state == 0 || match.state == 2) {
                press(FIRE);
                release(FIRE);
            }
            frames(1);
        }
        assertEquals(0, match.runsPerInnings[0]);
        assertEquals(7, match.ballsThisInnings);
        assertTrue("state " + match.state, match.state >= 5);
    }
}
