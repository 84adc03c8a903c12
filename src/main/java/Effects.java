public final class Effects
{
    // Plays the last sound effect requested in this frame
    static void update()
    {
        if (Sound.requested >= 0 && SplashScreen.sound != null)
        {
            SplashScreen.sound.play(Sound.requested, 1);
        }

        Sound.requested = -1;
    }
}
