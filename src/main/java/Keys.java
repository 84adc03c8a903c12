/*
 * Turns platform key codes into game input. handleKey first marks the two soft keys, then in a
 * level (SplashScreen.state 3) feeds both presses and releases to the Input flags, while elsewhere
 * only presses go to GameFlow.onKey as one of the action constants. toAction serves both paths,
 * and reset clears the held flags when play is interrupted.
 */
import javax.microedition.lcdui.Canvas;

// Routes every key: in a level to the helicopter (Input), elsewhere to the
// menus (GameFlow) as one of the actions below
public final class Keys
{
    static int leftSoftKey = -6;
    static int leftSoftKey2 = 0;
    static int rightSoftKey = -7;
    static int rightSoftKey2 = 0;
    static boolean pauseRequested = false;

    static final int UP = 1;
    static final int DOWN = 2;
    static final int LEFT = 3;
    static final int RIGHT = 4;
    static final int FIRE = 5;
    static final int SOFT_LEFT = 6;
    static final int SOFT_RIGHT = 7;

    static void handleKey(int keyCode, boolean pressed, GameScreen canvas)
    {
        int soft = 0;

        // The keyCode != 0 test stops an unset alternate slot, which holds 0, from matching.
        if (keyCode != 0 && (keyCode == leftSoftKey || keyCode == leftSoftKey2))
        {
            soft = SOFT_LEFT;
        }
        else if (keyCode != 0 && (keyCode == rightSoftKey || keyCode == rightSoftKey2))
        {
            soft = SOFT_RIGHT;
        }

        if (SplashScreen.state == 3)
        {
            if (soft != 0)
            {
                // In a level, a soft key is never passed on as a play key; its press and its
                // release both only request a pause.
                pauseRequested = true;
            }
            else
            {
                if (pressed)
                {
                    KeyState.record(keyCode);
                }

                setPlayKey(keyCode, pressed, canvas);
            }

            return;
        }

        // Menus act on presses only, so releases outside a level are dropped.
        if (pressed)
        {
            GameFlow.onKey(soft != 0 ? soft : toAction(keyCode, canvas));
        }
    }

    private static void setPlayKey(int keyCode, boolean pressed, GameScreen canvas)
    {
        switch (keyCode)
        {
            // Diagonal digits return here, so they never also set a straight direction through
            // toAction.
            case Canvas.KEY_NUM1: Input.upLeft = pressed; return;
            case Canvas.KEY_NUM3: Input.upRight = pressed; return;
            case Canvas.KEY_NUM7: Input.downLeft = pressed; return;
            case Canvas.KEY_NUM9: Input.downRight = pressed; return;
            // The |= makes the flag stay set after release until the game clears it, so a press
            // and release between two frames is not lost.
            case Canvas.KEY_STAR: Input.switchPrimary |= pressed; return;
            case Canvas.KEY_POUND: Input.switchSpecial |= pressed; return;
        }

        switch (toAction(keyCode, canvas))
        {
            case UP: Input.up = pressed; break;
            case DOWN: Input.down = pressed; break;
            case LEFT: Input.left = pressed; break;
            case RIGHT: Input.right = pressed; break;
            case FIRE: Input.specialFire = pressed; break;
        }
    }

    // The arrows, 2/4/6/8 and fire/5 as menu and flight directions
    static int toAction(int keyCode, GameScreen canvas)
    {
        // Digits are checked before getGameAction, so 2/4/6/8/5 work whatever the device maps them
        // to.
        switch (keyCode)
        {
            case Canvas.KEY_NUM2: return UP;
            case Canvas.KEY_NUM8: return DOWN;
            case Canvas.KEY_NUM4: return LEFT;
            case Canvas.KEY_NUM6: return RIGHT;
            case Canvas.KEY_NUM5: return FIRE;
        }

        int gameAction = 0;

        try
        {
            // An exception here, such as for an invalid key code, leaves the action at 0, so the
            // key is ignored.
            gameAction = canvas.getGameAction(keyCode);
        }
        catch (Exception ex)
        {
        }

        switch (gameAction)
        {
            case Canvas.UP: return UP;
            case Canvas.DOWN: return DOWN;
            case Canvas.LEFT: return LEFT;
            case Canvas.RIGHT: return RIGHT;
            case Canvas.FIRE: return FIRE;
        }

        return 0;
    }

    // Releases every held key and a pending pause
    static void reset()
    {
        // Input.infiniteLives is not reset here.
        Input.left = Input.right = Input.up = Input.down = false;
        Input.upLeft = Input.upRight = Input.downLeft = Input.downRight = false;
        Input.specialFire = Input.switchPrimary = Input.switchSpecial = false;
        pauseRequested = false;
    }
}
