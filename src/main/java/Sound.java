// Effects requested by the game objects during a frame; Effects.update plays them
public final class Sound
{
    static int requested = -1;

    static void play(int id, int loops)
    {
        requested = id;
    }

    static void vibrate()
    {
        if (SplashScreen.sound != null)
        {
            SplashScreen.sound.vibrate();
        }
    }
}
