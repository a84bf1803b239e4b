/*
 * Plays game 1's match modes through the real key path, then calls GameWorld's statics directly to
 * pin its scoring, table, bracket, challenge and shot rules. The tests share the static midlet,
 * menu and GameWorld state and run in name order, and later tests start where earlier ones stop.
 * For example, test b leaves a resumed match running, and test c first quits it to the menu. The
 * unit tests g to m set only the fields they depend on. tap, action and await(stage) gate each
 * step on the game's key polls, the menu animation and GameApp1's state switch.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.*;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.lib.sys.Application1;

import emu.Emulator;

import game.Game;
import game.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game 1's match jobs, each played from the main menu with game 1's keys while GameApp1 runs the
 * match; the match is moved close to its end under the in-match menu, which holds play. Then the
 * rules the jobs rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWorldTest {
    /**
     * Shared by all tests and set in startGame1.
     */
    static GameMidlet midlet;
    static MenuScreen menu;

    @BeforeClass
    public static void startGame1() throws Exception {
        midlet = Emulator.start();
        // Each store is deleted in its own try, so a missing "game" store does not keep
        // "challenge" from being cleared, and no saved match or challenge progress from an earlier
        // run carries in.
        for (int i = 0; i < 2; i++) {
            try {
                RecordStore.deleteRecordStore(i == 0 ? "game" : "challenge");
            } catch (Exception e) {
            }
        }
        // GameWorld's statics outlive a test class in the same JVM, so this flag is cleared by
        // hand as well as the stores.
        GameWorld.inProgress = false;
        Emulator.choose(1);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Application1.started && MenuScreen.instance != null && MenuScreen.instance.state == 4;
            }
        }, 20000);
        menu = MenuScreen.instance;
        // Key 1 passes the title and -6 answers the sound prompt, which leaves the main menu
        // showing.
        tap(Canvas.KEY_NUM1);
        tap(-6);
    }

    static void tap(int keyCode) throws Exception {
        // Press and release go to the current Canvas by reflection, which finds only public
        // methods. The method then waits, up to 3 seconds each, for the game to have polled the
        // key away and for any menu animation to end.
        Canvas canvas = (Canvas) midlet.getDisplay().getCurrent();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Game.keyCount() == 0 && Game.keys == 0 && Game.prevKeys == 0;
            }
        }, 3000);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return menu.animationPhase == 1;
            }
        }, 3000);
    }

    static void action(int gameAction) throws Exception {
        // getKeyCode turns a Canvas game action into this device's key code through the current
        // Canvas.
        tap(((Canvas) midlet.getDisplay().getCurrent()).getKeyCode(gameAction));
    }

    static void await(final int stage) throws Exception {
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                // Waits up to 8 seconds for a running match (gameState 2) at the given session
                // stage with no state switch under way. The tests see stage 1 once play() starts a
                // match, 2 during play, 3 after the first innings (test g), 4 at the result, 5 at
                // the run chart and 6 at the series table.
                return GameApp1.gameState == 2 && GameWorld.session.stage == stage && !GameApp1.switchingState;
            }
        }, 8000);
    }

    /** From the main menu through Game Select, the mode's page and its setup into the match. */
    static void play(int mode) throws Exception {
        // Up to six DOWN presses bring the selection to Start; the bound keeps an unexpected menu
        // from looping forever.
        for (int i = 0; i < 6 && MenuScreen.mainMenu.getSelected() != MenuScreen.startItem; i++) action(Canvas.DOWN);
        action(Canvas.FIRE);
        // With a saved match, Start first asks a question, and FIRE answers it so that Game Select
        // opens.
        if (menu.current == menu.dialog) action(Canvas.FIRE);
        assertSame(MenuScreen.gameSelectMenu, menu.current);
        // Mode m sits at item m + 1 of Game Select, at most seven DOWN presses away.
        for (int i = 0; i < 7 && MenuScreen.gameSelectMenu.selected != mode + 1; i++) action(Canvas.DOWN);
        // FIRE opens the mode's page, FIRE again opens its setup, and a third FIRE starts the
        // match; mode 5 starts after two.
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        if (mode != 5) action(Canvas.FIRE);
        await(1);
    }

    /** Holds play with the in-match menu while the match is set near a point, then plays on. */
    static void hold(Runnable change) throws Exception {
        tap(-7);
        // change runs on the test thread between the two -7 taps that open and close the menu.
        // menuOpen is checked first, so the fields are only set while play is held.
        assertTrue(GameWorld.menuOpen);
        change.run();
        tap(-7);
    }

    /** In the second innings, the ball ends now with one run, as when its message has shown. */
    static void endBallWith(final int runs0, final int runs1, final int balls1) throws Exception {
        // With phase DEAD and timer 0, the next frame closes the ball, adding ballRuns to runs[1]
        // and one ball to balls[1]. For example, endBallWith(80, 40, 29) leaves 41 off 30 balls,
        // which ends a 5-over chase.
        hold(new Runnable() {
            public void run() {
                GameWorld.innings = 1;
                GameWorld.runs[0] = runs0;
                GameWorld.runs[1] = runs1;
                GameWorld.balls[1] = balls1;
                GameWorld.phase = GameWorld.DEAD;
                GameWorld.timer = 0;
                GameWorld.ballRuns = 1;
                GameWorld.out = false;
            }
        });
    }

    static void paintsWithoutFault() {
        // Paints the match screen into an off-screen 240x320 image; any exception thrown during
        // the paint fails the test.
        GameApp1.gameWorld.paint(Image.createImage(240, 320).getGraphics());
    }

    /** From the result past the run chart to the menu's play-again question. */
    static void toPlayAgain() throws Exception {
        // FIRE on the result shows the run chart at stage 5, which is painted once, and a second
        // FIRE leaves the match for the menu's question. The finished match is no longer kept, so
        // hasGame reports none.
        action(Canvas.FIRE);
        await(5);
        paintsWithoutFault();
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == menu.dialog;
            }
        }, 5000);
        assertFalse(GameWorld.hasGame());
    }

    /** NO to playing again goes to Game Select; BACK to the main menu. */
    static void playAgainNo() throws Exception {
        // -7 answers NO and Game Select opens. Once its animation ends, a second -7 backs out to
        // the main menu, where the next play() starts.
        tap(-7);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return menu.current == MenuScreen.gameSelectMenu && menu.animationPhase == 1;
            }
        }, 5000);
        tap(-7);
    }

    @Test
    public void a_oneDayMatchOfFiveOversIsPlayedToItsResult() throws Exception {
        play(0);
        // Mode 0 plays five overs, with the player's side batting first.
        assertEquals(5, GameWorld.challenges.overs);
        assertEquals(GameWorld.player, GameWorld.batting[0]);
        action(Canvas.FIRE);
        await(2);
        // the tenth wicket: a straight ball left alone
        hold(new Runnable() {
            public void run() {
                GameWorld.wickets[0] = 9;
                GameWorld.runs[0] = 80;
                GameWorld.phase = GameWorld.RUN_UP;
                GameWorld.timer = 0;
                GameWorld.line = 0;
                GameWorld.length = 0;
                GameWorld.type = 0;
            }
        });
        // No key goes in after the menu closes, so the straight full ball is left alone. The tenth
        // wicket closes the first innings on 80 runs at stage 3, and FIRE then starts the second
        // innings.
        await(3);
        assertEquals(10, GameWorld.wickets[0]);
        action(Canvas.FIRE);
        await(2);
        // A fresh ball in the second innings starts in AIM_SIDE.
        assertEquals(GameWorld.AIM_SIDE, GameWorld.phase);
        endBallWith(80, 40, 29);
        await(4);
        assertEquals(GameWorld.player, GameWorld.winner);
        // 41 off the full 30 balls falls short of 80, so the first side wins by 80 - 41 = 39 runs.
        assertEquals("ENGLAND WON BY 39 RUNS", GameWorld.result());
        toPlayAgain();
        playAgainNo();
    }

    @Test
    public void b_twentyTwentyLeftThroughTheMatchMenuAndResumedWithContinue() throws Exception {
        play(2);
        // Mode 2 sets 20 overs.
        assertEquals(20, GameWorld.challenges.overs);
        action(Canvas.FIRE);
        await(2);
        hold(new Runnable() {
            public void run() {
                GameWorld.runs[0] = 37;
            }
        });
        // Leaving through the in-match menu's second entry keeps the match, so the main menu shows
        // Continue at item 0.
        tap(-7);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == MenuScreen.mainMenu && menu.animationPhase == 1;
            }
        }, 5000);
        assertFalse(((Item) MenuScreen.mainMenu.items.elementAt(0)).hidden);
        // the whole match goes into the saved record and comes back from it
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameWorld.saveState(new DataOutputStream(bytes));
        // Runs and mode are cleared in memory, so the values seen after Continue can only come
        // from the bytes read back.
        GameWorld.runs[0] = 0;
        GameWorld.mode = 0;
        GameWorld.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Up to six UP presses reach item 0, Continue, which resumes straight into play at stage
        // 2.
        for (int i = 0; i < 6 && MenuScreen.mainMenu.selected != 0; i++) action(Canvas.UP);
        action(Canvas.FIRE);
        await(2);
        assertEquals(2, GameWorld.mode);
        assertEquals(37, GameWorld.runs[0]);
        assertEquals(20, GameWorld.challenges.overs);
    }

    @Test
    public void c_triangularSeriesShowsItsTable() throws Exception {
        // Test b ended inside its resumed match, so the in-match menu's second entry first takes
        // the game back to the main menu.
        tap(-7);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        // A saved match exists now, so play() answers Start's question.
        play(3);
        final int[][] f = GameWorld.challenges.fixtures;
        assertEquals(3, f.length);
        action(Canvas.FIRE);
        await(2);
        // The first side wins 100 to 51, and two FIREs pass the result and the run chart to reach
        // the table at stage 6.
        endBallWith(100, 50, 29);
        await(4);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        await(6);
        // In a table row, column 1 counts wins and column 2 counts losses, here for the two sides
        // of fixture 0.
        assertEquals(1, GameWorld.table[f[0][0]][1]);
        assertEquals(1, GameWorld.table[f[0][1]][2]);
        paintsWithoutFault();
        // FIRE from the table sets up fixture 1 at stage 1, with f[1][1] batting second.
        action(Canvas.FIRE);
        await(1);
        assertEquals(f[1][1], GameWorld.batting[1]);
        action(Canvas.FIRE);
        await(2);
        // the second fixture is lost, the third is resulted without play
        endBallWith(100, 100, 10);
        await(4);
        // 101 beats 100 with batting[1]'s wickets still standing, so f[1][1] wins.
        assertEquals(f[1][1], GameWorld.winner);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        await(6);
        // Once the third fixture is settled, column 0 for f[2][0] reaches 2.
        assertEquals(2, GameWorld.table[f[2][0]][0]);
        int[] order = GameWorld.standings();
        assertEquals(1, GameWorld.table[order[0]][1]);
        // After the last fixture, FIRE on the table goes to the play-again question rather than to
        // another fixture.
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == menu.dialog;
            }
        }, 5000);
        playAgainNo();
    }

    @Test
    public void d_tournamentIsWonThroughTheBracketThenEndedByALoss() throws Exception {
        play(4);
        final int[][] f = GameWorld.challenges.fixtures;
        for (int round = 0; round < 3; round++) {
            // The player starts the bracket at fixture 0 and moves to fixtures 4 and 6 on each
            // win.
            assertEquals(round == 0 ? 0 : round == 1 ? 4 : 6, GameWorld.fixture);
            assertEquals(f[GameWorld.fixture][1], GameWorld.batting[1]);
            action(Canvas.FIRE);
            await(2);
            // Each round is won 100 to 11, so batting[1] never reaches the target.
            endBallWith(100, 10, 29);
            await(4);
            action(Canvas.FIRE);
            // Between rounds, two FIREs lead to the next fixture's stage 1; after the final, a
            // single FIRE shows the closing lines.
            if (round < 2) {
                action(Canvas.FIRE);
                await(1);
            }
        }
        assertEquals("TROPHY WON!", GameWorld.lines()[3]);
        // the other fixtures went the home side's way
        assertEquals(1, GameWorld.table[f[1][1]][2]);
        assertEquals(2, GameWorld.table[f[5][0]][1]);
        assertEquals(1, GameWorld.table[f[5][1]][2]);
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == menu.dialog;
            }
        }, 5000);
        // YES plays the mode again: lost in the quarter-final, the run ends
        action(Canvas.FIRE);
        await(1);
        // The new run starts again at fixture 0.
        assertEquals(0, GameWorld.fixture);
        action(Canvas.FIRE);
        await(2);
        // 31 beats 30, so the opponent batting second wins and the run ends.
        endBallWith(30, 30, 10);
        await(4);
        assertEquals("KNOCKED OUT", GameWorld.lines()[3]);
        toPlayAgain();
        playAgainNo();
    }

    @Test
    public void e_challengeOneWonUnlocksChallengeTwoInTheStore() throws Exception {
        // Before any challenge is won, challenge 1 is locked.
        assertTrue(GameWorld.challenges.isLocked(1));
        play(1);
        // Challenge one begins mid-chase with England batting second: runs[0] + 1 - runs[1] = 12
        // runs needed, 300 - balls[1] = 6 balls left and 10 - wickets[1] = 3 wickets in hand.
        assertEquals(Teams.ENGLAND, GameWorld.batting[1]);
        assertEquals(1, GameWorld.innings);
        assertEquals(12, GameWorld.runs[0] + 1 - GameWorld.runs[1]);
        assertEquals(6, 300 - GameWorld.balls[1]);
        assertEquals(3, 10 - GameWorld.wickets[1]);
        action(Canvas.FIRE);
        await(2);
        // 241 passes 240 on ball 300, so England wins the challenge.
        endBallWith(240, 240, 299);
        await(4);
        // Winning completes challenge index 0 and unlocks index 1.
        assertTrue(GameWorld.challenges.isCompleted(0));
        assertFalse(GameWorld.challenges.isLocked(1));
        // saved at once: what a restarted MIDlet reads
        RecordStore store = RecordStore.openRecordStore("challenge", false);
        // A fresh Progress reads record 1 of the store, so it sees only what was written there,
        // not the in-memory flags.
        GameWorld.Progress read = new GameWorld.Progress();
        read.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        store.closeRecordStore();
        assertTrue(read.isCompleted(0));
        assertFalse(read.isLocked(1));
        // Only the next challenge is unlocked, and index 2 stays locked.
        assertTrue(read.isLocked(2));
        toPlayAgain();
        playAgainNo();
    }

    @Test
    public void f_practiceNetsGiveAdviceAndNoResult() throws Exception {
        play(5);
        // Practice keeps no match to continue.
        assertFalse(GameWorld.hasGame());
        action(Canvas.FIRE);
        await(2);
        hold(new Runnable() {
            public void run() {
                // 600 balls and ten wickets would end an innings in a match, but in practice play
                // goes on.
                GameWorld.balls[0] = 600;
                GameWorld.wickets[0] = 10;
                GameWorld.phase = GameWorld.RUN_UP;
                GameWorld.timer = 0;
                GameWorld.advice = "";
                GameWorld.line = 0;
                GameWorld.length = 0;
            }
        });
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.balls[0] == 601;
            }
        }, 8000);
        // The ball left alone counts as ball 601, play stays at stage 2, and the advice set for
        // that ball replaces the empty string.
        assertEquals(2, GameWorld.session.stage);
        assertEquals("PLAY A SHOT", GameWorld.advice);
        tap(-7);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return GameApp1.gameState == 1 && menu.current == MenuScreen.mainMenu;
            }
        }, 5000);
        // Leaving practice keeps nothing, so Continue stays hidden.
        assertTrue(((Item) MenuScreen.mainMenu.items.elementAt(0)).hidden);
    }

    @Test
    public void g_inningsEndOnTenWicketsTheOversOrThePassedTarget() {
        // Mode 0 with a single fixture of one over gives a six-ball innings.
        GameWorld.mode = 0;
        GameWorld.challenges.setFixtures(new int[][] {{Teams.ENGLAND, 0}}, new int[] {1});
        GameWorld.challenges.overs = 1;
        GameWorld.startFixture();
        // Five singles keep the first innings going; the sixth ball, a dot, ends it at 5 runs and
        // stage 3.
        for (int i = 0; i < 5; i++) GameWorld.endBall(1, false);
        assertEquals(0, GameWorld.innings);
        GameWorld.endBall(0, false);
        assertEquals(1, GameWorld.innings);
        assertEquals(3, GameWorld.session.stage);
        // With nine down, one more wicket ends the chase at 0 runs, so England wins by 5 - 0 = 5
        // runs.
        GameWorld.wickets[1] = 9;
        GameWorld.endBall(0, true);
        assertEquals(4, GameWorld.session.stage);
        assertEquals("ENGLAND WON BY 5 RUNS", GameWorld.result());
        // The restarted fixture is set mid-chase: a target of 5 with three wickets down.
        GameWorld.startFixture();
        GameWorld.innings = 1;
        GameWorld.runs[0] = 5;
        GameWorld.wickets[1] = 3;
        GameWorld.session.stage = 2;
        // Five runs only tie the score, so play stays at stage 2. One more run passes it, and
        // batting[1] wins with 10 - 3 = 7 wickets left.
        GameWorld.endBall(5, false);
        assertEquals(2, GameWorld.session.stage);
        GameWorld.endBall(1, false);
        assertEquals(4, GameWorld.session.stage);
        assertEquals(GameWorld.batting[1], GameWorld.winner);
        assertEquals(GameWorld.name(GameWorld.batting[1]) + " WON BY 7 WICKETS", GameWorld.result());
        // endMatch reads the runs afresh, and with both totals at 5 the result is a tie.
        GameWorld.runs[1] = 5;
        GameWorld.endMatch();
        assertEquals("MATCH TIED", GameWorld.result());
    }

    @Test
    public void h_seriesOrderIsWinsThenRunRate() {
        // Gives three sides, three fixtures and a fresh ten-team table. record takes each side's
        // runs and balls and then the winner, so side 9 totals 90 + 150 = 240 off 60 balls.
        GameWorld.challenges.setFixtures(new int[][] {{1, 9}, {1, 2}, {9, 2}}, new int[] {1, 1, 1});
        GameWorld.table = new int[10][5];
        GameWorld.record(1, 100, 30, 9, 90, 30, 1);
        GameWorld.record(1, 80, 30, 2, 81, 20, 2);
        GameWorld.record(9, 150, 30, 2, 100, 30, 9);
        // one win each: 9 has 240 off 60 balls, 1 has 180 off 60, 2 has 181 off 50
        assertArrayEquals(new int[] {9, 2, 1}, GameWorld.standings());
        // Run rate is runs per six balls to two places: 181 * 6 / 50 = 21.72.
        assertEquals("21.72", GameWorld.runRate(2));
        // A second win for side 2 puts it first whatever the run rates.
        GameWorld.record(2, 1, 6, 1, 0, 6, 2);
        assertEquals(2, GameWorld.standings()[0]);
    }

    @Test
    public void i_bracketGoesTheHomeSidesWayToThePlayersNextRound() {
        // Seven fixtures: four quarter-finals, two semi-finals whose sides are given here, and a
        // final, with player 1 in fixture 0.
        GameWorld.challenges.setFixtures(new int[][] {{1, 3}, {4, 5}, {6, 7}, {8, 9}, {1, 6}, {4, 8}, {1, 4}},
            new int[] {1, 1, 1, 1, 1, 1, 0});
        GameWorld.table = new int[10][5];
        GameWorld.player = 1;
        GameWorld.fixture = 0;
        // Moving on from the player's fixture resolves the other quarter-finals for their
        // first-listed side: 4, 6 and 8 win and 5 loses. The player moves to fixture 4.
        GameWorld.nextFixture();
        assertEquals(4, GameWorld.fixture);
        assertEquals(1, GameWorld.table[4][1]);
        assertEquals(1, GameWorld.table[8][1]);
        assertEquals(1, GameWorld.table[5][2]);
        // The other semi-final, 4 against 8, goes to side 4, which now has two wins, and the
        // player reaches the final at fixture 6.
        GameWorld.nextFixture();
        assertEquals(6, GameWorld.fixture);
        assertEquals(2, GameWorld.table[4][1]);
        // Past the final, the fixture index reaches 7, one beyond the last fixture.
        GameWorld.nextFixture();
        assertEquals(7, GameWorld.fixture);
    }

    @Test
    public void j_onlyAWonChallengeCompletesAndUnlocksTheNext() {
        // Fresh completed and unlocked flags for six challenges.
        GameWorld.challenges.completed = new boolean[6];
        GameWorld.challenges.unlocked = new boolean[6];
        GameWorld.mode = 1;
        GameWorld.player = Teams.ENGLAND;
        GameWorld.challengeIndex = 0;
        GameWorld.batting[0] = 0;
        GameWorld.batting[1] = Teams.ENGLAND;
        GameWorld.runs[0] = 100;
        GameWorld.runs[1] = 90;
        // England batting second loses 90 to 100, so challenge 0 is not completed and challenge 1
        // stays locked.
        GameWorld.endMatch();
        assertFalse(GameWorld.challenges.isCompleted(0));
        assertTrue(GameWorld.challenges.isLocked(1));
        GameWorld.challengeIndex = 5;
        GameWorld.challenges.unlock(5);
        // 101 passes 100, so challenge 5, the last one, is completed, and completing it unlocks no
        // earlier challenge.
        GameWorld.runs[1] = 101;
        GameWorld.endMatch();
        assertTrue(GameWorld.challenges.isCompleted(5));
        assertTrue(GameWorld.challenges.isLocked(4));
        // Mode is set back to 0 for the tests that follow.
        GameWorld.mode = 0;
    }

    @Test
    public void k_shotOutcomesFollowShotTimingAndBall() {
        // a straight ball left alone is out; a short one is not
        assertEquals(GameWorld.OUT, GameWorld.outcome(-1, 0, 0, 1, 0, 0));
        assertEquals(0, GameWorld.outcome(-1, 0, 0, 2, 0, 0));
        // loft of a full ball: six when timed, a catch when late, out when very late
        assertEquals(6, GameWorld.outcome(5, 20, 0, 0, 0, 0));
        assertEquals(GameWorld.CATCH, GameWorld.outcome(5, 300, 1, 0, 1, 0));
        // a drive of a full straight ball: four, fewer runs when mistimed; a late drive of a short
        // ball outside off is edged
        assertEquals(4, GameWorld.outcome(4, -50, 0, 0, 0, 0));
        assertEquals(1600, GameWorld.outcome(4, -150, 0, 0, 0, 0));
        assertEquals(GameWorld.OUT, GameWorld.outcome(4, 400, -1, 2, 0, 0));
        // standing on the wrong side of the ball costs the shot a step
        assertEquals(1600, GameWorld.outcome(6, 0, -1, 0, 1, 0));
        // crouch under a short ball, out to a straight full one
        assertEquals(0, GameWorld.outcome(1, 0, 0, 2, 0, 0));
        assertEquals(GameWorld.OUT, GameWorld.outcome(1, 0, 0, 0, 0, 0));
    }

    @Test
    public void l_aSingleRunsCancelsOrIsRunOut() {
        // The player's side bats here. The second loop sets batting[0] to side 0 instead, so that
        // the player fields.
        GameWorld.player = Teams.ENGLAND;
        GameWorld.batting[0] = Teams.ENGLAND;
        GameWorld.innings = 0;
        for (int i = 0; i < 3; i++) {
            GameWorld.phase = GameWorld.FIELD;
            GameWorld.timer = 0;
            // The cases run by i: case 0 runs a single against a 900 ms return; case 1 starts the
            // run and then cancels it with a second key; case 2 runs against a 500 ms return and
            // is run out.
            GameWorld.returnTime = i == 2 ? 500 : 900;
            GameWorld.ballRuns = 0;
            GameWorld.running = false;
            GameWorld.out = false;
            GameWorld.play(0x10, 100);
            if (i == 1) GameWorld.play(0x200, 100);
            GameWorld.play(0, i == 2 ? 450 : 650);
            GameWorld.play(0, 200);
            assertEquals(GameWorld.DEAD, GameWorld.phase);
            assertEquals(i == 0 ? 1 : 0, GameWorld.ballRuns);
            assertEquals(i == 2, GameWorld.out);
        }
        // fielding: FIRE while a catch comes down takes it; none drops it for a run
        GameWorld.batting[0] = 0;
        for (int i = 0; i < 2; i++) {
            GameWorld.phase = GameWorld.FIELD;
            GameWorld.catchable = true;
            GameWorld.timer = 0;
            GameWorld.returnTime = GameWorld.CATCH_MS;
            GameWorld.ballRuns = 0;
            GameWorld.out = false;
            GameWorld.play(0, 400);
            GameWorld.play(i == 0 ? 0x10 : 0, 600);
            assertEquals(i == 0, GameWorld.out);
            assertEquals(i, GameWorld.ballRuns);
        }
    }

    @Test
    public void m_tableCellsLandInTheirRow() {
        // Three rows of two cells. setCell takes row then column, the reverse of getCell, so each
        // value must come back in the row it was set in.
        TableView t = new TableView();
        t.rowCount = 3;
        t.cells = new String[6];
        for (int r = 0; r < 3; r++) {
            t.setCell(r, 0, "N" + r);
            t.setCell(r, 1, "" + r);
        }
        // layout and paint read getCell(column, row)
        assertEquals("N2", t.getCell(0, 2));
        assertEquals("1", t.getCell(1, 1));
    }

    @Test
    public void n_quitBackToThePack() throws Exception {
        // Cleared first, so a match left over from the tests above plays no part in quitting.
        GameWorld.inProgress = false;
        for (int i = 0; i < 6 && MenuScreen.mainMenu.selected != MenuScreen.mainMenu.items.size() - 1; i++) action(Canvas.UP);
        action(Canvas.FIRE);
        // The key is sent directly instead of through tap, because the game stops on it; the await
        // below watches Application1.started instead of the menu.
        Canvas canvas = (Canvas) midlet.getDisplay().getCurrent();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, -6);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return !Application1.started;
            }
        }, 10000);
    }
}
