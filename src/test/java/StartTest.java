import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The MIDlet as the emulator runs it: constructed, startApp, the ad SDK's
// hand-over, the game thread through the splash to the menu, and Exit
public class StartTest
{
    @Test
    public void startsIntoTheMainMenuAndExitEndsTheMidlet() throws Exception
    {
        // Safe to call repeatedly; the device is set up once.
        TestDevice.init();
        // as a fresh start leaves them, whatever other tests did
        SplashScreen.state = 0;
        GameFlow.state = GameFlow.MAIN_MENU;
        Main midlet = new Main();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        assertSame(midlet, Main.instance);
        Thread game = Main.mainThread;

        // Polls up to 200 times 50 ms, about 10 seconds, for the splash to finish and the menu to
        // show.
        for (int i = 0; i < 200 && !(SplashScreen.state == 6 && GameFlow.getState() == GameFlow.MAIN_MENU); ++i)
            Thread.sleep(50);
        assertEquals(6, SplashScreen.state);
        assertEquals(GameFlow.MAIN_MENU, GameFlow.getState());

        // Exit is the last item
        for (int i = 0; i < 6; ++i)
            Main.gameCanvas.keyPressed(Canvas.KEY_NUM8);
        Main.gameCanvas.keyPressed(Canvas.KEY_NUM5);
        // Choosing Exit ends the game thread; the join waits at most 5 seconds.
        game.join(5000);
        assertFalse(game.isAlive());
        assertTrue(TestDevice.destroyed);
    }
}
