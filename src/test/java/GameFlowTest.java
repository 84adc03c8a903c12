/*
 * Drives the menu and game-flow state machine headlessly through key actions and frame updates,
 * checking which screen each action reaches and what it leaves behind (level, lives, score table,
 * language). Class setup boots the test device and the app, seeds the random generator, loads the
 * texts in language 0, fixes a 240x320 screen and loads the game data once for all tests. Before
 * each test the splash state is put back to 6, so GameFlow's screens are the ones running. Tests
 * share static game state, so a test sets up the values it checks instead of relying on a fresh
 * start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class GameFlowTest
{
    @BeforeClass
    public static void startUp() throws Exception
    {
        TestDevice.init();
        new Main().constructorMainApp();
        // A fixed seed makes any random choice in the flow repeat from run to run.
        Main.random = new Random(1);
        Settings.load("/translate.dat", true, 0);
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        // Screen size is set first because configure takes the height and sizes the game from it.
        GameConfig.configure(GameScreen.screenHeight);
        // Settings must already be loaded here, since the font choice is read from them.
        BitmapFont.useSystemFont = Settings.getBoolean("dFnt", false);
        Resources.font = new BitmapFont("/fonts/");
        GameFlow.loadData();
    }

    // GameFlow's screens are shown
    @Before
    public void inMenus()
    {
        SplashScreen.state = 6;
    }

    private static void keys(int... actions)
    {
        for (int a : actions)
            GameFlow.onKey(a);
    }

    // Keys that request an action, then the frames that perform it after its delay
    private static void keysThenAction(int... actions)
    {
        keys(actions);
        // The tests assert the new state right after these calls, so a delayed action must have
        // run by the second frame.
        GameFlow.updateState();
        GameFlow.updateState();
    }

    /**
     * Five UP presses bring the cursor to the first item from any position it was left on, so item
     * counts DOWN presses from there; item 0 opens DIFFICULTY, item 1 HELP, 3 the language screen,
     * 4 the other-games link.
     */
    private static void menu(int item)
    {
        GameFlow.setState(GameFlow.MAIN_MENU);
        keys(Keys.UP, Keys.UP, Keys.UP, Keys.UP, Keys.UP);
        for (int i = 0; i < item; ++i)
            keys(Keys.DOWN);
        keys(Keys.FIRE);
    }

    @Test
    public void menusOpenAndGoBack()
    {
        menu(1);
        assertEquals(GameFlow.HELP, GameFlow.getState());
        // In help, DOWN scrolls the text and SOFT_RIGHT returns to the main menu; the test expects
        // the cursor still on help there, so DOWN and FIRE open the next item, the high scores.
        keys(Keys.DOWN, Keys.SOFT_RIGHT, Keys.DOWN, Keys.FIRE);
        assertEquals(GameFlow.HIGH_SCORES, GameFlow.getState());
        menu(0);
        assertEquals(GameFlow.DIFFICULTY, GameFlow.getState());
        keys(Keys.SOFT_RIGHT);
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }

    @Test
    public void newGameStartsTheFirstLevelAtTheChosenDifficulty()
    {
        menu(0);
        // DOWN moves to the second difficulty, which the health check below treats as hard.
        keysThenAction(Keys.DOWN, Keys.FIRE);
        assertEquals(GameFlow.PLAYING, GameFlow.getState());
        // 3 is the splash state KeysTest also uses for a running level.
        assertEquals(3, SplashScreen.state);
        assertEquals("islands", Level.levelName);
        assertEquals(GameConfig.defaultLives, GameState.lives);
        // hard: enemies take half as much again to bring down
        int hard = new GameEntity(6).health;
        // Going back to difficulty 0 gives the base health; with a base of 4, for example, the
        // entity built at hard must have 4 * 3 / 2 = 6.
        GameState.difficulty = 0;
        assertEquals(new GameEntity(6).health * 3 / 2, hard);
    }

    // A level's end, as the main loop's SplashScreen.update finds it: a won mission
    // goes on to the next one, a failed one is retried
    @Test
    public void aWonMissionLeadsToTheNextAFailedOneIsRetried()
    {
        SplashScreen.sound = new Prefs(null, null, new String[12], 1, false);
        menu(0);
        keysThenAction(Keys.FIRE);
        // Three presses of key 0 in a row enter the skip code, as KeysTest shows, so the next
        // update finds the level over and won.
        for (int i = 0; i < 3; ++i)
            Keys.handleKey(Canvas.KEY_NUM0, true, null);
        SplashScreen.update();
        assertEquals(GameFlow.LEVEL_DONE, GameFlow.getState());
        keysThenAction(Keys.FIRE);
        assertEquals(GameFlow.PLAYING, GameFlow.getState());
        assertEquals(2, GameConfig.currentLevel);
        assertEquals("platforms", Level.levelName);

        Level.variables.find("isMissionFailed").set(ScriptValue.TYPE_INT, "isMissionFailed", new Integer(1));
        // A frame count past the map height flies the camera beyond the top, so the level ends
        // with the script's failed flag set.
        Level.frameCount = Level.mapHeight + 100;
        // Frames run only while the level's splash state lasts, at most five, so no frame is run
        // after the level has ended.
        for (int i = 0; i < 5 && SplashScreen.state == 3; ++i)
            SplashScreen.update();
        assertEquals(GameFlow.MISSION_FAILED, GameFlow.getState());
        keysThenAction(Keys.FIRE);
        assertEquals(GameFlow.PLAYING, GameFlow.getState());
        assertEquals("platforms", Level.levelName);
        // The retried level puts the player back at the bottom of the map.
        assertEquals(Level.mapHeight, Level.player.spawnY);
    }

    @Test
    public void pauseResumesOrQuits()
    {
        GameFlow.setState(GameFlow.PAUSE);
        keys(Keys.FIRE);
        GameFlow.updateState();
        // Resume needs only one frame to hand control back to the level.
        assertEquals(3, SplashScreen.state);
        SplashScreen.state = 6;
        GameFlow.setState(GameFlow.PAUSE);
        // DOWN selects the second pause item, which leaves for the main menu.
        keysThenAction(Keys.DOWN, Keys.FIRE);
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }

    @Test
    public void scoreEntersTheTableAndIsKept() throws Exception
    {
        // With the count cleared, five scores of 500 down to 100 fill the table, which holds five.
        GameConfig.scoreCount = 0;
        for (int s = 500; s > 0; s -= 100)
            GameConfig.addScore("X", s);
        // Ranks count from 0: a score equal to the lowest, 100, stays out, 101 replaces it at rank
        // 4, and 400 ties with the second entry and ranks after it, at 2.
        assertEquals(-1, GameConfig.scoreRank(100));
        assertEquals(4, GameConfig.scoreRank(101));
        assertEquals(2, GameConfig.scoreRank(400));

        GameState.score = 450;
        GameFlow.state = GameFlow.LIVES_GONE;
        GameFlow.updateState();
        assertEquals(GameFlow.GAME_OVER, GameFlow.getState());
        keys(Keys.FIRE);
        assertEquals(GameFlow.NAME_ENTRY, GameFlow.getState());
        // A, B, B, delete; last row: the delete cell, then OK
        keys(Keys.FIRE, Keys.RIGHT, Keys.FIRE, Keys.FIRE, Keys.SOFT_RIGHT);
        keys(Keys.UP, Keys.LEFT, Keys.LEFT, Keys.FIRE, Keys.LEFT, Keys.FIRE);
        assertEquals(GameFlow.HIGH_SCORES, GameFlow.getState());
        // 450 falls between 500 and 400, so it takes rank 1.
        assertEquals(1, GameFlow.lastRank);

        GameConfig.scoreCount = 0;
        // Clearing the count and loading again shows the table was stored, not just held in
        // memory.
        GameConfig.load();
        assertEquals(5, GameConfig.scoreCount);
        // The typed ABB loses two letters, one to SOFT_RIGHT and one to the delete cell, leaving
        // A.
        assertEquals("A", GameConfig.scoreNames[1]);
        assertEquals(450, GameConfig.scores[1]);
        // Entering 450 pushed 100 out, so the table is now 500, 450, 400, 300, 200.
        assertEquals(200, GameConfig.scores[4]);

        GameState.score = 10;
        GameFlow.setState(GameFlow.VICTORY);
        GameFlow.updateState();
        // A score of 10 has no rank, so FIRE skips the name entry and goes straight to the table,
        // with lastRank -1.
        keys(Keys.FIRE);
        assertEquals(GameFlow.HIGH_SCORES, GameFlow.getState());
        assertEquals(-1, GameFlow.lastRank);
    }

    @Test
    public void languageIsChosenAndKept() throws Exception
    {
        menu(3);
        keysThenAction(Keys.DOWN, Keys.FIRE);
        // DOWN chose the second language, and text 10, the first main menu item, now reads in
        // German.
        assertEquals("Neues Spiel", Settings.getByIndex(10));
        Texts.language = 0;
        GameConfig.load();
        // Loading the config after resetting the language shows the choice was saved.
        assertEquals(1, Texts.language);

        GameFlow.setState(GameFlow.LANGUAGE);
        keysThenAction(Keys.UP, Keys.FIRE);
        assertEquals("New game", Settings.getByIndex(10));
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }

    // Notes what is drawn: the texts (in the system font) and the sheet regions
    static class Screen extends J2SEDisplayGraphics
    {
        Vector texts = new Vector();
        Vector regions = new Vector();

        Screen()
        {
            this(new J2SEMutableImage(240, 320));
        }

        private Screen(J2SEMutableImage image)
        {
            super(clipped(image), image);
        }

        private static Graphics2D clipped(J2SEMutableImage image)
        {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            g.setClip(0, 0, 240, 320);
            return g;
        }

        public void drawString(String s, int x, int y, int anchor)
        {
            texts.addElement(s);
            super.drawString(s, x, y, anchor);
        }

        public void drawRegion(Image img, int sx, int sy, int sw, int sh, int t, int x, int y, int anchor)
        {
            // Keeps the source rect and the target y, the values the help test compares.
            regions.addElement(new int[] { sx, sy, sw, sh, y });
            super.drawRegion(img, sx, sy, sw, sh, t, x, y, anchor);
        }
    }

    @Test
    public void everyScreenShowsItsTitle() throws Exception
    {
        // state, text index of its title (the main menu: its first item)
        int[][] screens = { { 0, 10 }, { 1, 18 }, { 2, 11 }, { 4, 13 }, { 5, 32 }, { 6, 12 },
            { 9, 25 }, { 12, 26 }, { 13, 27 }, { 15, 28 }, { 16, 30 } };
        for (int i = 0; i < screens.length; ++i)
        {
            GameFlow.setState(screens[i][0]);
            // One frame before drawing lets the new state set itself up, as in the game loop.
            GameFlow.updateState();
            Screen screen = new Screen();
            GameFlow.drawScreen(screen);
            assertTrue("state " + screens[i][0], screen.texts.contains(Settings.getByIndex(screens[i][1])));
        }

        // with its background picture missing, a screen still draws
        GameFlow.setState(1);
        GameFlow.updateState();
        // The background is unloaded to check the fallback, then reloaded at once so later tests
        // still have it.
        Resources.loader.getResource(ResourceLoader.backMenuImage).unload();
        Screen screen = new Screen();
        GameFlow.drawScreen(screen);
        Resources.loader.getResource(ResourceLoader.backMenuImage).load();
        assertTrue(screen.texts.contains(Settings.getByIndex(18)));
    }

    // The help text's order of the <img_...> rows
    private static final int[] HELP_PICTURES = { Resources.bonusMachinegunIndex, Resources.bonusCannonIndex,
        Resources.bonusRocketIndex, Resources.bonusEnergyIndex, Resources.bonusLifeIndex,
        Resources.bonusPointsIndex, Resources.bonusRepairIndex, Resources.bonusRocketsAmmoIndex,
        Resources.bonusEnergyAmmoIndex };

    // The y of each bonus picture on the help screen, which must draw them all in the text's order
    private static int[] helpPictureRows()
    {
        // each picture's source rect in the sheet
        Screen pictures = new Screen();
        // Drawing each bonus sprite once records its source rect in the sheet, in the help text's
        // order.
        for (int i = 0; i < HELP_PICTURES.length; ++i)
            Resources.sprites[HELP_PICTURES[i]][0].draw(pictures, 0, 0);

        Screen screen = new Screen();
        GameFlow.drawScreen(screen);
        int[] rows = new int[HELP_PICTURES.length];
        int found = 0;
        // Drawn regions are walked in order and matched only against the next expected picture, so
        // other regions are skipped and pictures out of order are not counted.
        for (int i = 0; i < screen.regions.size() && found < rows.length; ++i)
        {
            int[] region = (int[]) screen.regions.elementAt(i);
            int[] source = (int[]) pictures.regions.elementAt(found);
            if (region[0] == source[0] && region[1] == source[1] && region[2] == source[2] && region[3] == source[3])
                rows[found++] = region[4];
        }
        // Fails when a picture is missing or drawn out of order.
        assertEquals(rows.length, found);
        return rows;
    }

    @Test
    public void helpShowsTheBonusPicturesAndScrollsToItsEnd()
    {
        menu(1);
        int last = HELP_PICTURES.length - 1;
        int[] top = helpPictureRows();
        // At the top, the last picture lies below the screen, so the text has to scroll.
        assertTrue(top[last] > GameScreen.screenHeight);

        keys(Keys.DOWN);
        // One DOWN scrolls by three text lines: with a font 10 high, a picture at y 200 moves to
        // 170.
        assertEquals(top[0] - 3 * BitmapFont.getFontHeight(), helpPictureRows()[0]);

        // A hundred steps are enough to reach the end of the text.
        for (int i = 0; i < 100; ++i)
            keys(Keys.DOWN);
        int[] end = helpPictureRows();
        assertTrue(end[last] < GameScreen.screenHeight);
        keys(Keys.DOWN);
        // At the end, scrolling stops: another DOWN leaves the pictures where they are.
        assertEquals(end[last], helpPictureRows()[last]);
    }

    @Test
    public void moreGamesOpensTheUrlOfS2()
    {
        // Requests recorded by earlier tests are cleared so the count below is only this menu's.
        TestDevice.platformRequests.removeAllElements();
        menu(4);
        // Exactly one platform request is made, and the menu stays on screen.
        assertEquals(1, TestDevice.platformRequests.size());
        assertEquals("http://localhost/moregames", TestDevice.platformRequests.elementAt(0));
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }
}
