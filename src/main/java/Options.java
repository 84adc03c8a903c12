/**
 * Global game switches, read directly as static fields; both start out true.
 */
public final class Options
{
    // Losing the last life raises Level.gameOver, which shows the game over screen
    static boolean gameOverScreen = true;
    static boolean gameOverEnabled = true;
}
