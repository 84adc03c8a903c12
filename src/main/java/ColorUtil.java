/*
 * Color helpers, a clip snapshot and a startup check that looks a key up in three places.
 * blendColor and scaleColor pack and unpack 0xRRGGBB integers and ignore any alpha byte. saveClip
 * copies a Graphics clip into the static clip fields, where other code can read it after a resize.
 * checkSetting searches the application properties, then system properties, then the text lines of
 * a bundled resource for a key. When the key is not found, it negates a seed value and records it
 * in the given table.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ColorUtil
{
    /**
     * The last clip rectangle stored by saveClip; these fields are package-visible shared state
     * that only saveClip writes.
     */
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;

    /**
     * Moves each channel linearly from color toward target by alpha/255: alpha 0 returns color and
     * alpha 255 returns target; for example a red channel of 0 toward 255 with alpha 128 gives 0 +
     * 255*128/255 = 128. Alpha outside 0..255 can push a channel past 255 and spill into the
     * neighbouring channel.
     */
    public static int blendColor(int color, int target, int alpha)
    {
        int srcR = (color >> 16) & 255;
        int srcG = (color >> 8) & 255;
        int srcB = color & 255;
        int dstR = (target >> 16) & 255;
        int dstG = (target >> 8) & 255;
        int dstB = target & 255;

        int r = srcR + (((dstR - srcR) * alpha) / 255);
        int g = srcG + (((dstG - srcG) * alpha) / 255);
        int b = srcB + (((dstB - srcB) * alpha) / 255);

        return (r << 16) | (g << 8) | b;
    }

    /**
     * Rescales the color so its brightest channel becomes scale while the channel ratios stay the
     * same; for example r=100, g=50, b=0 with scale 200 gives 200, 100, 0.
     */
    public static int scaleColor(int color, int scale)
    {
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;

        int mx = r;
        if (mx < g)
        {
            mx = g;
        }

        if (mx < b)
        {
            mx = b;
        }

        // Pure black has no brightest channel to scale against, and returning here also avoids a
        // division by zero.
        if (mx == 0)
        {
            return 0;
        }

        r = (r * scale) / mx;
        g = (g * scale) / mx;
        b = (b * scale) / mx;

        // A scale above 255 can push channels past one byte, so each channel is clamped before it
        // is packed.
        if (r > 255)
        {
            r = 255;
        }

        if (g > 255)
        {
            g = 255;
        }

        if (b > 255)
        {
            b = 255;
        }

        return (r << 16) | (g << 8) | b;
    }

    public static void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    /**
     * Maps counter%4 onto a bounce of 0, 1, 2, 1, so counters 0..7 give 0,1,2,1,0,1,2,1; a
     * negative counter gives a negative remainder that is returned as is.
     */
    public static int pingPong(int counter, int divisor)
    {
        int phase = counter % 4;

        if (phase > 2)
        {
            phase = 4 - phase;
        }

        return phase;
    }

    /**
     * Returns the seed value unchanged when the key resolves to any non-null value. Otherwise, and
     * on any exception, it returns the negated seed and also stores it as a string under the
     * heap-size key in store.
     */
    static int checkSetting(MIDlet midlet, Hashtable store, String key)
    {
        int value = Settings.randomSeed();

        String platformKey = new String(Settings.heapSizeKey);

        try
        {
            midlet.getAppProperty(platformKey);

            String osName = midlet.getAppProperty(key);

            if (osName == null)
            {
                osName = System.getProperty(key);
            }

            if (osName == null)
            {
                // Last fallback: scans the resource line by line for a "name: value" entry whose
                // name equals the key.
                InputStream is = Main.openResource(new String(Settings.manifestPath));
                DataInputStream dis = new DataInputStream(is);

                try
                {
                    String line;

                    while ((line = Settings.readLine(dis, false)) != null)
                    {
                        int colonIdx;

                        if ((colonIdx = line.indexOf(':')) > -1)
                        {
                            String name = line.substring(0, colonIdx);

                            if (name.equals(key))
                            {
                                // colonIdx + 2 skips the colon and one following space, so "key:
                                // abc" yields "abc"; a line that ends right after the colon would
                                // throw, and that exception is handled by the outer catch.
                                osName = line.substring(colonIdx + 2,
                                    line.length());
                                break;
                            }
                        }
                    }
                }
                catch (EOFException eofex)
                {
                }

                dis.close();
            }

            if (osName != null)
            {
                return value;
            }
            else
            {
                // The negated value is also written to store as text, so later readers of that
                // table see the same result that is returned here.
                value = -value;
                store.put(new String(Settings.heapSizeKey), value + "");
                return value;
            }
        }
        catch (Exception ex)
        {
            value = -value;
            store.put(new String(Settings.heapSizeKey), value + "");
            return value;
        }
    }
}
