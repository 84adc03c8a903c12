import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class GameFlowTest
{
    @BeforeClass
    public static void startUp() throws Exception
    {
        TestDevice.init();
        final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
            GameFlowTest.class.getClassLoader(), new Class[] { MicroEmulator.class },
            (p, m, a) -> m.getName().equals("getRecordStoreManager") ? records : null));
        new Main().constructorMainApp();
        Settings.load("/translate.dat", true, 0);
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        BitmapFont.useSystemFont = Settings.getBoolean("dFnt", false);
        Resources.resourceIndex = new BitmapFont("/fonts/");
        GameFlow.loadData();
        SplashScreen.state = 6;
    }

    private static void keys(int... actions)
    {
        for (int a : actions)
            GameFlow.onKey(a);
    }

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
        keys(Keys.DOWN, Keys.SOFT_RIGHT, Keys.DOWN, Keys.FIRE);
        assertEquals(GameFlow.HIGH_SCORES, GameFlow.getState());
        menu(0);
        assertEquals(GameFlow.DIFFICULTY, GameFlow.getState());
        keys(Keys.SOFT_RIGHT);
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
        Main.running = true;
        menu(9);
        assertFalse(Main.running);
    }

    @Test
    public void pauseResumesOrQuits()
    {
        GameFlow.setState(GameFlow.PAUSE);
        keys(Keys.FIRE);
        GameFlow.updateState();
        assertEquals(3, SplashScreen.state);
        SplashScreen.state = 6;
        GameFlow.setState(GameFlow.PAUSE);
        keys(Keys.DOWN, Keys.FIRE);
        GameFlow.updateState();
        GameFlow.updateState();
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }

    @Test
    public void scoreEntersTheTableAndIsKept() throws Exception
    {
        GameConfig.scoreCount = 0;
        for (int s = 500; s > 0; s -= 100)
            GameConfig.addScore("X", s);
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
        assertEquals(1, GameFlow.lastRank);

        GameConfig.scoreCount = 0;
        GameConfig.load();
        assertEquals(5, GameConfig.scoreCount);
        assertEquals("A", GameConfig.scoreNames[1]);
        assertEquals(450, GameConfig.scores[1]);
        assertEquals(200, GameConfig.scores[4]);

        GameState.score = 10;
        GameFlow.setState(GameFlow.VICTORY);
        GameFlow.updateState();
        keys(Keys.FIRE);
        assertEquals(GameFlow.HIGH_SCORES, GameFlow.getState());
        assertEquals(-1, GameFlow.lastRank);
    }

    @Test
    public void languageIsChosenAndKept() throws Exception
    {
        menu(3);
        keys(Keys.DOWN, Keys.FIRE);
        GameFlow.updateState();
        GameFlow.updateState();
        assertEquals("Neues Spiel", Settings.getByIndex(10));
        Texts.language = 0;
        GameConfig.load();
        assertEquals(1, Texts.language);

        GameFlow.setState(GameFlow.LANGUAGE);
        keys(Keys.UP, Keys.FIRE);
        GameFlow.updateState();
        GameFlow.updateState();
        assertEquals("New game", Settings.getByIndex(10));
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());
    }

    @Test
    public void everyScreenDraws()
    {
        Graphics g = Image.createImage(240, 320).getGraphics();
        int[] states = { 0, 1, 2, 4, 5, 6, 9, 12, 13, 15, 16, 24 };
        for (int i = 0; i < states.length; ++i)
        {
            GameFlow.setState(states[i]);
            GameFlow.updateState();
            GameFlow.drawScreen(g);
        }
    }
}
