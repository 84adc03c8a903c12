/*
 * Tests the sound handling in Prefs through a subclass that overrides its createPlayer hook to
 * return fake players instead of device audio. Each fake is stored in made[index] and records its
 * state and loop count, so a test can see which sounds were created, started or stopped. A broken
 * flag makes creation fail, which tests how Prefs falls back to silence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class PrefsTest
{
    /**
     * Player that only tracks its lifecycle state and its last loop count. Stop changes only
     * STARTED, to PREFETCHED, so a stopped player and a never-started one can be told apart.
     */
    static class FakePlayer implements Player
    {
        int state = UNREALIZED;
        int loops = 1;

        public void realize() { state = REALIZED; }
        public void prefetch() { state = PREFETCHED; }
        public void start() { state = STARTED; }
        public void stop() { if (state == STARTED) state = PREFETCHED; }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long t) { return 0; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "audio/x-wav"; }
        public void setLoopCount(int n) { loops = n; }
        public void addPlayerListener(PlayerListener l) { }
        public void removePlayerListener(PlayerListener l) { }
        public Control[] getControls() { return null; }
        public Control getControl(String s) { return null; }
    }

    static class TestPrefs extends Prefs
    {
        /**
         * Slot i holds the player made for sound i, or stays null when play never asked for it;
         * the tests use a null slot to detect a skipped sound.
         */
        FakePlayer[] made = new FakePlayer[12];
        int created;
        boolean broken;

        TestPrefs() { super(null, null, new String[12], 1, false); }

        Player createPlayer(int i) throws MediaException
        {
            // The count rises before the failure check, so a broken device still shows one
            // creation attempt.
            created++;
            if (broken) throw new MediaException("no audio device");
            return made[i] = new FakePlayer();
        }
    }

    private final TestPrefs sound = new TestPrefs();

    @Test
    public void musicLoopsForeverUntilStopped()
    {
        // The -1 goes straight to setLoopCount, which makes the player loop without end.
        sound.play(2, -1);
        assertEquals(-1, sound.made[2].loops);
        assertEquals(Player.STARTED, sound.made[2].state);
        assertTrue(sound.isPlaying());

        sound.stop();
        assertEquals(Player.PREFETCHED, sound.made[2].state);
        assertFalse(sound.isPlaying());
    }

    @Test
    public void effectIsSkippedWhileMusicPlaysAndMusicReplacesMusic()
    {
        sound.play(2, -1);
        sound.play(8, 1);
        // While sound 2 loops, sound 8 is ignored: its player is never created.
        assertNull(sound.made[8]);
        assertEquals(Player.STARTED, sound.made[2].state);

        sound.play(0, 1);
        assertFalse(sound.made[2].state == Player.STARTED);
        assertEquals(Player.STARTED, sound.made[0].state);
        assertEquals(1, sound.made[0].loops);
    }

    @Test
    public void effectReplacesEffect()
    {
        sound.play(8, 1);
        sound.play(9, 1);
        assertFalse(sound.made[8].state == Player.STARTED);
        assertEquals(Player.STARTED, sound.made[9].state);
    }

    @Test
    public void failingDeviceIsReportedOnceThenPlayIsNoOp()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            sound.broken = true;
            // The first play hits the failing device. The two later plays must neither try
            // creation again nor print again, which leaves created at 1 and one line of output.
            sound.play(2, -1);
            sound.play(8, 1);
            sound.play(3, 1);
        }
        finally
        {
            System.setOut(old);
        }
        assertEquals(1, sound.created);
        assertEquals(1, out.toString().split("\n").length);
        assertTrue(out.toString().startsWith("Sound off"));
        assertFalse(sound.isPlaying());
    }
}
