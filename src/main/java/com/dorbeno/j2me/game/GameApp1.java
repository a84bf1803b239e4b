/*
 * Starts the game, loads its assets and saved data, switches between screens each frame and saves
 * progress on exit. The constructor makes the menu screen current. loadResources then registers
 * the music and sound playlists, restores options, loads menu assets, builds the GameWorld and
 * reads the saved challenge and game data. gameState (0, 1 or 2) chooses what setState tears down
 * and sets up, and what tick updates every frame. Options, challenge and game data each live in
 * their own record store as a single record, which saveAll rewrites by deleting and recreating the
 * store.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application1;
import com.dorbeno.j2me.lib.sys.Platform;

import game.Game;
import game.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameApp1
        extends Application1 {
    /**
     * Registered as playlist 0; savedTrack holds SoundPlayer.currentIndex, which restoreTrack
     * later queues back on this playlist.
     */
    private static String[] musicFiles;
    /**
     * Registered as playlist 1, after the music, in loadResources and again in resume.
     */
    private static String[] soundFiles;

    static {
        GameApp1.musicFiles = new String[]{"/menu.mid", "/congrats.mid", "/worldmap.mid", "/unlock.mid", "/personalbest.mid", "/level_0.mid"};
        GameApp1.soundFiles = new String[]{"/hitball_8khz2.amr", "/wickethit_2_8khz.amr", "/ouch_8khz.amr", "/ouch2_8khz.amr", "/bonusping_8khz.amr", "/superbarfull_8khz.amr", "/ooh_8khz.amr", "/claps_8khz.amr", "/howzat_8khz.amr"};
    }

    /**
     * Stays null until loadResources builds it, so setState(2) and tick in state 2 need
     * loadResources to have run first.
     */
    public static GameWorld gameWorld = null;
    private static MenuScreen menuScreen;
    /**
     * Selects the per-frame branch in tick and the teardown and setup in setState: 0 calls the
     * intro update, 1 the menu update, 2 the game world update; any other value matches no case,
     * so tick only renders.
     */
    public static int gameState = 0;
    /**
     * -1 means no track is waiting to be resumed; onPause sets it and restoreTrack clears it.
     */
    private static int savedTrack = -1;
    /**
     * Milliseconds summed from Application1.frameTime since blinkOn last flipped.
     */
    private int blinkTimer = 0;
    private int blinkPeriod = 500;
    public static boolean blinkOn = false;
    /**
     * True for the whole of setState, including its roughly 100 ms of sleeping at the end.
     */
    public static boolean switchingState = false;

    /**
     * Passing true creates the store if it is missing, so a fresh store opens empty; any
     * RecordStoreException returns null and callers then skip that store.
     */
    private static synchronized RecordStore openStore(String recordStoreName) {
        try {
            return RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreException e) {
        }
        return null;
    }

    /**
     * Failures, including a missing store, are ignored, so callers can delete a store every time
     * before rewriting it.
     */
    private static synchronized void deleteStore(String recordStoreName) {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException recordStoreException) {
            // empty catch block
        }
    }

    /**
     * The menu screen is made current before the logo is loaded, so the logo has a screen to
     * appear on while loading continues; startTime is recorded before start() runs.
     */
    public GameApp1() {
        Platform.init();
        Game.setScreenSize(240, 320);
        GameApp1.menuScreen = new MenuScreen();
        GameApp1.menuScreen.setBackgroundColor(16777215);
        Game.setCurrent(GameApp1.menuScreen);
        GameApp1.menuScreen.loadLogo("/plr1logo.png");
        Application1.startTime = System.currentTimeMillis();
        this.start();
    }

    protected void notImplemented() {
        throw new AbstractMethodError();
    }

    /**
     * The order matters: options are read before the menu loads its resources, and loadSaves runs
     * last, once gameWorld exists. Each failing stage prints its stack trace and calls fatalError
     * with its own code (2, 1 or 3), which tells the stages apart.
     */
    public final void loadResources() {
        // break readOptions leaves the block after a failed read; the store was already closed in
        // the catch, so the second closeRecordStore is skipped.
        readOptions : {
            try {
                SoundPlayer.setPlaylist(0, musicFiles);
                SoundPlayer.setPlaylist(1, soundFiles);
                Application1.processEvents();
            }
            catch (Exception exception) {
                exception.printStackTrace();
                Application1.fatalError(2);
            }
            DataInputStream dataInputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp1.openStore("options")) != null) {
                    try {
                        // Record id 1 is the only record, because saveAll deletes the store and
                        // adds one record to a fresh one. If the store was only just created
                        // empty, getRecord throws and the settings keep their current values.
                        byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        MenuScreen.loadSettings(dataInputStream);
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
                    finally{
                        // This finally also runs on the break path, so the streams may be closed
                        // twice; each close error is swallowed.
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
            GameApp1.menuScreen.loadResources();
        }
        catch (Exception e) {
            e.printStackTrace();
            Application1.fatalError(1);
        }
        Application1.processEvents();
        GameApp1.menuScreen.showTitleScreen();
        try {
            GameApp1.gameWorld = new GameWorld();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Application1.fatalError(3);
        }
        GameApp1.loadSaves();
    }

    /**
     * Goes through setState(1) first, so the previous state is torn down before the menu is
     * refreshed.
     */
    public static void showMenu() {
        GameApp1.setState(1);
        GameApp1.menuScreen.refreshMenu();
    }

    /**
     * The old state is left before the new one is entered, and input is reset between the two so a
     * key held during the switch is not seen by the new screen. Calling it with the current state
     * tears that state down and sets it up again.
     */
    public static void setState(int state) {
        Application1.setStatus("");
        switchingState = true;
        switch (GameApp1.gameState) {
            case 1: {
                GameApp1.menuScreen.unloadMenu();
                break;
            }
            case 2: {
                GameApp1.gameWorld.onLeave();
                break;
            }
        }
        Application1.resetInput();
        GameApp1.gameState = state;
        switch (state) {
            case 0: {
                Game.setCurrent(GameApp1.menuScreen);
                break;
            }
            case 1: {
                Game.setCurrent(GameApp1.menuScreen);
                SoundPlayer.setSoundEnabled(MenuScreen.soundOn);
                GameApp1.menuScreen.reloadMenu();
                break;
            }
            case 2: {
                // The world is reset and its session stage set to 1 before begin(), so every entry
                // to play starts from stage 1.
                GameApp1.gameWorld.reset();
                GameWorld.session.stage = 1;
                GameApp1.gameWorld.begin();
                Game.setCurrent(GameApp1.gameWorld);
                break;
            }
        }
        // Two yield-and-sleep pairs give about 100 ms while switchingState is still true; an
        // interrupted sleep is ignored.
        try {
            Thread.yield();
            Thread.sleep(50L);
            Thread.yield();
            Thread.sleep(50L);
        }
        catch (Exception e) {
            // empty catch block
        }
        switchingState = false;
    }

    public final void tick() {
        // flips blinkOn every blinkPeriod milliseconds
        this.blinkTimer += Application1.frameTime;
        if (this.blinkTimer > this.blinkPeriod) {
            GameApp1.blinkOn = !GameApp1.blinkOn;
            // Subtracting the period keeps the overshoot. With frameTime 120, the timer reaches
            // 600 after five frames, blinkOn flips and 100 ms carry over instead of being lost.
            this.blinkTimer -= this.blinkPeriod;
        }
        switch (GameApp1.gameState) {
            case 0: {
                GameApp1.menuScreen.updateIntro();
                break;
            }
            case 1: {
                GameApp1.menuScreen.update();
                break;
            }
            case 2: {
                GameApp1.gameWorld.update();
                break;
            }
        }
        // Rendering runs every tick whatever the state, including states that match no case.
        Game.render();
    }

    /**
     * Saved data is reloaded only once loading has finished, because gameWorld and the menu exist
     * only after loadResources.
     */
    public void onShow() {
        if (Application1.loaded) {
            GameApp1.loadSaves();
        }
        if (Application1.paused) {
            this.resume();
        }
    }

    public void onHide() {
        this.onPause();
    }

    /**
     * Only the first pause records the playing track and stops playback, so a second call cannot
     * overwrite savedTrack with the stopped player's index.
     */
    public final void onPause() {
        if (!Application1.paused) {
            try {
                savedTrack = SoundPlayer.currentIndex;
                SoundPlayer.stopPlayback();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        Application1.paused = true;
    }

    /**
     * Restores the display and registers both playlists again after onPause stopped playback;
     * music is restarted separately by restoreTrack.
     */
    public final void resume() {
        if (Application1.paused) {
            Application1.paused = false;
            Game.restore();
            SoundPlayer.setPlaylist(0, musicFiles);
            SoundPlayer.setPlaylist(1, soundFiles);
        }
    }

    /**
     * The saved music is re-queued only when the game world is not the current screen. savedTrack
     * is cleared in every case, so a second call does nothing.
     */
    public final void restoreTrack() {
        if (Game.currentScreen != GameApp1.gameWorld && savedTrack != -1) {
            SoundPlayer.queueTrack(0, savedTrack, true);
        }
        savedTrack = -1;
    }

    /**
     * Saving happens only after loading has finished, since saveAll reads GameWorld and MenuScreen
     * state.
     */
    public void quit(boolean showParent) {
        try {
            if (Application1.loaded) {
                SoundPlayer.stopPlayback();
                GameApp1.saveAll();
            }
            super.quit(showParent);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The challenge record is always read. The game record is read only when no game is in
     * progress, so a running session is not replaced by older stored data.
     */
    private static void loadSaves() {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        readChallenge : {
            try {
                RecordStore recordStore;
                if ((recordStore = GameApp1.openStore("challenge")) != null) {
                    try {
                        byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                        dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameWorld.challenge.read(dataInputStream);
                    }
                    catch (Exception ioe) {
                        recordStore.closeRecordStore();
                        try {
                            byteArrayInputStream.close();
                            dataInputStream.close();
                        }
                        catch (Exception iox) {}
                        break readChallenge;
                    }
                    finally{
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
        // A live game takes priority over the stored one, which saveAll rewrites from the live
        // state anyway.
        if (GameWorld.isInProgress()) return;
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp1.openStore("game")) != null) {
                try {
                    byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    GameWorld.loadState(dataInputStream);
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
                finally{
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
     * Every store is deleted, then recreated with exactly one record, which keeps that record at
     * the id 1 the loaders read. The game store is written only while a game is in progress;
     * otherwise it is deleted, so loadSaves finds nothing to resume.
     */
    public static void saveAll() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        Application1.setStatus("");
        GameApp1.deleteStore("challenge");
        try {
            RecordStore recordStore = null;
            if ((recordStore = GameApp1.openStore("challenge")) != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    GameWorld.challenge.write(dataOutputStream);
                    // Writes only the size() bytes that serialization actually produced.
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
        if (GameWorld.isInProgress()) {
            GameApp1.deleteStore("game");
            try {
                RecordStore recordStore = null;
                if ((recordStore = GameApp1.openStore("game")) != null) {
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        GameWorld.saveState(dataOutputStream);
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
            // With no game in progress the stored game is removed rather than left stale.
            GameApp1.deleteStore("game");
        }
        GameApp1.deleteStore("options");
        try {
            RecordStore recordStore;
            if ((recordStore = GameApp1.openStore("options")) != null) {
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    MenuScreen.saveSettings(dataOutputStream);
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
