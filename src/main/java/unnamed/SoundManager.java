/*
 * Plays one audio resource at a time from a playlist through a single MMAPI Player kept in static
 * fields. Commands can run directly or be queued: queueTrack, queueStop and queueVolume only
 * record the request in snd_cmd, snd_loop and snd_level, and applyPending later carries it out.
 * The token-taking methods ignore any call whose token is not 0. currentIndex names the loaded
 * track, so a replay rewinds instead of reloading.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application2;
import com.cyreria.GameMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{
    public static Player player;
    public static int volume = 100;
    private static VolumeControl volumeControl;
    private static SoundManager instance = null;
    public static boolean enabled = true;
    /**
     * Volume level (MMAPI levels run 0 to 100) applied to every started track.
     */
    public static int level = volume;
    /**
     * Index of the track held by player, or -1. Every path that clears or replaces player sets it
     * to -1 first, and it is set to an index only after a full load, so a non-negative value means
     * player can be rewound.
     */
    public static int currentIndex = -1;
    /**
     * Maps a file extension to the MIME type given to Manager.createPlayer; a file ending in
     * neither is never played.
     */
    private final static String[][] mimeTypes = {{".amr","audio/amr"},{".mid","audio/midi"}};
    private static String[] soundFiles;
    /**
     * Pending command: -2 means none, -1 means stop, any other value is the track index to play.
     */
    private static int snd_cmd = -2;
    /**
     * Starts equal to level, so no volume change is pending at first.
     */
    public static int snd_level = SoundManager.level;
    public static boolean snd_loop = false;

    public static final void setPlaylist(final int token, final String[] soundFiles)
    {
        if (token != 0)
            return;

        // Resetting currentIndex forces the next play to load from the new list even when the
        // index matches.
        SoundManager.soundFiles = soundFiles;

        if (instance == null)
            instance = new SoundManager();

        SoundManager.currentIndex = -1;
    }

    /**
     * Releases any current player first, so at most one player exists at a time.
     */
    private static boolean loadTrack(final int index)
    {
        if (SoundManager.player != null) {
            try{
                SoundManager.player.stop();
                SoundManager.player.deallocate();
                SoundManager.player.close();
                SoundManager.player = null;
            }catch(MediaException ignore) {
            }catch(Exception ignore) {
            }
        }
        SoundManager.volumeControl = null;
        SoundManager.currentIndex = -1;
        InputStream mStream = null;
        try{
            String mime = null;
            // If more than one extension matched, the last would win.
            for (int i = 0; i < mimeTypes.length; i++) {
                if (soundFiles[index].endsWith(mimeTypes[i][0])) {
                    mime = mimeTypes[i][1];
                }
            }
            if (mime == null) return false;
            // throws when no application instance is set
            Application2.instance.getClass();
            mStream = GameMidlet.instance.openResource(soundFiles[index], 2);
            if (mStream == null) return false;
            SoundManager.player = Manager.createPlayer(mStream, mime);
            if (SoundManager.player != null) {
                // realize comes before getControl because a player's controls are available only
                // once it is realized; prefetch then readies it for start.
                SoundManager.player.realize();
                SoundManager.volumeControl = (VolumeControl)SoundManager.player.getControl("VolumeControl");
                SoundManager.player.prefetch();
                // currentIndex is set only after the player is realized and prefetched.
                SoundManager.currentIndex = index;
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

    public static final void stopAll()
    {
        if (SoundManager.player != null){
            try {
                SoundManager.player.stop();
                SoundManager.player.deallocate();
                SoundManager.player.close();
                SoundManager.player = null;
            } catch (MediaException ignore) {
            } catch (Exception ignore) {
            }
        }
        SoundManager.volumeControl = null;
        SoundManager.currentIndex = -1;

        Application2.soundStopped();
    }

    private static final void playTrack(final int token, final int index, final boolean loop)
    {
        if (SoundManager.enabled == false)
            return;

        if (token != 0)
            return;

        try{
            // Replaying the loaded track stops it and rewinds to time 0 rather than reopening the
            // resource.
            if (index != SoundManager.currentIndex) {
                if (SoundManager.loadTrack(index) == false)
                    return;
            }
            else {
                SoundManager.player.stop();
                SoundManager.player.setMediaTime(0);
            }
            // A loop count of -1 repeats without end; 1 plays once.
            SoundManager.player.setLoopCount(loop ? -1 : 1);
            // The stored level is applied on every start, including to freshly loaded players.
            if(SoundManager.volumeControl != null)
                SoundManager.volumeControl.setLevel(SoundManager.level);

            SoundManager.player.start();
        }catch(MediaException m){
        } catch(Exception ex) {
        }
    }

    private static final void stop(final int token)
    {
        if (token != 0)
            return;

        SoundManager.stopAll();
    }

    private static final void setVolumeLevel(final int token, final int level)
    {
        if (token != 0)
            return;

        // level and volume are kept equal; a live player gets the new level at once.
        SoundManager.level = level;
        SoundManager.volume = SoundManager.level;
        if (SoundManager.volumeControl != null)
            SoundManager.volumeControl.setLevel(SoundManager.level);
    }

    public static void setEnabled(boolean enabled){
        SoundManager.enabled = enabled;
        // Disabling stops playback at once, and playTrack refuses to start anything while
        // disabled.
        if(!SoundManager.enabled) SoundManager.stop(0);
    }

    /**
     * Ignores every player event.
     */
    public final void playerUpdate(final Player player, final String event, final Object eventData)
    {
    }

    /**
     * queue up a stop command
     *
     * @param token
     */
    public static void queueStop(final int token)
    {
        if (token != 0)
            return;

        SoundManager.snd_cmd = -1;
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

        SoundManager.snd_cmd = index;
        SoundManager.snd_loop = loop;
    }

    /**
     * queue cmd to set volume
     *
     * @param token
     * @param level
     */
    public static void queueVolume(final int token, final int level)
    {
        if (token != 0)
            return;

        SoundManager.snd_level = level;
    }

    public static void applyPending()
    {
        // Volume goes first so a queued track starts at the new level. snd_cmd is then reset to -2
        // even when playTrack refused (disabled or failed load), so such a track is dropped, not
        // retried. snd_level is left as is and acted on only while it differs from level.
        if (SoundManager.snd_level != SoundManager.level)
            SoundManager.setVolumeLevel(0, SoundManager.snd_level);

        if (SoundManager.snd_cmd == -1)
            SoundManager.stop(0);
        else if (SoundManager.snd_cmd != -2)
            SoundManager.playTrack(0, SoundManager.snd_cmd, SoundManager.snd_loop);

        SoundManager.snd_cmd = -2;
    }

}
