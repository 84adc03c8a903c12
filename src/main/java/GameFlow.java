/*
 * Drives the non-level screens as a state machine on the static field state. setState switches
 * screen, clears the list selection and either chooses the music or queues work for updateState.
 * onKey drops every key while SplashScreen.state is not 6 or while an action is pending, so at
 * most one queued action exists at a time. drawScreen paints the current state after it reloads
 * the menu art or rebuilds the layout when its flags ask for that. Selection, name-entry and
 * score-highlight state is kept in static fields that persist between screens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The screens around the levels: the menus, help, high scores, language,
// the pause menu and the screens between and after the levels.
// Keys come in through onKey (the key thread) and only choose; the work that
// loads or releases resources or starts a level is left in pendingAction for
// updateState, which runs in the main loop like the drawing.
public final class GameFlow
{
    // States; 9, 12, 13, 15, 16, 20, 24 and 25 are also set by SplashScreen
    static final int MAIN_MENU = 0;
    static final int DIFFICULTY = 1;
    static final int HELP = 2;
    static final int LANGUAGE = 4;
    static final int NAME_ENTRY = 5;
    static final int HIGH_SCORES = 6;
    static final int PLAYING = 7;
    static final int PAUSE = 9;
    static final int MISSION_FAILED = 12;
    static final int LEVEL_DONE = 13;
    static final int GAME_OVER = 15;
    static final int VICTORY = 16;
    static final int LIVES_GONE = 20;
    static final int LICENSE_ENDED = 24;
    static final int LICENSE_MESSAGE = 25;

    // Work for updateState; the first four show the loading text for a frame
    private static final int ACTION_START = 1;
    private static final int ACTION_RETRY = 2;
    private static final int ACTION_CONTINUE = 3;
    private static final int ACTION_QUIT = 4;
    private static final int ACTION_LANGUAGE = 5;
    private static final int ACTION_RESUME = 6;
    /**
     * drawScreen draws nothing while this action is pending.
     */
    private static final int ACTION_RELEASE = 7;

    // Main menu rows
    private static final int ITEM_NEW_GAME = 0;
    private static final int ITEM_HELP = 1;
    private static final int ITEM_SCORES = 2;
    private static final int ITEM_LANGUAGE = 3;
    private static final int ITEM_MORE_GAMES = 4;
    private static final int ITEM_EXIT = 5;

    /**
     * These are text indices for Settings.getByIndex. An entry's position is the row number that
     * choose receives, so this array follows the ITEM_ order.
     */
    private static final int[] mainMenuTexts = { 10, 11, 12, 13, 14, 15 };
    private static final int[] difficultyTexts = { 16, 17 };
    /**
     * In both the pause list and the failed list, row 0 resumes or retries and row 1 quits, as
     * choose maps them.
     */
    private static final int[] pauseTexts = { 19, 20 };
    private static final int[] failedTexts = { 21, 20 };

    /**
     * type refuses further characters once the name reaches this length.
     */
    static final int NAME_LENGTH = 8;
    private static final int MARGIN = 8;

    /**
     * Holds one of the state constants. setState writes it here, and SplashScreen also sets some
     * of these values directly.
     */
    static int state = 0;
    /**
     * setState, onKey and updateState set this flag. Only a drawScreen call that gets past its
     * early return clears it.
     */
    static boolean repaintNeeded = true;

    /**
     * A value of 0 means no action is queued. pendingDelay counts the updateState calls to skip
     * before the action runs.
     */
    private static int pendingAction = 0;
    private static int pendingDelay = 0;
    /**
     * setState resets only selected, so the main menu keeps its highlighted row when the player
     * comes back to it.
     */
    private static int mainSelected = 0;
    private static int selected = 0;
    private static int chosenDifficulty = 0;
    private static int chosenLanguage = 0;
    /**
     * Holds the index of the last music requested, or -1 when none is known to play. The -1 makes
     * the next playMusic call go through.
     */
    private static int music = -1;

    /**
     * When this is false, drawScreen loads the menu resource groups before drawing.
     */
    private static boolean menuLoaded = false;
    /**
     * When this is true, drawScreen calls ScreenRenderer.initLayout again before drawing.
     */
    private static boolean layoutStale = false;

    /**
     * Caches the wrapped help rows. The cache is cleared after a language change so the new texts
     * get wrapped.
     */
    private static String[] helpLines;
    private static int helpScroll = 0;

    // The name keyboard: rows of 6 cells from setting s29; in the last row
    // the last three cells are a space, OK and delete
    private static int keyRow = 0;
    private static int keyCol = 0;
    private static String name = "";
    // Row of the score entered last, highlighted in the table; -1 for none
    static int lastRank = -1;

    static void setState(int newState)
    {
        state = newState;
        repaintNeeded = true;
        selected = 0;

        switch (newState)
        {
            case MAIN_MENU:
            case DIFFICULTY:
            case HIGH_SCORES:
                // Track 2 loops for the menus. playMusic skips the request when track 2 is already
                // playing, so moving between menus does not restart it.
                playMusic(2, -1);
                break;

            case HELP:
                helpScroll = 0;
                playMusic(2, -1);
                break;

            case LANGUAGE:
                // The language list opens with the current language highlighted.
                selected = Texts.language;
                playMusic(2, -1);
                break;

            case NAME_ENTRY:
                keyRow = 0;
                keyCol = 0;
                name = "";
                break;

            case PAUSE:
                // SplashScreen stops the sound when it pauses
                music = -1;
                break;

            case LEVEL_DONE:
                playMusic(1, 1);
                break;

            case GAME_OVER:
                // Forces the menu groups to be loaded again before the next menu screen is drawn.
                menuLoaded = false;
                playMusic(0, 1);
                break;

            case VICTORY:
                // SplashScreen released the resources but not the level
                request(ACTION_RELEASE);
                playMusic(3, 1);
                break;

            case LICENSE_ENDED:
            case LICENSE_MESSAGE:
                // the game ends here: the level is given up
                request(ACTION_RELEASE);
                SplashScreen.requestSoundStop();
                music = -1;
                break;
        }
    }

    static int getState()
    {
        return state;
    }

    // Called in the main loop while SplashScreen shows GameFlow's screens
    static void updateState()
    {
        // This check runs before the pending-action test, so the level is released even while
        // nothing is queued.
        if (state == LIVES_GONE)
        {
            releaseLevel();
            setState(GAME_OVER);
            return;
        }

        if (pendingAction == 0)
        {
            return;
        }

        // let the loading text be drawn before the work
        if (pendingDelay > 0)
        {
            --pendingDelay;
            return;
        }

        // The action is copied first because perform may queue a different action through request
        // or setState.
        int action = pendingAction;

        try
        {
            perform(action);
        }
        catch (Exception ex)
        {
            // A failed action is still cleared below, so the screen stays where it was.
            ex.printStackTrace();
        }

        // perform may leave a new action
        if (pendingAction == action)
        {
            pendingAction = 0;
        }

        repaintNeeded = true;
    }

    private static void request(int action)
    {
        // the delay first: updateState may run in the main loop meanwhile
        pendingDelay = action <= ACTION_LANGUAGE ? 1 : 0;
        pendingAction = action;
    }

    private static void perform(int action) throws Exception
    {
        switch (action)
        {
            case ACTION_START:
                // The level number is set before startLevel because prepareLevel builds the level
                // file name from currentLevel.
                GameState.reset(chosenDifficulty);
                GameConfig.currentLevel = 1;
                startLevel(true);
                break;

            case ACTION_RETRY:
                // A retry reloads the current level without calling GameState.reset.
                startLevel(true);
                break;

            case ACTION_CONTINUE:
                // SplashScreen has loaded the next level already
                startLevel(false);
                break;

            case ACTION_QUIT:
                releaseLevel();
                setState(MAIN_MENU);
                break;

            case ACTION_LANGUAGE:
                // The language is set before saveData, because GameConfig.save writes
                // Texts.language.
                Texts.language = chosenLanguage;
                Texts.load();
                layoutStale = true;
                helpLines = null;
                saveData();
                setState(MAIN_MENU);
                break;

            case ACTION_RESUME:
                Keys.reset();
                setState(PLAYING);
                // 3 is the same SplashScreen state that startLevel sets for play.
                SplashScreen.state = 3;
                break;

            case ACTION_RELEASE:
                releaseLevel();
                break;
        }
    }

    private static void startLevel(boolean load) throws Exception
    {
        // When load is false, the level already held by Level is used.
        if (load)
        {
            GameConfig.prepareLevel();
        }

        Level.reset();
        Keys.reset();
        SplashScreen.requestSoundStop();
        // Setting music to -1 makes sure the menu or result music is requested again after the
        // level.
        music = -1;
        setState(PLAYING);
        SplashScreen.state = 3;
    }

    // Gives up the level; with no pending ids releaseResources unloads every
    // resource, so the menus load theirs again before drawing
    private static void releaseLevel()
    {
        Level.release();
        Resources.releaseResources();
        menuLoaded = false;
    }

    private static void loadMenuResources()
    {
        Resources.loadGroup(Resources.primaryIds);
        Resources.loadGroup(Resources.secondaryIds);
        Resources.loadResources();
        menuLoaded = true;
    }

    private static void playMusic(int index, int loops)
    {
        // For example, with music at 2, a move to DIFFICULTY sends no request, while LEVEL_DONE
        // requests track 1 once and sets music to 1.
        if (music != index)
        {
            SplashScreen.requestSound(index, loops);
            music = index;
        }
    }

    private static void saveData()
    {
        try
        {
            // A failed save is ignored, and the table and language in memory stay as they are.
            GameConfig.save();
        }
        catch (Exception ex)
        {
        }
    }

    // At startup, before Texts.load(): the saved language, the menu art
    // and the menu layout
    static void loadData()
    {
        try
        {
            // When load fails or there is no store, the default language and an empty score table
            // remain.
            GameConfig.load();
        }
        catch (Exception ex)
        {
        }

        loadMenuResources();
        ScreenRenderer.initLayout();
        // Texts.load() follows in the saved language: its keyboard (s29)
        // is laid out again at the first draw
        layoutStale = Texts.language != 0;
        playMusic(2, -1);
    }

    static void onKey(int action)
    {
        // Keys that arrive here are dropped, not queued for later.
        if (SplashScreen.state != 6 || pendingAction != 0)
        {
            return;
        }

        repaintNeeded = true;
        boolean ok = action == Keys.FIRE || action == Keys.SOFT_LEFT;

        switch (state)
        {
            case MAIN_MENU:
            case DIFFICULTY:
            case LANGUAGE:
            case PAUSE:
            case MISSION_FAILED:
                onListKey(action);
                break;

            case HELP:
                if (action == Keys.UP || action == Keys.DOWN)
                {
                    // helpScroll is 0 or negative. UP moves back toward 0, where it is clamped,
                    // and each press moves three text rows, 30 pixels with a 10-pixel font.
                    // drawScrollableList returns the value it actually used.
                    int step = 3 * BitmapFont.getFontHeight();
                    helpScroll += action == Keys.UP ? step : -step;

                    if (helpScroll > 0)
                    {
                        helpScroll = 0;
                    }
                }
                else if (ok || action == Keys.SOFT_RIGHT)
                {
                    setState(MAIN_MENU);
                }
                break;

            case HIGH_SCORES:
                if (ok || action == Keys.SOFT_RIGHT)
                {
                    lastRank = -1;
                    setState(MAIN_MENU);
                }
                break;

            case NAME_ENTRY:
                onKeyboardKey(action);
                break;

            case LEVEL_DONE:
                if (ok)
                {
                    request(ACTION_CONTINUE);
                }
                break;

            case GAME_OVER:
            case VICTORY:
                if (ok)
                {
                    // A rank of 0 or more means the score would enter the table, so the name
                    // keyboard comes first.
                    if (GameConfig.scoreRank(GameState.score) >= 0)
                    {
                        setState(NAME_ENTRY);
                    }
                    else
                    {
                        lastRank = -1;
                        setState(HIGH_SCORES);
                    }
                }
                break;

            case LICENSE_ENDED:
            case LICENSE_MESSAGE:
                if (ok)
                {
                    setState(MAIN_MENU);
                }
                break;
        }
    }

    private static void onListKey(int action)
    {
        boolean[] shown = menuShown();
        int current = state == MAIN_MENU ? mainSelected : selected;

        if (action == Keys.UP || action == Keys.DOWN)
        {
            int step = action == Keys.UP ? -1 : 1;

            // The search skips hidden rows and does not wrap. If no shown row lies in that
            // direction, the selection stays put. For example, with language hidden and s1 off,
            // DOWN from the scores row lands on exit.
            for (int i = current + step; i >= 0 && i < shown.length; i += step)
            {
                if (shown[i])
                {
                    current = i;
                    break;
                }
            }

            if (state == MAIN_MENU)
            {
                mainSelected = current;
            }
            else
            {
                selected = current;
            }
        }
        else if (action == Keys.FIRE || action == Keys.SOFT_LEFT)
        {
            choose(current);
        }
        else if (action == Keys.SOFT_RIGHT)
        {
            // Soft right goes back from the difficulty and language lists, resumes from pause, and
            // does nothing on the main menu or the failed list.
            if (state == DIFFICULTY || state == LANGUAGE)
            {
                setState(MAIN_MENU);
            }
            else if (state == PAUSE)
            {
                request(ACTION_RESUME);
            }
        }
    }

    private static void choose(int item)
    {
        switch (state)
        {
            case MAIN_MENU:
                switch (item)
                {
                    case ITEM_NEW_GAME:
                        setState(DIFFICULTY);
                        break;

                    case ITEM_HELP:
                        setState(HELP);
                        break;

                    case ITEM_SCORES:
                        lastRank = -1;
                        setState(HIGH_SCORES);
                        break;

                    case ITEM_LANGUAGE:
                        setState(LANGUAGE);
                        break;

                    case ITEM_MORE_GAMES:
                        GameScreen.openUrl(Settings.getRaw("s2"));
                        break;

                    case ITEM_EXIT:
                        // the main loop ends and the MIDlet is destroyed
                        Main.running = false;
                        break;
                }
                break;

            case DIFFICULTY:
                // 0 normal, 1 hard
                chosenDifficulty = item;
                request(ACTION_START);
                break;

            case LANGUAGE:
                chosenLanguage = item;
                request(ACTION_LANGUAGE);
                break;

            case PAUSE:
                // Row 0 resumes the level; any other row quits to the main menu.
                request(item == 0 ? ACTION_RESUME : ACTION_QUIT);
                break;

            case MISSION_FAILED:
                request(item == 0 ? ACTION_RETRY : ACTION_QUIT);
                break;
        }
    }

    private static void onKeyboardKey(int action)
    {
        String[] keyRows = ScreenRenderer.keyboardRows;
        int rows = keyRows.length;

        switch (action)
        {
            case Keys.UP:
                // Row movement wraps. Adding rows - 1 moves up one row without going negative.
                keyRow = (keyRow + rows - 1) % rows;
                break;

            case Keys.DOWN:
                keyRow = (keyRow + 1) % rows;
                break;

            case Keys.LEFT:
                // Adding 5 modulo 6 moves one column left with wrapping, so column 0 goes to 5.
                keyCol = (keyCol + 5) % 6;
                break;

            case Keys.RIGHT:
                keyCol = (keyCol + 1) % 6;
                break;

            case Keys.FIRE:
                // Every row but the last types the character under the cursor, and so do the first
                // three cells of the last row. That needs each row string of setting s29 to have a
                // character at the cursor column.
                if (keyRow < rows - 1 || keyCol < 3)
                {
                    type(keyRows[keyRow].charAt(keyCol));
                }
                else if (keyCol == 3)
                {
                    type(' ');
                }
                else if (keyCol == 4)
                {
                    enterName();
                }
                else
                {
                    deleteChar();
                }
                break;

            case Keys.SOFT_LEFT:
                enterName();
                break;

            case Keys.SOFT_RIGHT:
                deleteChar();
                break;
        }
    }

    private static void type(char c)
    {
        // A space is refused at the start of the name, and nothing is added once NAME_LENGTH
        // characters are typed.
        if (name.length() < NAME_LENGTH && (c != ' ' || name.length() > 0))
        {
            name += c;
        }
    }

    private static void deleteChar()
    {
        if (name.length() > 0)
        {
            name = name.substring(0, name.length() - 1);
        }
    }

    // OK on the keyboard: an empty name becomes the default one (s38)
    private static void enterName()
    {
        // Trailing spaces are removed, so a name of only spaces counts as empty.
        String entered = name.trim();

        if (entered.length() == 0)
        {
            entered = Settings.getByIndex(38);
        }

        // When addScore returns -1, no table row is highlighted.
        lastRank = GameConfig.addScore(entered, GameState.score);
        saveData();
        setState(HIGH_SCORES);
    }

    private static int[] menuTexts()
    {
        // Only the fixed lists have text arrays. LANGUAGE builds its labels in menuLabels and gets
        // its row count in menuShown.
        switch (state)
        {
            case MAIN_MENU: return mainMenuTexts;
            case DIFFICULTY: return difficultyTexts;
            case PAUSE: return pauseTexts;
            case MISSION_FAILED: return failedTexts;
        }

        return null;
    }

    private static String[] menuLabels()
    {
        if (state == LANGUAGE)
        {
            String[] labels = new String[Settings.languages.length];

            for (int i = 0; i < labels.length; ++i)
            {
                // The LNG_NAME setting is preferred, and the entry in Settings.languages is used
                // when that setting is missing.
                labels[i] = Settings.getRaw("LNG_NAME" + i);

                if (labels[i] == null)
                {
                    labels[i] = Settings.languages[i];
                }
            }

            return labels;
        }

        int[] texts = menuTexts();
        String[] labels = new String[texts.length];

        for (int i = 0; i < texts.length; ++i)
        {
            labels[i] = Settings.getByIndex(texts[i]);
        }

        return labels;
    }

    // Language only with more than one language, more games only with s1 on
    private static boolean[] menuShown()
    {
        int count = state == LANGUAGE
            ? Settings.languages.length
            : menuTexts().length;
        // Every row starts out shown, and only the main menu hides rows.
        boolean[] shown = new boolean[count];

        for (int i = 0; i < count; ++i)
        {
            shown[i] = true;
        }

        if (state == MAIN_MENU)
        {
            shown[ITEM_LANGUAGE] = Settings.languages != null
                && Settings.languages.length > 1;
            shown[ITEM_MORE_GAMES] = Settings.getBoolean("s1", false);
        }

        return shown;
    }

    static void drawScreen(Graphics g)
    {
        // the last level frame stays until the game over screen; a release
        // is due before the menus load their art again
        if (state == LIVES_GONE || state == PLAYING
            || pendingAction == ACTION_RELEASE)
        {
            return;
        }

        if (!menuLoaded)
        {
            loadMenuResources();
        }

        if (layoutStale)
        {
            ScreenRenderer.initLayout();
            layoutStale = false;
        }

        int width = GameScreen.screenWidth;
        int height = GameScreen.screenHeight;
        int fontHeight = BitmapFont.getFontHeight();
        // Text on the result screens starts one font height below menuRightPad.
        int top = ScreenRenderer.menuRightPad + fontHeight;

        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        switch (state)
        {
            case MAIN_MENU:
                ScreenRenderer.drawTitledScreen(g, "", 22, -1,
                    ScreenRenderer.MODE_LOGO);
                drawMenu(g);
                break;

            case DIFFICULTY:
                ScreenRenderer.drawScreen(g, 18, 22, 23, ScreenRenderer.MODE_LOGO);
                drawMenu(g);
                break;

            case LANGUAGE:
                ScreenRenderer.drawScreen(g, 13, 22, 23, ScreenRenderer.MODE_LOGO);
                drawMenu(g);
                break;

            case PAUSE:
                ScreenRenderer.drawScreen(g, 25, 22, 23, ScreenRenderer.MODE_LOGO);
                drawMenu(g);
                break;

            case MISSION_FAILED:
                ScreenRenderer.drawScreen(g, 26, 22, -1, ScreenRenderer.MODE_LOGO);
                // The score goes one blank row below the wrapped message.
                top = drawText(g, Settings.getByIndex(39), top);
                drawScore(g, top + fontHeight);
                drawMenu(g);
                break;

            case LEVEL_DONE:
                ScreenRenderer.drawScreen(g, 27, 34, -1, ScreenRenderer.MODE_LOGO);
                top = drawScore(g, top);
                top = drawText(g, Settings.getByIndex(45), top + fontHeight);
                drawText(g, BitmapFont.format(Settings.getByIndex(36), new Object[]
                    {
                        "" + GameConfig.currentLevel,
                        Settings.getByIndex(200 + GameConfig.currentLevel)
                    }), top);
                break;

            case GAME_OVER:
                drawEnd(g, 28, 42, ResourceLoader.gameOverImage);
                break;

            case VICTORY:
                drawEnd(g, 30, 37, ResourceLoader.victoryImage);
                break;

            case LICENSE_ENDED:
                ScreenRenderer.drawScreen(g, -1, 24, -1, ScreenRenderer.MODE_FILL);
                drawText(g, Settings.getByIndex(43), height / 3);
                break;

            case LICENSE_MESSAGE:
                ScreenRenderer.drawScreen(g, -1, 24, -1, ScreenRenderer.MODE_FILL);
                drawText(g, Settings.getRaw("s70"), height / 3);
                break;

            case HELP:
                drawHelp(g);
                break;

            case HIGH_SCORES:
                drawScores(g);
                break;

            case NAME_ENTRY:
                ScreenRenderer.drawScreen(g, 32, 24, 35, ScreenRenderer.MODE_FILL);
                ScreenRenderer.drawKeyboard(g, BitmapFont.format(
                    Settings.getByIndex(33), new Object[] { name + "_" }),
                    keyCol, keyRow);
                BitmapFont.draw(g, BitmapFont.format(Settings.getByIndex(31),
                    new Object[] { "" + GameState.score }), width / 2,
                    height - ScreenRenderer.titleBottomPad - fontHeight - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }

        // This is the loading text (44) that the one-frame pendingDelay lets appear before actions
        // 1 to 5 run.
        if (pendingAction != 0 && pendingAction <= ACTION_LANGUAGE)
        {
            BitmapFont.draw(g, Settings.getByIndex(44), width / 2,
                height - ScreenRenderer.titleBottomPad,
                Graphics.BOTTOM | Graphics.HCENTER);
        }

        // The early return above leaves the flag set, so repaints keep being asked for until a
        // screen is really drawn.
        repaintNeeded = false;
    }

    private static void drawMenu(Graphics g)
    {
        ScreenRenderer.drawCheckList(g, menuLabels(), menuShown(),
            state == MAIN_MENU ? mainSelected : selected);
    }

    // Wrapped lines centred from y down; returns the y below them
    private static int drawText(Graphics g, String text, int y)
    {
        if (text == null)
        {
            return y;
        }

        // Text wraps at '|' or at the screen width less a margin on each side.
        String[] lines = Resources.font.wrapText(text, '|',
            GameScreen.screenWidth - 2 * MARGIN);

        for (int i = 0; i < lines.length; ++i)
        {
            BitmapFont.draw(g, lines[i], GameScreen.screenWidth / 2, y,
                Graphics.TOP | Graphics.HCENTER);
            y += BitmapFont.getFontHeight();
        }

        return y;
    }

    private static int drawScore(Graphics g, int y)
    {
        return drawText(g, BitmapFont.format(Settings.getByIndex(31),
            new Object[] { "" + GameState.score }), y);
    }

    // Game over and victory: the title, the picture, a message and the score
    private static void drawEnd(Graphics g, int title, int message, int picture)
    {
        int height = GameScreen.screenHeight;

        ScreenRenderer.drawScreen(g, title, 24, -1, ScreenRenderer.MODE_FILL);

        try
        {
            // The picture is loaded on first use. If loading or drawing fails, only the picture is
            // left out, and the message and score are still drawn.
            LazyResource resource = Resources.loader.getResource(picture);

            if (!resource.isLoaded())
            {
                resource.load();
            }

            g.drawImage((Image) resource.getResource(),
                GameScreen.screenWidth / 2, height / 3,
                Graphics.VCENTER | Graphics.HCENTER);
        }
        catch (Exception ex)
        {
        }

        int y = drawText(g, Settings.getByIndex(message), height / 2);
        drawScore(g, y + BitmapFont.getFontHeight());
    }

    private static void drawHelp(Graphics g)
    {
        int top = ScreenRenderer.menuRightPad;
        int height = GameScreen.screenHeight - top - ScreenRenderer.titleBottomPad;

        // the sprite frames are gone after a level's release
        if (Resources.sprites == null
            || Resources.sprites[Resources.bonusLifeIndex] == null)
        {
            // The bonus sprite frame is needed to measure help pictures, so the sprites are loaded
            // again when that frame is missing.
            Resources.loadResources();
        }

        if (helpLines == null)
        {
            helpLines = helpLines();
        }

        ScreenRenderer.drawScreen(g, 11, -1, 23, ScreenRenderer.MODE_FILL);
        helpScroll = ScreenRenderer.drawScrollableList(g, helpLines, 0, top,
            GameScreen.screenWidth, height, helpScroll,
            GameScreen.screenWidth / 2, Graphics.TOP | Graphics.HCENTER);
    }

    // The help text s40 in rows: '|' ends a paragraph, a paragraph
    // <img_...> is a bonus picture row, with blank rows around it for its height
    private static String[] helpLines()
    {
        int fontHeight = BitmapFont.getFontHeight();
        int pictureHeight = fontHeight;

        try
        {
            pictureHeight = Resources.sprites[Resources.bonusLifeIndex][0].height;
        }
        catch (Exception ex)
        {
        }

        // These count the blank rows that reserve room for the picture around its row. With a
        // 30-pixel picture and a 12-pixel font, above is (15 + 11) / 12 = 2 and below is 14 / 12 =
        // 1.
        int above = (pictureHeight / 2 + fontHeight - 1) / fontHeight;
        int below = (pictureHeight / 2 - 1) / fontHeight;
        String[] paragraphs = Settings.split(Settings.getByIndex(40), '|');
        Vector lines = new Vector();

        for (int i = 0; i < paragraphs.length; ++i)
        {
            String paragraph = paragraphs[i];

            if (paragraph.startsWith("<img_"))
            {
                for (int j = 0; j < above; ++j)
                {
                    lines.addElement("");
                }

                lines.addElement(paragraph);

                for (int j = 0; j < below; ++j)
                {
                    lines.addElement("");
                }
            }
            else if (paragraph.length() == 0)
            {
                lines.addElement("");
            }
            else
            {
                // Help paragraphs wrap inside twice the margin used by drawText on each side.
                String[] wrapped = Resources.font.wrapText(paragraph,
                    '|', GameScreen.screenWidth - 4 * MARGIN);

                for (int j = 0; j < wrapped.length; ++j)
                {
                    lines.addElement(wrapped[j]);
                }
            }
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void drawScores(Graphics g)
    {
        int width = GameScreen.screenWidth;
        int fontHeight = BitmapFont.getFontHeight();
        int rowHeight = fontHeight * 3 / 2;
        int top = ScreenRenderer.menuRightPad + fontHeight;
        // Names start after the width of "5. ", the widest rank prefix that SCORE_ROWS produces.
        int nameX = MARGIN * 2 + BitmapFont.measureWidth("5. ");

        ScreenRenderer.drawSplitBackground(g, top - fontHeight / 2,
            GameConfig.SCORE_ROWS * rowHeight + fontHeight);
        ScreenRenderer.drawScreen(g, 12, -1, 23, ScreenRenderer.NONE_MODE);

        for (int i = 0; i < GameConfig.SCORE_ROWS; ++i)
        {
            // Row i starts i rows of 1.5 font heights down from top, plus a quarter font height.
            // For example, with a 12-pixel font, row 2 starts 36 + 3 pixels below top.
            int y = top + i * rowHeight + fontHeight / 4;

            // The highlight marks the row where the latest score went in.
            if (i == lastRank)
            {
                g.setColor(0x2f5f2f);
                g.fillRect(MARGIN, y - 2, width - 2 * MARGIN, fontHeight + 4);
            }

            BitmapFont.draw(g, (i + 1) + ".", MARGIN * 2, y,
                Graphics.TOP | Graphics.LEFT);

            if (i < GameConfig.scoreCount)
            {
                BitmapFont.draw(g, GameConfig.scoreNames[i], nameX, y,
                    Graphics.TOP | Graphics.LEFT);
                BitmapFont.draw(g, "" + GameConfig.scores[i], width - MARGIN * 2,
                    y, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                // Rows past scoreCount show the placeholder text 41 instead of a name and score.
                BitmapFont.draw(g, Settings.getByIndex(41), nameX, y,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
