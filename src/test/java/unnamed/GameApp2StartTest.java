/*
 * Boots game 2 once for the class through the shared emulator and checks what its loading leaves
 * behind. It checks the screens and score tables it creates, the canvas on display and its size,
 * and that every camera preset projects both pitch ends onto the screen. It also checks that a
 * track that fails to load leaves no current track, and that a held key keeps its bit set in
 * GameScreen.keyState until it is released.
 */
package unnamed;

import static org.junit.Assert.*;

import com.cyreria.GameMidlet;
import com.dorbeno.j2me.game.GameApp2;
import com.dorbeno.j2me.lib.sys.Application2;

import emu.Emulator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** Game 2's start: GameApp2 loads its resources and shows its title screen. */
public class GameApp2StartTest {
    @BeforeClass
    public static void startGame2() throws Exception {
        // Choosing game 2 only starts it, so the class waits up to 30 s for Application2.loaded
        // before any test reads the game's statics.
        Emulator.choose(2);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return Application2.loaded;
            }
        }, 30000);
    }

    @Test
    public void loadingCreatesTheScreensAndScoreTablesAndShowsTheTitle() {
        assertEquals(0, Application2.errorCode);
        assertNotNull(GameApp2.hiScores);
        assertNotNull(GameApp2.challengeScores);
        assertNotNull(GameApp2.playScreen);
        assertTrue(GameApp2.playScreen.ready);
        assertSame(GameApp2.menuScreen, BaseCanvas.current);
        assertEquals(GameApp2.SCREEN_MENU, GameApp2.gameState);
        assertTrue(Display.getDisplay(GameMidlet.instance).getCurrent() instanceof BaseCanvas);
        // The emulator's screen is 176 by 220, the same bounds the camera test below checks
        // against.
        assertEquals(176, BaseCanvas.screenWidth);
        assertEquals(220, BaseCanvas.screenHeight);
    }

    @Test
    public void everyCameraPresetSeesBothCreases() {
        assertTrue(Renderer3D.keyframes.length >= 9);
        int[] out = new int[4];
        for (int i = 0; i < Renderer3D.keyframes.length; i++) {
            CricketGame.setCamera(i);
            for (int end = 0; end < 2; end++) {
                // projectVertex must succeed for both ends, and it writes 16.16 fixed-point
                // coordinates into out[0] and out[1], so >> 16 gives the whole pixel, which must
                // lie on the 176x220 screen.
                assertTrue(Renderer3D.projectVertex(out, end == 0 ? MatchState.stumpsPosition : MatchState.releasePoint));
                assertTrue("camera " + i, (out[0] >> 16) >= 0 && (out[0] >> 16) < 176 && (out[1] >> 16) >= 0 && (out[1] >> 16) < 220);
            }
        }
        // Each model is held to at most 50 points.
        assertTrue(CricketGame.batterPoints.length <= 50 && CricketGame.bowlerPoints.length <= 50);
        assertTrue(CricketGame.stumpPoints.length <= 50 && CricketGame.shadowPoints.length <= 50);
    }

    @Test
    public void aTrackThatDoesNotLoadIsNotTakenAsLoaded() {
        // the host makes no player for AMR
        boolean enabled = SoundManager.enabled;
        // Sound is switched on only for this check and the old flag is put back afterwards, along
        // with the menu playlist, so later tests see the usual sound state; after applyPending,
        // queued track 7 must leave currentIndex at -1.
        SoundManager.enabled = true;
        SoundManager.setPlaylist(0, GameApp2.soundFiles);
        SoundManager.queueTrack(0, 7, true);
        SoundManager.applyPending();
        assertEquals(-1, SoundManager.currentIndex);
        SoundManager.enabled = enabled;
        SoundManager.setPlaylist(0, GameApp2.menuMusic);
    }

    @Test
    public void aHeldKeySetsItsBitUntilReleased() throws Exception {
        final BaseCanvas canvas = (BaseCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
        // Key events reach the canvas here, but the running game loop is what reads them, so each
        // change of bit 4 (KEY_NUM6) is awaited for up to 3 s rather than checked at once.
        canvas.keyPressed(Canvas.KEY_NUM6);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return (GameScreen.keyState & 4) != 0;
            }
        }, 3000);
        canvas.keyReleased(Canvas.KEY_NUM6);
        Emulator.await(new Emulator.Condition() {
            public boolean holds() {
                return (GameScreen.keyState & 4) == 0;
            }
        }, 3000);
    }
}
