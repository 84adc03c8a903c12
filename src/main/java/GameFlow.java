import javax.microedition.lcdui.Graphics;

// SKELETON, to be completed
public final class GameFlow
{
    static int state = 0;
    static boolean repaintNeeded = true;

    static void setState(int newState)
    {
        state = newState;
        repaintNeeded = true;
    }

    static int getState()
    {
        return state;
    }

    static void updateState()
    {
    }

    static void drawScreen(Graphics g)
    {
    }

    static void loadData()
    {
    }

    static void onKey(int action)
    {
    }
}
