import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Sound manager: one lazily created Player per sound path.
 *
 * Rule: music (0-3) stops whatever plays and starts; an effect (4+) is
 * skipped while music plays, otherwise it replaces the playing effect; so
 * at most one Player sounds at a time.
 *
 * If the device cannot play (creating or starting a Player throws), this
 * is printed once and play() does nothing from then on.
 */
public class Prefs implements PlayerListener
{
    /** Number of music paths (0-3); effects come after them. */
    static final int MUSIC_COUNT = 4;

    /** File extension and content type for each SMTYPE value. */
    static final String[] EXTENSIONS = { ".mid", ".wav", ".amr", ".mp3" };
    static final String[] CONTENT_TYPES =
    {
        "audio/midi", "audio/x-wav", "audio/amr", "audio/mpeg"
    };

    private static final int VIBRATE_MS = 200;

    private MIDlet midlet;
    private String[] paths;
    private final int type;

    private Player[] players;

    // loop count last given to each Player (a new Player loops once)
    private int[] loopCounts;

    // set by start(), cleared by stop and by the player's events
    private boolean[] started;

    private int current = -1;
    private boolean disabled = false;

    public Prefs(MIDlet midlet, GameScreen canvas, String[] paths, int type,
        boolean option)
    {
        this.midlet = midlet;
        this.paths = paths;
        this.type = type;

        players = new Player[paths.length];
        loopCounts = new int[paths.length];
        started = new boolean[paths.length];

        // Checked after the arrays exist; disabling here also keeps play() from ever indexing
        // EXTENSIONS or CONTENT_TYPES with this bad type.
        if ((type < 0) || (type >= EXTENSIONS.length))
        {
            fail("unknown SMTYPE " + type);
        }
    }

    /**
     * Plays paths[index]: loops 1 plays it once, -1 loops it forever.
     */
    public synchronized void play(int index, int loops)
    {
        if (disabled || (players == null) || (index < 0)
            || (index >= players.length))
        {
            return;
        }

        // MMAPI rejects a loop count of 0 or below -1, so such values fall back to playing once.
        if ((loops == 0) || (loops < -1))
        {
            loops = 1;
        }

        // An effect never cuts off music that is actually sounding; music that ended or was
        // stopped no longer blocks it.
        if ((index >= MUSIC_COUNT) && (current >= 0)
            && (current < MUSIC_COUNT) && isStarted(current))
        {
            return;
        }

        // Switching to another path also deallocates the old Player so the audio device is free;
        // replaying the same path only stops it and keeps its prefetched resources.
        if (current >= 0)
        {
            halt(current, current != index);
        }

        // current moves before the Player exists, so after a failure it still names this index.
        current = index;

        try
        {
            Player player = players[index];

            // a closed Player (ended or failed) is built again
            if ((player != null) && (player.getState() == Player.CLOSED))
            {
                closeQuietly(player);
                players[index] = null;
                player = null;
            }

            if (player == null)
            {
                player = createPlayer(index);

                if (player == null)
                {
                    throw new MediaException("no player for "
                        + CONTENT_TYPES[type]);
                }

                // a new Player is UNREALIZED; MicroEmulator's MIDI player
                // is CLOSED when there is no synthesizer (its WAV player
                // always reports CLOSED, so the check is for MIDI only)
                if ((type == 0) && (player.getState() == Player.CLOSED))
                {
                    throw new MediaException("no MIDI synthesizer");
                }

                players[index] = player;
                // A new Player loops once by default; recording 1 lets the check below skip
                // setLoopCount when loops is 1.
                loopCounts[index] = 1;
                // Registered before start() so END_OF_MEDIA and STOPPED events can clear
                // started[index].
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();
            }
            else
            {
                // A reused Player restarts from the beginning rather than from where it was
                // stopped.
                rewind(player);
            }

            // only when it changes: MicroEmulator's WAV player turns
            // setLoopCount(n) into Clip.loop(n), which plays n + 1 times
            if (loopCounts[index] != loops)
            {
                // Any earlier play of this Player was stopped by halt(), since MMAPI refuses
                // setLoopCount on a STARTED Player.
                player.setLoopCount(loops);
                loopCounts[index] = loops;
            }

            player.start();
            // Set only after start() returns, so a failed start leaves the flag false.
            started[index] = true;
        }
        catch (Throwable ex)
        {
            // Any failure, including a missing resource, turns sound off for good.
            fail(paths[index] + EXTENSIONS[type] + ": " + ex);
        }
    }

