/*
 * Starts the cricket game, loads its assets, high scores, challenge scores and saved match,
 * switches between screens each frame and saves progress on pause and exit. The constructor makes
 * the menu screen current. loadResources then creates both score tables, registers playlists,
 * reads options, loads menu assets, builds the CricketGame play screen and calls loadSaves.
 * gameState, one of the SCREEN_* values, chooses what setState tears down and sets up, and what
 * updateScreen runs every frame. Saved data lives in record stores whose names get a "2" prefix,
 * each holding one record that saveAll and pause rewrite by deleting and recreating the store.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.FixedMath;
import unnamed.BaseCanvas;
import unnamed.CricketGame;
import unnamed.MenuScreen;
import unnamed.HighScores;
import unnamed.SoundManager;
import unnamed.VersusScreen;
import unnamed.MenuOverlay;

public class GameApp2
        extends Application2 {
    /**
     * Stays null until loadResources builds it; SCREEN_GAME handling and loadSaves dereference it.
     */
    public static CricketGame playScreen = null;
    public static MenuScreen menuScreen = null;
    /**
     * Created and reset in loadResources before loadSaves, so the table keeps its reset contents
     * when the "hiscore" store is missing or unreadable.
     */
    public static HighScores hiScores = null;
    /**
     * Stored in the "hiscore2" store, separately from hiScores.
     */
    public static HighScores challengeScores = null;
    /**
     * Values taken by gameState: SCREEN_MENU runs the intro update, SCREEN_LEVEL the menu,
     * SCREEN_GAME the match.
     */
    public static final int SCREEN_MENU = 0;
    public static final int SCREEN_LEVEL = 1;
    public static final int SCREEN_GAME = 2;
    public static int gameState = SCREEN_MENU;
    /**
     * -1 means no menu track is waiting; pause sets it and restoreTrack clears it.
     */
    private static int savedTrack = -1;
    /**
     * Key identifiers numbered 0 to 5.
     */
    public static final int KEY_LEFT = 0;
    public static final int KEY_RIGHT = 1;
    public static final int KEY_UP = 2;
    public static final int KEY_DOWN = 3;
    public static final int KEY_ACTION = 4;
    public static final int KEY_SELECT = 5;
    /**
     * Delivery outcome codes; the values as given are 0, 1, 2, 4, 5, 6, 7 and 8.
     */
    public static final int RESULT_OUT = 0;
    public static final int RESULT_RUN = 1;
    public static final int RESULT_FOUR = 2;
    public static final int RESULT_SIX = 4;
    public static final int RESULT_BOWLED = 5;
    public static final int RESULT_CAUGHT = 6;
    public static final int RESULT_STUMPED = 7;
    public static final int RESULT_LBW = 8;

    /**
     * The "2" prefix maps a name such as "options" to the store "2options". Passing true creates
     * the store if it is missing, and any RecordStoreException yields null, so callers skip that
     * store.
     */
    public static synchronized RecordStore openStore(String recordStoreName) {
        try {
            return RecordStore.openRecordStore("2" + recordStoreName, true);
        }
        catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Uses the same "2" prefix as openStore; a missing store and any other failure are ignored, so
     * callers can delete before every rewrite.
     */
    public static synchronized void deleteStore(String recordStoreName) {
        try {
            RecordStore.deleteRecordStore("2" + recordStoreName);
        }
        catch (RecordStoreNotFoundException e) {
        }
        catch (RecordStoreException recordStoreException) {
        }
    }

    /**
     * Opens with create set to false, so a missing store throws and gives false instead of being
     * created; an existing store is closed again at once.
     */
    public static synchronized boolean storeExists(String recordStoreName) {
        RecordStore recordStore = null;
        try {
            if ((recordStore = RecordStore.openRecordStore("2" + recordStoreName, false)) == null) return false;
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Registered as playlist 0; savedTrack is an index into this list.
     */
    public static final String[] menuMusic =
            new String[]{"/menu.mid", "/congrats.mid", "/worldmap.mid", "/unlock.mid", "/personalbest.mid", "/level_0.mid", "/level_1.mid", "/level_2.mid"};
    /**
     * Registered as playlist 1 in loadResources and again in resume.
     */
    public static final String[] soundFiles =
            new String[]{"/hitball_8khz2.amr", "/wickethit_2_8khz.amr", "/ouch_8khz.amr", "/ouch2_8khz.amr", "/bonusping_8khz.amr", "/superbarfull_8khz.amr", "/ooh_8khz.amr", "/claps_8khz.amr", "/howzat_8khz.amr"};

    /**
     * The menu screen is made current before its logo loads; fixed-point math is initialised and
     * the screen size set before start() runs.
     */
    public GameApp2() {
        GameApp2.menuScreen = new MenuScreen();
        GameApp2.menuScreen.backgroundColor = 0xFFFFFF;
        BaseCanvas.setCurrent(GameApp2.menuScreen);
        GameApp2.menuScreen.loadLogo("/plr1logo.png");
        startTime = System.currentTimeMillis();
        FixedMath.init();
        BaseCanvas.setScreenSize(176, 220);
        start();
    }

    protected void notImplemented() {
        throw new AbstractMethodError();
    }

    /**
     * Both score tables are reset before anything is read, so any store that is missing or fails
     * to read leaves reset defaults. Each failing stage prints its stack trace and calls
     * fatalError with its own code (2, 1 or 3).
     */
    public void loadResources() {
        GameApp2.hiScores = new HighScores();
        GameApp2.hiScores.reset();
        GameApp2.challengeScores = new HighScores();
        GameApp2.challengeScores.reset();
        try {
            SoundManager.setPlaylist(0, menuMusic);
            SoundManager.setPlaylist(1, soundFiles);
            Application2.processEvents();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            fatalError(2);
        }
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // break readOptions leaves after a failed read; the store was already closed in the catch,
        // so the second close is skipped.
        readOptions : {
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp2.openStore("options")) != null) {
                    try {
                        // Record 1 is the single record saveAll adds to a freshly recreated store;
                        // a newly created empty store makes getRecord throw, and the settings keep
                        // their current values.
                        byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        MenuScreen.readSettings(dataInputStream);
                    }
                    catch (Exception ioe) {
                        recordStore.closeRecordStore();
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                        break readOptions;
                    }
                    finally {
                        // Runs on the break path too, so the streams may be closed twice; each
                        // close error is swallowed.
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                    }
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex) {
                // empty catch block
            }
        }
        try {
            GameApp2.menuScreen.loadAssets();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            fatalError(1);
        }
        Application2.processEvents();
        GameApp2.menuScreen.showTitleScreen();
        try {
            // Must exist before loadSaves, which reads the saved match into playScreen.
            GameApp2.playScreen = new CricketGame();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            fatalError(3);
        }
        GameApp2.loadSaves();
    }

    /**
     * setState(SCREEN_LEVEL) runs first, so the previous screen is torn down before the main menu
     * opens.
     */
    public static void showMenu() {
        GameApp2.setState(SCREEN_LEVEL);
        GameApp2.menuScreen.showMainMenu();
    }

    /**
     * Switches to the menu state, then opens the given overlay page in place of the main menu.
     */
    public static void showOverlay(MenuOverlay page) {
        GameApp2.setState(SCREEN_LEVEL);
        GameApp2.menuScreen.openOverlay(page);
    }

    /**
     * The old state is left first, calling the menu's onLeave or playScreen.loadAll. Input is
     * reset before the new state is entered, so keys held during the switch do not reach the new
     * screen. Passing the current state tears it down and sets it up again.
     */
    public static void setState(int newState) {
        updateScreenReset();
        switch (GameApp2.gameState) {
            case SCREEN_LEVEL: {
                GameApp2.menuScreen.onLeave();
                break;
            }
            case SCREEN_GAME: {
                GameApp2.playScreen.loadAll();
                break;
            }
        }
        Application2.resetInput();
        GameApp2.gameState = newState;
        switch (GameApp2.gameState) {
            case SCREEN_MENU: {
                BaseCanvas.setCurrent(GameApp2.menuScreen);
                break;
            }
            case SCREEN_LEVEL: {
                BaseCanvas.setCurrent(GameApp2.menuScreen);
                SoundManager.setEnabled(MenuScreen.soundOn);
                GameApp2.menuScreen.onEnter();
                break;
            }
            case SCREEN_GAME: {
                GameApp2.playScreen.reset();
                // The versus portrait is rendered only if it has not been rendered yet, so later
                // entries to play reuse it.
                if (!VersusScreen.portraitRendered) {
                    VersusScreen.renderPortrait();
                }
                // CONTINUE, the in-game menu's second row, is chosen on it, so play starts unpaused.
                // Music starts only after the play screen is current.
                CricketGame.menuRoot.selectedIndex = 1;
                GameApp2.playScreen.actionPerformed(CricketGame.menuRoot, CricketGame.continueEntry);
                BaseCanvas.setCurrent(GameApp2.playScreen);
                CricketGame.updateMusic();
                break;
            }
        }
    }

    /**
     * Called each frame; the SCREEN_* branch picks one update, and rendering follows in every
     * case, including a gameState that matches no case.
     */
    public void updateScreen() {
        switch (gameState) {
            case SCREEN_MENU: {
                GameApp2.menuScreen.updateIntro();
                break;
            }
            case SCREEN_LEVEL: {
                GameApp2.menuScreen.update();
                break;
            }
            case SCREEN_GAME: {
                GameApp2.playScreen.update();
                break;
            }
        }
        BaseCanvas.render();
    }

    /**
     * Saves are reloaded only once loading has finished, because the score tables and playScreen
     * are created in loadResources.
     */
    public void onShow() {
        if (Application2.loaded) {
            GameApp2.loadSaves();
        }
        if (paused) {
            resume();
        }
    }

    public void onHide() {
        pause();
    }

    /**
     * The first pause saves a match in progress to the "game" store, or deletes that store when no
     * match is active, so a later loadSaves resumes only live play. It then records the menu track
     * and stops all sound. Repeated calls skip all of this, so savedTrack is not overwritten after
     * playback has stopped.
     */
    public void pause() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        if (!paused) {
            if (CricketGame.isPlayActive()) {
                GameApp2.deleteStore("game");
                try {
                    RecordStore recordStore;
                    if ((recordStore = GameApp2.openStore("game")) != null) {
                        try {
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                            CricketGame.saveState(dataOutputStream);
                            recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                        }
                        finally {
                            try {
                                byteArrayOutputStream.close();
                                dataOutputStream.close();
                            }
                            catch (Exception iox) {}
                            recordStore.closeRecordStore();
                        }
                    }
                }
                catch (Exception exception) {
                    // empty catch block
                }
            } else {
                GameApp2.deleteStore("game");
            }
            try {
                savedTrack = SoundManager.currentIndex;
                SoundManager.stopAll();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        paused = true;
    }

    /**
     * Restores the canvas and registers both playlists again after pause stopped everything; music
     * restarts only through restoreTrack.
     */
    public void resume() {
        if (paused) {
            paused = false;
            BaseCanvas.restore();
            SoundManager.setPlaylist(0, menuMusic);
            SoundManager.setPlaylist(1, soundFiles);
        }
    }

    /**
     * On the play screen CricketGame.updateMusic picks the music, otherwise the track saved by
     * pause is re-queued on playlist 0. savedTrack is cleared either way, so a second call does
     * not re-queue it.
     */
    public void restoreTrack() {
        if (BaseCanvas.current == GameApp2.playScreen) {
            CricketGame.updateMusic();
        } else if (savedTrack != -1) {
            SoundManager.queueTrack(0, savedTrack, true);
        }
        savedTrack = -1;
    }

    /**
     * Sound is stopped and data saved only after loading has finished, since saveAll reads the
     * score tables and the play screen's state.
     */
    public void quit(boolean showParent) {
        try {
            if (Application2.loaded) {
                SoundManager.stopAll();
                GameApp2.saveAll();
            }
            super.quit(showParent);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * High scores and challenge scores are read from their own stores, each in its own labelled
     * block, so a failed read of one does not stop the next. The saved match is read only when no
     * play is active.
     */
    public static void loadSaves() {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        readHiScores : {
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp2.openStore("hiscore")) != null) {
                    try {
                        byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameApp2.hiScores.read(dataInputStream);
                    }
                    catch (Exception ioe) {
                        recordStore.closeRecordStore();
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                        // Leaves after a failed read; the store was closed in the catch, so the
                        // second closeRecordStore is skipped.
                        break readHiScores;
                    }
                    finally {
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                    }
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex) {
                // empty catch block
            }
        }
        // The streams are reused from the previous block; they are replaced before this block
        // reads.
        readChallengeScores : {
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp2.openStore("hiscore2")) != null) {
                    try {
                        byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameApp2.challengeScores.read(dataInputStream);
                    }
                    catch (Exception ioe) {
                        recordStore.closeRecordStore();
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                        break readChallengeScores;
                    }
                    finally {
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                    }
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex) {
                // empty catch block
            }
        }
        // An active match takes priority over the stored one, which pause and saveAll rewrite from
        // the live state.
        if (CricketGame.isPlayActive()) return;
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp2.openStore("game")) != null) {
                try {
                    byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    // Unlike the score tables, the match state is read into the playScreen
                    // instance rather than through a static method.
                    GameApp2.playScreen.readState(dataInputStream);
                }
                catch (Exception ioe) {
                    recordStore.closeRecordStore();
                    try {
                        byteArrayInputStream.close();
                        dataInputStream.close();
                    }
                    catch (Exception iox) {}
                    return;
                }
                finally {
                    try {
                        byteArrayInputStream.close();
                        dataInputStream.close();
                    }
                    catch (Exception iox) {}
                }
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
    }

    /**
     * Rewrites the game, hiscore, hiscore2 and options stores in that order. Each store is
     * deleted, then reopened empty and given one record, which keeps that record at the id 1 the
     * loaders read. A failure in one store is swallowed, so the stores after it are still written.
     */
    public static void saveAll() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        if (CricketGame.isPlayActive()) {
            GameApp2.deleteStore("game");
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp2.openStore("game")) != null) {
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        CricketGame.saveState(dataOutputStream);
                                                // Writes only the size() bytes that serialization
                                                // actually produced.
                                                recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                    }
                    finally {
                        try {
                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                        }
                        catch (Exception iox) {}
                        recordStore.closeRecordStore();
                    }
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
        } else {
            // With no active match the stored match is removed, so loadSaves has nothing stale to
            // resume.
            GameApp2.deleteStore("game");
        }
        GameApp2.deleteStore("hiscore");
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp2.openStore("hiscore")) != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    GameApp2.hiScores.write(dataOutputStream);
                                        recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                }
                finally {
                    try {
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                    }
                    catch (Exception iox) {}
                    recordStore.closeRecordStore();
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        GameApp2.deleteStore("hiscore2");
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp2.openStore("hiscore2")) != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    GameApp2.challengeScores.write(dataOutputStream);
                                        recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                }
                finally {
                    try {
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                    }
                    catch (Exception iox) {}
                    recordStore.closeRecordStore();
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Options are written last, from the static settings MenuScreen.readSettings restores in
        // loadResources.
        GameApp2.deleteStore("options");
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp2.openStore("options")) != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    MenuScreen.writeSettings(dataOutputStream);
                                        recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                }
                finally {
                    try {
                        byteArrayOutputStream.close();
                        dataOutputStream.close();
                    }
                    catch (Exception iox) {}
                    recordStore.closeRecordStore();
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
    }
}
