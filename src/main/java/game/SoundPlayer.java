/*
 * Plays numbered tracks of a playlist through one MMAPI Player, loading a track only when its
 * index differs from the loaded one and rewinding it otherwise. queueTrack and a differing
 * snd_level record requests, which applyPending carries out later through playTrack, stop and
 * setVolume. setPlaylist must be called before any track is played.
 */
package game;

import com.dorbeno.j2me.lib.sys.Application1;
import com.cyreria.GameMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound of game 1, read from its res1_ files. Wraps a single MMAPI Player. All state is
 * static, and each public entry point is a no-op unless token is 0.
 */
public final class SoundPlayer
{
    public static Player player;
    public static int volume = 100;
    private static VolumeControl volumeControl;
    private static SoundPlayer instance = null;
    public static boolean enabled = true;
    public static int level = volume;
    public static int currentIndex = -1;
    /**
     * Maps a file suffix to the MIME type given to Manager.createPlayer; a file with any other
     * suffix is not played.
     */
    private final static String[][] mimeTypes = {{".amr","audio/amr"},{".mid","audio/midi"}};
    private static String[] soundFiles;
    /**
     * Pending command: -2 means none, -1 means stop, any other value is a playlist index to play.
     */
    private static int snd_cmd = -2;
    /**
     * Queued volume; applyPending applies it when it differs from level.
     */
    public static int snd_level = SoundPlayer.level;
    public static boolean snd_loop = false;

    public static final void setPlaylist(final int token, final String[] soundFiles)
    {
        if (token != 0)
            return;

        SoundPlayer.soundFiles = soundFiles;

        if (instance == null)
            instance = new SoundPlayer();

        // Forgets the loaded index, so the next playTrack loads from the new list even for the
        // same index.
        SoundPlayer.currentIndex = -1;
    }

    private static boolean loadTrack(final int index)
    {
        // Frees the previous player before a new one is made; errors while freeing are ignored.
        if (SoundPlayer.player != null) {
            try{
                SoundPlayer.player.stop();
                SoundPlayer.player.deallocate();
                SoundPlayer.player.close();
                SoundPlayer.player = null;
            }catch(MediaException ignore) {
            }catch(Exception ignore) {
            }
        }
        SoundPlayer.volumeControl = null;
        // Stays -1 until the load succeeds, so a failed load is never taken for the loaded track.
        SoundPlayer.currentIndex = -1;
        InputStream mStream = null;
        try{
            String mime = null;
            // The last matching suffix wins, e.g. "theme.mid" gives "audio/midi".
            for (int i = 0; i < mimeTypes.length; i++) {
                if (soundFiles[index].endsWith(mimeTypes[i][0])) {
                    mime = mimeTypes[i][1];
                }
            }
            if (mime == null) return false;
            // throws when no application instance is set
            Application1.instance.getClass();
            mStream = GameMidlet.instance.openResource(soundFiles[index], 1);
            if (mStream == null) return false;
            SoundPlayer.player = Manager.createPlayer(mStream, mime);
            if (SoundPlayer.player != null) {
                // The volume control is looked up after realize, and prefetch readies the player
                // so start begins sooner.
                SoundPlayer.player.realize();
                SoundPlayer.volumeControl = (VolumeControl)SoundPlayer.player.getControl("VolumeControl");
                SoundPlayer.player.prefetch();
                SoundPlayer.currentIndex = index;
                return true;
            }
        } catch(MediaException m) {
        }catch(IOException io) {
        }catch(Exception ex) {
        }
        // No player was made, or it failed to start up: the stream is given back and the track
        // counts as not loaded, so the next play of it loads it again.
        try {
            if (mStream != null) mStream.close();
        } catch (IOException io) {
        }
        return false;
    }

    public static final void stopPlayback()
    {
        if (SoundPlayer.player != null){
            try {
                SoundPlayer.player.stop();
                SoundPlayer.player.deallocate();
                SoundPlayer.player.close();
                SoundPlayer.player = null;
            } catch (MediaException ignore) {
            } catch (Exception ignore) {
            }
        }
        SoundPlayer.volumeControl = null;
        SoundPlayer.currentIndex = -1;
    }

    public static final void playTrack(final int token, final int index, final boolean loop)
    {
        if (SoundPlayer.enabled == false)
            return;

        if (token != 0)
            return;

        try{
            // A different index loads a new player; the same index rewinds the loaded one to the
            // start instead.
            if (index != SoundPlayer.currentIndex) {
                if (SoundPlayer.loadTrack(index) == false)
                    return;
            }
            else {
                SoundPlayer.player.stop();
                SoundPlayer.player.setMediaTime(0);
            }
            // A loop count of -1 repeats the track until it is stopped; 1 plays it once.
            SoundPlayer.player.setLoopCount(loop ? -1 : 1);
            if(SoundPlayer.volumeControl != null)
                SoundPlayer.volumeControl.setLevel(SoundPlayer.level);

            // Any failure is swallowed, so a track that cannot play leaves the game silent rather
            // than failing.
            SoundPlayer.player.start();
        }catch(MediaException m){
        } catch(Exception ex) {
        }
    }

    private static final void stop(final int token)
    {
        if (token != 0)
            return;

        SoundPlayer.stopPlayback();
    }

    public static final void setVolume(final int token, final int level)
    {
        if (token != 0)
            return;

        SoundPlayer.level = level;
        // Keeps the queued level in step, so applyPending does not undo a direct call.
        SoundPlayer.snd_level = level;
        SoundPlayer.volume = SoundPlayer.level;
        if (SoundPlayer.volumeControl != null)
            SoundPlayer.volumeControl.setLevel(SoundPlayer.level);
    }

    public static void setSoundEnabled(boolean enabled){
        SoundPlayer.enabled = enabled;
        // While disabled, playTrack returns at once, so queued tracks are dropped too.
        if(!SoundPlayer.enabled) SoundPlayer.stop(0);
    }

    /**
     * queue up an audio track to play
     *
     * @param token
     * @param index
     * @param loop
     */
    public static void queueTrack(final int token, final int index, final boolean loop)
    {
        if (token != 0)
            return;

        // A later call replaces a command not yet applied; only the last one runs.
        SoundPlayer.snd_cmd = index;
        SoundPlayer.snd_loop = loop;
    }

    public static void applyPending()
    {
        // Volume is applied first, so a newly queued track starts at the queued level.
        if (SoundPlayer.snd_level != SoundPlayer.level)
            SoundPlayer.setVolume(0, SoundPlayer.snd_level);

        if (SoundPlayer.snd_cmd == -1)
            SoundPlayer.stop(0);
        else if (SoundPlayer.snd_cmd != -2)
            SoundPlayer.playTrack(0, SoundPlayer.snd_cmd, SoundPlayer.snd_loop);

        // Clears the command so it runs only once.
        SoundPlayer.snd_cmd = -2;
    }

}
