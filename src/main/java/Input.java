// The play keys as the player's helicopter reads them
public final class Input
{
    static boolean left;
    static boolean right;
    static boolean up;
    static boolean down;
    static boolean upLeft;
    static boolean upRight;
    static boolean downLeft;
    static boolean downRight;
    static boolean specialFire;
    // Set on a press, cleared by the game once handled
    static boolean switchPrimary;
    static boolean switchSpecial;
    static boolean infiniteLives;
}
