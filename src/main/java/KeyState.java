import javax.microedition.lcdui.Canvas;

// The level-skip code: the 0 key, which flies nothing, pressed three times
// in a row during a level ends it as won
public final class KeyState
{
    private static int zeroPresses = 0;

    static void record(int keyCode)
    {
        // Any other key restarts the count, so only three zeros in a row count.
        zeroPresses = keyCode == Canvas.KEY_NUM0 ? zeroPresses + 1 : 0;
    }

    static boolean isSkipCodeEntered()
    {
        return zeroPresses >= 3;
    }

    static void clear()
    {
        zeroPresses = 0;
    }

    /**
     * This does the same as clear.
     */
    static void reset()
    {
        zeroPresses = 0;
    }
}
