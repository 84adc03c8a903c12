/*
 * Full-screen game canvas that owns the screen size, soft-key commands and key forwarding, and
 * presents each frame. repaintFrame is the single paint path: it takes the canvas Graphics,
 * applies any pending resize, asks Main.engine to render, then flushes the back buffer. Size
 * changes only set resizePending, and the next repaintFrame applies them. Key presses, releases
 * and soft-key commands all go to Keys.handleKey with a press/release flag.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements
    CommandListener
{
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set by sizeChangedMainApp and cleared by repaintFrame once the new size, clip and level
     * dimensions have been applied.
     */
    private static boolean resizePending = false;
    private static Graphics graphics = null;
    public static boolean swapSoftKeys = false;
    private static Command leftCommand = new Command("", Command.OK, 1);
    private static Command rightCommand = new Command("", Command.SCREEN, 2);
    /**
     * Counts sizeChanged callbacks so that only the second one can be ignored.
     */
    static int vservDisplaybleSet;

    public GameScreen()
    {
        super(false);

        setFullScreenMode(true);
        graphics = getGraphics();
        graphics.setColor(0);
        // Clears a fixed 640x640 area to black and flushes it, so the first visible frame is blank
        // before any engine exists.
        graphics.fillRect(0, 0, 640, 640);

        flushGraphics();

        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Screen size is the canvas size plus the optional addScreenWidth/addScreenHeight offsets from
     * settings; both offsets default to 0.
     */
    final void updateSize()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenWidth += Settings.getInt("addScreenWidth", 0);
        screenHeight += Settings.getInt("addScreenHeight", 0);
    }

    /**
     * Replaces the soft-key codes with fixed values that commandAction passes on, so Keys can tell
     * command-driven soft keys apart from raw key codes.
     */
    public final void setupCommands()
    {
        Keys.leftSoftKey = 1048570;
        Keys.rightSoftKey = 1048571;

        addCommand(leftCommand);
        addCommand(rightCommand);
        setCommandListener(this);
    }

    public final void repaintFrame()
    {
        graphics = getGraphics();

        if (Main.engine != null)
        {
            // Recomputes the size with the same offsets as updateSize, pauses play, forces a
            // repaint, refreshes the level dimensions, then resets and records the clip to the
            // full new screen.
            if (resizePending)
            {
                screenWidth = Main.gameCanvas.getWidth()
                    + Settings.getInt("addScreenWidth", 0);

                screenHeight = Main.gameCanvas.getHeight()
                    + Settings.getInt("addScreenHeight", 0);

                SplashScreen.pause();

                GameFlow.repaintNeeded = true;
                
                SplashScreen.onResize(screenWidth);

                graphics.setClip( 0, 0, screenWidth,
                    screenHeight);

                graphics.clipRect(0, 0, screenWidth,
                    screenHeight);

                ColorUtil.saveClip(graphics);

                resizePending = false;
            }

            // Any exception from rendering is swallowed, so flushGraphics below still runs and the
            // frame is still presented.
            try
            {
                Main.engine.render(graphics);
            }
            catch (Exception exception)
            {
            }
        }
        else
        {
            graphics.setColor(0);
            graphics.fillRect( 0, 0, 500, 500);
        }

        flushGraphics();
    }

    /**
     * Each command reports a press of one soft key; swapSoftKeys exchanges which command maps to
     * the left key and which to the right.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == leftCommand)
        {
            if (!swapSoftKeys)
            {
                Keys.handleKey(Keys.leftSoftKey, true, this);
            }
            else
            {
                Keys.handleKey(Keys.rightSoftKey,
                    true, this);
            }
        }
        else if (command == rightCommand)
        {
            if (swapSoftKeys)
            {
                Keys.handleKey(Keys.leftSoftKey,
                    true, this);
            }
            else
            {
                Keys.handleKey(Keys.rightSoftKey, true, this);
            }
        }
    }

    /**
     * Returns platformRequest's result; if the request throws, the error is discarded and false is
     * returned.
     */
    public static boolean openUrl(String url)
    {
        boolean launched = false;

        try
        {
            launched = Main.instance.platformRequest(url);
        }
        catch (Exception ex)
        {
            ex.toString();
        }
        catch (Throwable ex)
        {
            ex.toString();
        }

        return launched;
    }

    protected final void keyPressed(int keyCode)
    {
        Keys.handleKey(keyCode, true, this);
    }

    /**
     * Releases of any of the four soft-key codes are not forwarded, so handleKey only ever sees
     * soft keys as presses.
     */
    protected final void keyReleased(int keyCode)
    {
        if (
            (keyCode != Keys.leftSoftKey)
            && (keyCode != Keys.leftSoftKey2)
            && (keyCode != Keys.rightSoftKey)
            && (keyCode != Keys.rightSoftKey2)
        )
        {
            Keys.handleKey(keyCode, false, this);
        }
    }

    protected final void hideNotify()
    {
        SplashScreen.pause();
    }

    protected final void sizeChangedMainApp(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        resizePending = true;
    }

    protected final void sizeChanged(int width, int height)
    {
        // The counter keeps growing, so only the second callback is skipped; the first and every
        // later one update the size.
        this.vservDisplaybleSet++;

        //ignore the second size change
        if (this.vservDisplaybleSet == 2)
        {
            return;
        }

        sizeChangedMainApp(width, height);
    }
}
