import java.io.InputStream;

// Device and game settings read at start, and the level being played
public final class GameConfig
{
    static int defaultLives = 3;
    static boolean is3dBackground = false;
    static boolean tileBackBuffer = false;
    static boolean lighting = false;
    static boolean enhance3d = false;
    static boolean animatedLogo = false;
    static int levelCount = Settings.codes.length;
    // 1-based; past levelCount the game is won
    static int currentLevel = 1;
    // Screen height against the 320 pixels the game is designed for
    static int displaySize = 320;
    static int referenceSize = 320;

    static void configure(int screenHeight)
    {
        displaySize = screenHeight;
    }

    // Persistent data: the saved language and high scores
    static void load() throws Exception
    {
    }

    // Loads the game sprites and the current level's file into Level
    static void prepareLevel() throws Exception
    {
        Level.release();
        Resources.loader.setLoadOrder(Resources.tertiaryIds);
        while (!Resources.loader.loadNext())
        {
        }
        Resources.loadResources();

        InputStream in = Main.openResource("/levels/level" + currentLevel + ".dat");
        Level.load(in);
        in.close();
    }
}