    /** True while the current Player is STARTED. */
    public synchronized boolean isPlaying()
    {
        return (current >= 0) && isStarted(current);
    }

    /** Stops the current Player. */
    public synchronized void stop()
    {
        if (current >= 0)
        {
            halt(current, false);
        }
    }

    /** Closes every Player; a later play() builds them again. */
    public synchronized void close()
    {
        if (players == null)
        {
            return;
        }

        for (int i = 0; i < players.length; ++i)
        {
            started[i] = false;

            if (players[i] != null)
            {
                closeQuietly(players[i]);
                players[i] = null;
            }
        }

        current = -1;
    }

    /** Closes every Player and drops all references; play() is a no-op. */
    public synchronized void release()
    {
        // After this, players is null, so play() returns at once and playerUpdate() ignores late
        // events.
        close();
        players = null;
        loopCounts = null;
        started = null;
        paths = null;
        midlet = null;
    }

    public void vibrate()
    {
        vibrate(VIBRATE_MS);
    }

    public void vibrate(int ms)
    {
        try
        {
            // Any failure here, including a call after release(), is ignored.
            Display.getDisplay(midlet).vibrate(ms);
        }
        catch (Throwable ex)
        {
        }
    }

    /** Builds the Player for paths[index]; the test overrides it. */
    Player createPlayer(int index) throws IOException, MediaException
    {
        String name = paths[index] + EXTENSIONS[type];
        InputStream in = getClass().getResourceAsStream(name);

        if (in == null)
        {
            throw new IOException("missing " + name);
        }

        try
        {
            return Manager.createPlayer(in, CONTENT_TYPES[type]);
        }
        catch (MediaException ex)
        {
            // On success the stream goes to the Player and stays open; it is closed here only when
            // no Player took it.
            in.close();
            throw ex;
        }
    }

    public void playerUpdate(Player player, String event, Object data)
    {
        if (!PlayerListener.END_OF_MEDIA.equals(event)
            && !PlayerListener.STOPPED.equals(event)
            && !PlayerListener.CLOSED.equals(event)
            && !PlayerListener.ERROR.equals(event))
        {
            return;
        }

        // Read into locals because this listener is not synchronized and release() can null the
        // fields meanwhile.
        Player[] list = players;
        boolean[] flags = started;

        if ((list == null) || (flags == null))
        {
            return;
        }

        for (int i = 0; i < list.length; ++i)
        {
            // Compared by identity; only the slot holding this Player is cleared.
            if (list[i] == player)
            {
                flags[i] = false;
            }
        }
    }

    private boolean isStarted(int index)
    {
        Player player = players[index];

        if (player == null)
        {
            return false;
        }

        int state = player.getState();

        if (state == Player.STARTED)
        {
            return true;
        }

        // MicroEmulator's WAV player always reports CLOSED: trust the flag
        return (state == Player.CLOSED) && started[index];
    }

    // stops a Player; deallocate frees the audio device for another one
    private void halt(int index, boolean deallocate)
    {
        Player player = players[index];
        // Cleared even when no Player exists, so isStarted() sees this index as idle.
        started[index] = false;

        if (player == null)
        {
            return;
        }

        try
        {
            // Stop errors are swallowed; the flag above is already cleared.
            player.stop();
        }
        catch (Throwable ex)
        {
        }

        if (deallocate)
        {
            try
            {
                player.deallocate();
            }
            catch (Throwable ex)
            {
            }
        }
    }

    private static void rewind(Player player)
    {
        try
        {
            // A Player that cannot seek simply keeps its position.
            player.setMediaTime(0);
        }
        catch (Throwable ex)
        {
        }
    }

    private static void closeQuietly(Player player)
    {
        try
        {
            player.close();
        }
        catch (Throwable ex)
        {
        }
    }

    private void fail(String reason)
    {
        // Only the first reason is printed; later failures stay silent.
        if (!disabled)
        {
            disabled = true;
            System.out.println("Sound off: " + reason);
        }
    }
}
