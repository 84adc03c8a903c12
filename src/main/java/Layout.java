import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A sprite sheet: one image plus a text description of the named items on it.
 *
 * The description has one item a line:
 *
 *     name x y w h [ox oy fw fh]
 *
 * x y w h is the item's rectangle on the sheet. The optional ox oy fw fh place
 * the item inside its frame: the item sits at (ox, oy) in a frame of fw x fh
 * pixels (default 0 0 w h, the item fills its frame). Blank lines and lines
 * starting with # are ignored, and so are lines that can not be read.
 */
public final class Layout
{
	// Frame size of the item being transformed, read by DisplayItem.applyTransform
	int ownerWidth;
	int ownerHeight;

	private Image image;
	// item name -> int[] {x, y, w, h, ox, oy, fw, fh}
	private Hashtable entries = new Hashtable();
	// DisplayItem -> its entry, the source rectangle stays unrotated on the sheet
	private Hashtable sources = new Hashtable();

	// An empty layout, it holds no items
	public Layout()
	{
	}

	public Layout(Image image, InputStream in) throws IOException
	{
		this.image = image;

		if (in == null)
			return;

		try
		{
			parse(readAll(in));
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		byte[] data = new byte[1024];
		int length = 0;
		int count;

		while ((count = in.read(data, length, data.length - length)) != -1)
		{
			length += count;

			// Grow the buffer when full
			if (length == data.length)
			{
				byte[] bigger = new byte[data.length * 2];
				System.arraycopy(data, 0, bigger, 0, length);
				data = bigger;
			}
		}

		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);
		return result;
	}

	private void parse(byte[] data)
	{
		int lineStart = 0;

		for (int i = 0; i <= data.length; ++i)
		{
			if (i == data.length || data[i] == '\n' || data[i] == '\r')
			{
				if (i > lineStart)
					parseLine(new String(data, lineStart, i - lineStart));

				lineStart = i + 1;
			}
		}
	}

	private void parseLine(String line)
	{
		String[] tokens = new String[9];
		int count = 0;
		int length = line.length();
		int pos = 0;

		// Split on spaces and tabs
		while (pos < length && count < tokens.length)
		{
			while (pos < length && isSpace(line.charAt(pos)))
				++pos;

			int start = pos;

			while (pos < length && !isSpace(line.charAt(pos)))
				++pos;

			if (pos > start)
				tokens[count++] = line.substring(start, pos);
		}

		if (count < 5 || tokens[0].charAt(0) == '#')
			return;

		try
		{
			int[] entry = new int[8];

			for (int i = 1; i < 5; ++i)
				entry[i - 1] = Integer.parseInt(tokens[i]);

			if (count >= 9)
			{
				for (int i = 5; i < 9; ++i)
					entry[i - 1] = Integer.parseInt(tokens[i]);
			}
			else
			{
				// Item fills its frame
				entry[4] = 0;
				entry[5] = 0;
				entry[6] = entry[2];
				entry[7] = entry[3];
			}

			entries.put(tokens[0], entry);
		}
		catch (NumberFormatException e)
		{
		}
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t';
	}

	// Returns a new item with the given transform (a Sprite TRANS_ value) applied, or null for an unknown name
	public DisplayItem getItem(String name, int transform)
	{
		if (name == null)
			return null;

		int[] entry = (int[]) entries.get(name);

		if (entry == null)
			return null;

		DisplayItem item = new DisplayItem(this);
		item.image = image;
		item.width = entry[2];
		item.height = entry[3];
		item.offsetX = entry[4];
		item.offsetY = entry[5];

		// applyTransform mirrors within the frame the item sits in
		ownerWidth = entry[6];
		ownerHeight = entry[7];
		item.applyTransform(transform);

		sources.put(item, entry);
		return item;
	}

	public DisplayItem getItem(String name)
	{
		return getItem(name, 0);
	}

	public DisplayItem getFrame(String name)
	{
		return getItem(name, 0);
	}

	public DisplayItem getSprite(String name)
	{
		return getItem(name, 0);
	}

	// Draws the item with its frame's top left corner at x, y
	public void drawItem(Graphics g, int x, int y, DisplayItem item)
	{
		int[] source = (int[]) sources.get(item);

		if (source == null || image == null)
			return;

		g.drawRegion(image, source[0], source[1], source[2], source[3], item.state, x + item.offsetX, y + item.offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
