/**
 * Switches shared across the game, all static and writable.
 */
public final class Constants
{
    // Platform id; 4 raises the small UFO's script thresholds
    static int platform = 0;
    static boolean scriptsEnabled = true;
    // Menu borders scroll with the frame counter
    static boolean animatedBorders = true;
}
