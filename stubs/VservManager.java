// Stand-in for the Vserv ad SDK (an ad service, not rebuilt here): it shows
// no ad and only does the SDK's part of the hand-over to the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    public static boolean startMainApp = false;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    // The start ad is done: construct the application and start it
    public void showAtStart()
    {
        ((Main) midlet).constructorMainApp();
        startMainApp = true;
        ((Main) midlet).startApp();
    }

    // The end ad is done: the MIDlet ends
    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
