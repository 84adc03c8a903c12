/*
 * Feeds raw key codes through Keys.handleKey while in a level and checks the Input flags, the
 * pause request and the skip code they produce. Each test starts from splash state 3 with Keys and
 * KeyState cleared, and afterwards puts state 0 back so held keys do not reach other tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KeysTest
{
    @Before
    public void inLevel()
    {
        SplashScreen.state = 3;
        Keys.reset();
        KeyState.reset();
    }

    @After
    public void leave()
    {
        SplashScreen.state = 0;
        Keys.reset();
    }

    private static void tap(int key)
    {
        // A full press and release, for keys whose effect outlasts the release.
        Keys.handleKey(key, true, null);
        Keys.handleKey(key, false, null);
    }

    @Test
    public void numberKeysFlyWhileHeld()
    {
        Keys.handleKey(Canvas.KEY_NUM4, true, null);
        Keys.handleKey(Canvas.KEY_NUM9, true, null);
        assertTrue(Input.left);
        assertTrue(Input.downRight);
        Keys.handleKey(Canvas.KEY_NUM4, false, null);
        assertFalse(Input.left);
        assertTrue(Input.downRight);
        Keys.handleKey(Canvas.KEY_NUM5, true, null);
        // Key 5 held sets the special fire flag.
        assertTrue(Input.specialFire);
    }

    @Test
    public void switchKeysLatchUntilTheGameClearsThem()
    {
        // Star and pound are already released, yet their flags stay set.
        tap(Canvas.KEY_STAR);
        tap(Canvas.KEY_POUND);
        assertTrue(Input.switchPrimary);
        assertTrue(Input.switchSpecial);
    }

    @Test
    public void softKeysPauseALevel()
    {
        Keys.handleKey(Keys.rightSoftKey, true, null);
        assertTrue(Keys.pauseRequested);
        // The soft key sets no movement flag.
        assertFalse(Input.left || Input.right || Input.up || Input.down);
        Keys.reset();
        assertFalse(Keys.pauseRequested);
    }

    @Test
    public void onlyTheSkipCodeEndsALevel()
    {
        int[] play = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
            Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8,
            Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND };
        for (int i = 0; i < play.length; ++i)
        {
            tap(play[i]);
            tap(play[i]);
            tap(play[i]);
        }
        // Three taps of any key but 0 never enter the code.
        assertFalse(KeyState.isSkipCodeEntered());
        tap(Canvas.KEY_NUM0);
        tap(Canvas.KEY_NUM0);
        tap(Canvas.KEY_NUM4);
        tap(Canvas.KEY_NUM0);
        assertFalse(KeyState.isSkipCodeEntered());
        // Only these last two zeros, making three zeros in a row after the 4, enter the code.
        tap(Canvas.KEY_NUM0);
        tap(Canvas.KEY_NUM0);
        assertTrue(KeyState.isSkipCodeEntered());
        // Reset clears an entered code.
        KeyState.reset();
        assertFalse(KeyState.isSkipCodeEntered());
    }
}
