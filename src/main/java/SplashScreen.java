/*
 * Runs the one-time startup sequence, then draws and steps the game shell through a shared static
 * state value. startup loads settings and keys, then shows optional provider images and a logo,
 * each for at least about 1.5 s, with repaintFrame driving render. It then creates the sound
 * player and loads fonts, texts and data, and finishes in state 6. In render, 0 lists messages, 1
 * draws the logo, 2 draws a provider image, 3 draws the level, 6 delegates to GameFlow and 7
 * clears to black. update handles the same states for logic and runs queued sound requests, so
 * callers only flag requests through requestSound and requestSoundStop.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen
{
    /**
     * Passed to the sound player in this order; requestSound's index is handed on with the
     * player's play call.
     */
    private static final String[] soundPaths =
    {
        "/snd/music/game_over", "/snd/music/level_complete",
        "/snd/music/main_theme", "/snd/music/win_game",

        "/snd/sound/big_bomb",
        "/snd/sound/bonus",
        "/snd/sound/copter",
        "/snd/sound/damage",
        "/snd/sound/gun",
        "/snd/sound/laser",
        "/snd/sound/rocket",
        "/snd/sound/small_bomb"
    };


    public static Prefs sound;
    public static int state;
    private static long startTime;
    private static Image splashImage;

    private DisplayItem[] frames;
    private Shape[] animations;

    public static String suffix = null;
    /**
     * Four counters that startup overwrites with check results; render decrements the positive
     * ones and reseeds any that reach zero.
     */
    private static int[] cooldowns = { 64474, 53452, 183318, 93657 };

    /**
     * Pending sound requests are flags only; update is the one place that acts on them on the
     * sound player.
     */
    private static boolean ready = false;
    private static boolean pendingPlay = false;
    private static boolean pendingStop = false;
    private static int pendingSound = 0;
    private static int pendingLoops = 1;
    /**
     * Loop count of the previous request; a value of -1 makes the next request stop the current
     * sound first.
     */
    private static int lastLoops = 1;

    private static Vector messages = new Vector();
    private static Font font = null;
    private static boolean dirty = false;

    static String[] settingKeys = null;
    /**
     * Width from the resizeLockW setting; -1 means no lock, and any other value pauses the shell
     * whenever the screen width differs from it.
     */
    private static int lockedWidth = -1;
    static boolean paused = false;

    public SplashScreen()
    {
        state = 0;
    }

    /**
     * Reads a short frame count, then a short x and y offset and an unsigned byte width and height
     * for each frame, all cut from one image. It then reads a short animation count, and each
     * Shape reads its own data against the frame table. Any failure returns false, and the fields
     * may already be partly assigned.
     */
    private boolean loadAnimations(String imagePath, String dataPath)
    {
        try
        {
            Image image = Image.createImage(imagePath);
            DataInputStream in = new DataInputStream(Main.openResource(dataPath));

            int frameCount = in.readShort();
            frames = new DisplayItem[frameCount];

            for (int i = 0; i < frameCount; ++i)
            {
                short ox = in.readShort();
                short oy = in.readShort();
                int w = in.readUnsignedByte();
                int h = in.readUnsignedByte();
                frames[i] = new DisplayItem(ox, oy, w, h, image);
            }

            int animCount = in.readShort();
            animations = new Shape[animCount];

            for (int i = 0; i < animCount; ++i)
            {
                animations[i] = new Shape();
                animations[i].read(in, frames);
            }

            in.close();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public final void startup()
    {
        Settings.load("/translate.dat", true, 0);

        loadSuffix(new String(new byte[]{100, 97, 116}));

        // Soft-key codes come from settings, with -6 and -7 as defaults when they are absent.
        Keys.leftSoftKey = Settings.getInt("LSK1", -6);
        Keys.leftSoftKey2 = Settings.getInt("LSK2", 0);
        Keys.rightSoftKey = Settings.getInt("RSK1", -7);
        Keys.rightSoftKey2 = Settings.getInt("RSK2", 0);
        Settings.getInt("KEY_MIDDLE_SOFT", 0);
        GameConfig.defaultLives = Settings.getInt("iDefLifes", GameConfig.defaultLives);

        // When CL is set, soft keys arrive as commands instead of raw key codes, and CLLG decides
        // whether they are swapped.
        if (Settings.getBoolean("CL", false))
        {
            Main.gameCanvas.setupCommands();
            GameScreen.swapSoftKeys = Settings.getBoolean("CLLG", false);
        }

        Main.keyThreshold = Settings.getInt("KCIT", (int)Main.keyThreshold);
        Main.gameCanvas.updateSize();

        // State 7 makes the next repaint a plain black screen while the remaining checks run.
        state = 7;

        Main.gameCanvas.repaintFrame();

        try
        {
            Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
        }

        // splashHeight is one third of the canvas width, or one third of WW3 when that setting is
        // positive; for example a width of 240 gives 80. It is passed to each check below.
        int splashHeight = ((Displayable)Main.gameCanvas).getWidth()
            / 3;

        if (Settings.getInt("WW3", 0) > 0)
        {
            splashHeight = Settings.getInt("WW3", 0) / 3;
        }

        // Each of the four checks stores its result in one cooldowns slot, which render then
        // counts down.
        cooldowns[0] = Settings.checkLicense(Main.instance, Settings.props,
            new String(Settings.vvcKey), splashHeight);

        cooldowns[1] = resolveSetting( Main.instance, Settings.props,
            new String(Settings.pmeKey), splashHeight);

        cooldowns[2] = ColorUtil.checkSetting(Main.instance, Settings.props,
            new String(Settings.jsmKey));

        cooldowns[3] = DisplayItem.resolveAppProperty(Main.instance,
            Settings.props, new String(Settings.lruKey), splashHeight);

        GameConfig.is3dBackground = Settings.getBoolean("is3dBG", GameConfig.is3dBackground);
        GameConfig.tileBackBuffer = Settings.getBoolean("isTileBBuff", GameConfig.tileBackBuffer);
        GameConfig.lighting = Settings.getBoolean("isLighting", GameConfig.lighting);
        GameConfig.enhance3d = Settings.getBoolean("isEnchance3D", GameConfig.enhance3d);
        GameConfig.animatedLogo = Settings.getBoolean("aniLogo", GameConfig.animatedLogo);
        GameConfig.levelCount = Settings.getInt("levelCount", GameConfig.levelCount);

        // Measures how long each provider image takes to load and show, so that image stays up for
        // at least 1500 ms.
        startTime = System.currentTimeMillis();

        splashImage = LazyResource.loadImageAnyFormat( "/prov");
        if (splashImage != null)
        {
            state = 2;
            Main.gameCanvas.repaintFrame();
            splashImage = null;
            Main.collectGarbage();
            // For example, if loading and painting took 400 ms, the sleep below lasts 1100 ms.
            startTime = System.currentTimeMillis() - startTime;

            if (startTime < 1500)
            {
                try
                {
                    Thread.sleep(1500 - startTime);
                }
                catch (InterruptedException ex)
                {
                }
            }

            startTime = System.currentTimeMillis();
        }

        startTime = System.currentTimeMillis();

        splashImage = LazyResource.loadImageAnyFormat( "/prov2");
        if (splashImage != null)
        {
            state = 2;
            Main.gameCanvas.repaintFrame();
            splashImage = null;
            Main.collectGarbage();
            startTime = System.currentTimeMillis() - startTime;

            if (startTime < 1500)
            {
                try
                {
                    Thread.sleep(1500 - startTime);
                }
                catch (InterruptedException ex)
                {
                }
            }

            startTime = System.currentTimeMillis();
        }

        // startTime now measures only the time configure took since the last reset; that time is
        // later subtracted from the 1500 ms wait after the logo.
        GameConfig.configure(GameScreen.screenHeight );
        startTime = System.currentTimeMillis() - startTime;
        state = 1;

        if (GameConfig.animatedLogo)
        {
            // Repaints once per frame of the first animation, 50 ms apart; render advances the
            // frame on each call, and the frame data is dropped afterward.
            if (loadAnimations( "/images/logo.png", "/images/logo.ani"))
            {
                for (int i = 0; i < animations[0].frames.length; ++i)
                {
                    Main.gameCanvas.repaintFrame();

                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }

                frames = null;
                animations = null;

                Main.collectGarbage();
            }
            else
            {
                // A missing or unreadable animation falls back to the static image path below.
                GameConfig.animatedLogo = false;
            }
        }

        // If the image fails to load, splashImage stays null and the state-1 repaint draws
        // nothing.
        if (!GameConfig.animatedLogo)
        {
            try
            {
                splashImage = Image.createImage("/images/herocraft.png");
            }
            catch (Exception ex)
            {
            }

            Main.gameCanvas.repaintFrame();
            splashImage = null;
        }

        System.gc();

        if (startTime < 1500)
        {
            try
            {
                Thread.sleep(1500 - startTime);
            }
            catch (InterruptedException ex)
            {
            }
        }
        else
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
            }
        }

        // The sound player must exist before update runs, because update calls it without a null
        // check.
        SplashScreen.sound = new Prefs( Main.instance,
            Main.gameCanvas, soundPaths, Settings.getInt("SMTYPE", 0),
            false);

        BitmapFont.useSystemFont = Settings.getBoolean("dFnt",
            false);

        BitmapFont.splitOnPipe = Settings.getBoolean("FntWBECH",
            false);

         Resources.font = new BitmapFont("/fonts/");

         GameFlow.loadData();
         Texts.load();

        try
        {
            GameConfig.load();
        }
        catch (Exception ex)
        {
        }

        // From here on, render and update delegate to GameFlow.
        state = 6;

        // Read last so that resizes during startup never pause the shell.
        lockedWidth = Settings.getInt("resizeLockW", -1);
    }

    public static void shutdown()
    {
        if (SplashScreen.sound != null)
        {
            SplashScreen.sound.release();
        }

        SplashScreen.sound = null;
    }

    /**
     * Decodes the named app property into a stream of UTF name/value pairs and keeps the value of
     * the last pair named suffix. The loop ends when readUTF throws at the end of the data, and
     * that catch closes the stream; a missing property leaves suffix unchanged.
     */
    private static final void loadSuffix(String key)
    {
        try
        {
            String data = ((MIDlet)Main.instance).getAppProperty(key);

            if (data != null)
            {
                byte[] decoded = decodeProperty(data);
                ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
                DataInputStream dis = new DataInputStream(bais);

                try
                {
                    while (true)
                    {
                        String propName = dis.readUTF();
                        String propValue = dis.readUTF();

                        if ("suffix".equals(propName))
                        {
                            SplashScreen.suffix = propValue;
                        }
                    }
                }
                catch (Exception ex)
                {
                    dis.close();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    // each byte is XORed with the previous encoded byte
    private static byte[] decodeProperty(String encoded)
    {
        byte[] raw = FileUtil.decode(encoded);
        byte[] result = new byte[raw.length];

        // The first byte is combined with this fixed starting value, and each later byte with the
        // encoded byte before it.
        byte prev = 49;
        for (int i = 0; i < raw.length; ++i)
        {
            result[i] = (byte)(prev ^ raw[i]);
            prev = raw[i];
        }

        return result;
    }

    /**
     * Records only the latest request; update performs it later, so a second call before update
     * replaces the first.
     */
    static void requestSound(int index, int loops)
    {
        pendingPlay = true;
        pendingSound = index;
        pendingLoops = loops;

        if (lastLoops == -1)
        {
            pendingStop = true;
        }

        lastLoops = loops;
    }

    static void requestSoundStop()
    {
        pendingStop = true;
    }

    public final void render(Graphics g)
    {
        // While paused, only the GameFlow screen is drawn and the state's own drawing is skipped.
        if (paused)
        {
            GameFlow.drawScreen(g);
            return;
        }

        switch (state )
        {
            case 0:
            {
                // State 0 draws each queued message on a red band, one font-height row per
                // message; anchor 20 is TOP|LEFT.
                g.setColor(16711680);
                font = g.getFont();

                g.fillRect(0, 0, GameScreen.screenWidth, font.getHeight()
                    * messages.size());
                g.setColor(0);

                for (int i = 0; i < messages.size(); ++i)
                {
                    g.drawString((String)messages.elementAt(i), 0,
                        font.getHeight() * i, 20);
                }

                break;
            }

            case 1:
            {
                // Nothing is drawn until either a static image or loaded animation data is
                // available.
                if ((splashImage == null) && (animations == null))
                {
                    break;
                }

                g.setColor(16777215);
                g.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);

                if (GameConfig.animatedLogo)
                {
                    if (animations != null)
                    {
                        Shape anim = animations[0];
                        int x = GameScreen.screenWidth >> 1;
                        int y = GameScreen.screenHeight >> 1;
                        int frame = anim.frame;

                        if (frame < 0)
                        {
                            frame = 0;
                        }

                        // Frames are flat arrays of (x, y, image index) triples relative to the
                        // screen centre.
                        short[] parts = anim.frames[frame];
                        int length = parts.length;

                        // a single entry refers to another frame
                        if (length == 1)
                        {
                            parts = anim.frames[parts[0]];
                            length = parts.length;
                        }

                        // Recomputes the frame's bounding box while drawing: minX/minY hold the
                        // smallest offsets, and width/height first hold the largest right and
                        // bottom edges before the offsets are subtracted. For example, parts at
                        // x=-10 with width 20 and at x=5 with width 30 give a width of
                        // 35-(-10)=45.
                        anim.minY = Integer.MAX_VALUE;
                        anim.minX = Integer.MAX_VALUE;
                        anim.height = Integer.MIN_VALUE;
                        anim.width = Integer.MIN_VALUE;

                        for (int i = 0; i < length; i += 3)
                        {
                            short px = parts[i];
                            short py = parts[i + 1];
                            short index = parts[i + 2];

                            // the top bit of the index is the flip flag
                            DisplayItem item = anim.images[index & 0x7fff];
                            item.drawAnchored(g, x + px, y + py, (index & 0x8000) >> 15);

                            if (px < anim.minX)
                            {
                                anim.minX = px;
                            }

                            if (py < anim.minY)
                            {
                                anim.minY = py;
                            }

                            if (px + item.width > anim.width)
                            {
                                anim.width = px + item.width;
                            }

                            if (py + item.height > anim.height)
                            {
                                anim.height = py + item.height;
                            }
                        }

                        anim.width -= anim.minX;
                        anim.height -= anim.minY;

                        frame++;

                        // Wraps to the first frame after the last one, or at once when the
                        // animation is not visible.
                        if (frame >= anim.frames.length || !anim.visible)
                        {
                            frame = 0;
                        }

                        anim.frame = frame;
                    }
                }
                else if (splashImage != null)
                {
                    g.drawImage(splashImage,
                        GameScreen.screenWidth >> 1,
                        GameScreen.screenHeight >> 1,
                        3);
                }

                break;
            }

            case 2:
            {
                if (splashImage != null)
                {
                    // The background comes from provColor, which defaults to white (0xFFFFFF);
                    // anchor 3 centres the image on the screen.
                    g.setColor(Settings.getInt("provColor", 16777215));
                    g.fillRect(0, 0, GameScreen.screenWidth,
                        GameScreen.screenHeight);
                    g.drawImage(splashImage, GameScreen.screenWidth >> 1,
                        GameScreen.screenHeight >> 1, 3);
                }

                break;
            }

            case 3:
            {
                Level.paint(g);

                BitmapFont.draw(g, "II ", GameScreen.screenWidth,
                    GameScreen.screenHeight, 40);
                break;
            }

            case 6:
            {
                GameFlow.drawScreen(g);
                break;
            }

            case 7:
            {
                g.setColor(0);

                g.fillRect(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
                break;
            }
        }

        // Runs on every render call, whatever the state: positive counters drop by one per frame,
        // and one that reaches zero is reseeded with half a new seed; negative counters never
        // change.
        if (cooldowns != null)
        {
            for (int i = 0; i < cooldowns.length; ++i)
            {
                if (cooldowns[i] > 0)
                {
                    --cooldowns[i];
                }

                if (cooldowns[i] == 0)
                {
                    cooldowns[i] = Settings.randomSeed() >> 1;
                }
            }
        }
    }

    public static void update()
    {
        if (paused)
        {
            return;
        }

        // The four setting keys are built once on the first update and reused on every later call.
        if (settingKeys == null)
        {
            settingKeys = new String[4];
            settingKeys[0] = new String(Settings.vendorKey);
            settingKeys[1] = new String(Settings.platformKey);
            settingKeys[2] = new String(Settings.heapSizeKey);
            settingKeys[3] = new String(Settings.jarUrlKey);
        }

        // A stop is handled before a play, so a request that follows a looping sound first stops
        // it and then starts the new one.
        if (pendingStop)
        {
            sound.stop();
            pendingStop = false;
        }

        if (pendingPlay)
        {
            if (sound.isPlaying())
            {
                sound.stop();
            }

            sound.play(pendingSound, pendingLoops);
            pendingPlay = false;
        }

        try
        {
            switch (state )
            {
                // The startup states 0 and 1 have no logic, so update returns before the try
                // block's work.
                case 0:
                case 1:
                    return;

                case 3:
                {
                    // A pause request leaves play for the GameFlow pause screen and also queues a
                    // sound stop.
                    if (Keys.pauseRequested)
                    {
                        state = 6;
                        GameFlow.setState(GameFlow.PAUSE);
                        pendingStop = true;
                        return;
                    }

                    Level.update();

                    // Outcome 2 releases the level and shared resources before the game-over
                    // screen; outcome 1 either reports a failed mission, or moves to the next
                    // level. Passing levelCount shows the victory screen instead of the next
                    // level.
                    if (Level.gameOver)
                    {
                        GameFlow.state = GameFlow.LIVES_GONE;
                        state = 6;
                        Level.gameOver = false;
                        GameFlow.repaintNeeded = true;
                    }
                    else if (Level.checkOutcome() == 2)
                    {
                        Level.release();
                        Resources.releaseResources();
                        state = 6;
                        GameFlow.setState(GameFlow.GAME_OVER);
                    }
                    else if (Level.checkOutcome() == 1)
                    {
                        boolean failed = Level.missionFailed;
                        state = 6;

                        if (failed)
                        {
                            GameFlow.setState(GameFlow.MISSION_FAILED);
                        }
                        else if (++GameConfig.currentLevel > GameConfig.levelCount)
                        {
                            Resources.releaseResources();
                            GameFlow.setState(GameFlow.VICTORY);
                        }
                        else
                        {
                            try
                            {
                                GameConfig.prepareLevel();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                            GameFlow.setState(GameFlow.LEVEL_DONE);
                        }
                    }

                    // Each positive setting value drops by keyThreshold on every play update, and
                    // the new value is stored back as text. When a value falls below zero, it is
                    // reseeded and GameFlow moves to state 25 if s70 is present, otherwise to
                    // state 24.
                    for (int i = 0; i < settingKeys.length; ++i)
                    {
                        int valueCfg = Settings.getInt(settingKeys[i],
                            Settings.randomSeed());

                        if (valueCfg > 0)
                        {
                            valueCfg = (int)(valueCfg - Main.keyThreshold);

                            if (valueCfg < 0)
                            {
                                valueCfg = Settings.randomSeed();

                                if (Settings.props.get("s70") != null)
                                {
                                    GameFlow.setState(25);
                                    state = 6;
                                }
                                else
                                {
                                    GameFlow.setState(24);
                                    state = 6;
                                }
                            }

                            Settings.props.put(settingKeys[i],
                                valueCfg + "");
                        }
                    }

                    break;
                }

                case 6:
                {
                    GameFlow.updateState();
                    return;
                }
            }
        }
        catch (Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
    }

    /**
     * Clears held keys; only active play (state 3) is moved to the pause screen with its sound
     * stopped, and every call forces a repaint.
     */
    public static void pause()
    {
        Keys.reset();

        if (state == 3)
        {
            state = 6;
            GameFlow.setState(GameFlow.PAUSE);
            pendingStop = true;
        }

        GameFlow.repaintNeeded = true;
    }

    public static void onResize(int newWidth)
    {
        // With a width lock, the shell stays paused until the screen returns to exactly the locked
        // width.
        if (lockedWidth != -1)
        {
            paused = lockedWidth != newWidth;
        }

        // Level dimensions follow the already updated GameScreen size, including the configured
        // offsets.
        Level.screenWidth = GameScreen.screenWidth;
        Level.screenHeight = GameScreen.screenHeight;
    }

    /**
     * Starts from a seed value. When key has no entry in Settings.props, it negates that value,
     * stores it under the platform key in store and returns it; when the entry exists, the seed is
     * returned unchanged.
     */
    private static int resolveSetting(MIDlet midlet, Hashtable store, String key,
        int maxValue)
    {
        int value = Settings.randomSeed();

        try
        {
            // The platform name comes from a system property; when that is absent, the
            // application's own property is used instead.
            String platform = System.getProperty(new String(Settings.platformKey));
            String version = midlet.getAppProperty(new String(Settings.versionAttr));

            if (platform == null)
            {
                platform = version;
            }

            String config = (String)Settings.props.get(key);

            if (config == null)
            {
                value = -value;
                store.put(new String(Settings.platformKey), value + "");
                return value;
            }

            if (config != null)
            {
                return value;
            }

            String[] tokens = Settings.split(new String(Settings.hexToBytes(config, maxValue, false)), '@');

            boolean match = false;

            for (int i = 0; i < tokens.length - 1; ++i)
            {
                if (platform.startsWith(tokens[i]))
                {
                    match = true;
                    break;
                }
            }

            if (!match)
            {
                for (int i = 0; i < tokens.length; ++i)
                {
                    if (tokens[i].equals(platform))
                    {
                        match = true;
                        break;
                    }
                }
            }

            if (match)
            {
                store.put(new String(Settings.platformKey), (value = match
                    ? -value
                    : value) + "");
            }

            if (platform.equals(midlet.getAppProperty(new String(
                Settings.versionKey))))
            {
                return Settings.randomSeed();
            }

            store.put(version, value + "");
        }
        catch (Exception ex)
        {
        }

        return value;
    }
}
