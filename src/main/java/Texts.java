// The texts and settings of translate.dat in the chosen language
public final class Texts
{
    static int language = 0;

    static void load()
    {
        Settings.load("/translate.dat", true, language);
    }

    static void reset()
    {
        Settings.props = null;
    }
}
