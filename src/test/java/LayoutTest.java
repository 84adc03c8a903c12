/*
 * Loads a layout from an in-memory text, then checks the items it parses, how a transform moves an
 * item inside its frame and the drawRegion call an item makes. A line holds a name, the source x,
 * y, width and height, then optionally the item's offset and its frame's size; without them the
 * offset is 0 and the frame is the item's own size. Comment, blank and malformed lines yield no
 * item.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class LayoutTest
{
	/**
	 * Mixes CRLF and LF line ends, a tab and double spaces between fields, so all of them must be
	 * accepted.
	 */
	private static final String TEXT =
		"# comment\r\n"
		+ "\r\n"
		+ "plain 1 2 16 8\r\n"
		+ "framed\t10 20 6 4  2 1 12 8\n"
		+ "broken 1 2 x 4\n"
		+ "short 1 2 3";

	private static Layout load(Image image) throws Exception
	{
		return new Layout(image, new ByteArrayInputStream(TEXT.getBytes("ISO-8859-1")));
	}

	// offsetX, offsetY, width, height, state
	private static void check(DisplayItem item, int x, int y, int w, int h, int state)
	{
		assertNotNull(item);
		assertEquals("offsetX", x, item.offsetX);
		assertEquals("offsetY", y, item.offsetY);
		assertEquals("width", w, item.width);
		assertEquals("height", h, item.height);
		assertEquals("state", state, item.state);
	}

	@Test
	public void readsItemsAndSkipsCommentsBlankAndBadLines() throws Exception
	{
		Layout layout = load(null);
		check(layout.getItem("plain"), 0, 0, 16, 8, 0);
		check(layout.getItem("framed"), 2, 1, 6, 4, 0);
		check(layout.getFrame("plain"), 0, 0, 16, 8, 0);
		check(layout.getSprite("plain"), 0, 0, 16, 8, 0);
		assertNull(layout.getItem("broken"));
		assertNull(layout.getItem("short"));
		assertNull(layout.getItem("#"));
		assertNull(layout.getFrame("missing"));
		assertNull(layout.getItem(null));
		// Each lookup gives a new item, so transforming one leaves the others as loaded.
		assertNotSame(layout.getItem("plain"), layout.getItem("plain"));
	}

	@Test
	public void transformsMoveTheItemInsideItsFrame() throws Exception
	{
		Layout layout = load(null);
		// item 6x4 at (2,1) in a 12x8 frame
		check(layout.getItem("framed", 2), 4, 1, 6, 4, 2);
		check(layout.getItem("framed", 1), 2, 3, 6, 4, 1);
		check(layout.getItem("framed", 3), 4, 3, 6, 4, 3);
		// Transform 5 swaps the axes, so the item becomes 4x6 in an 8x12 frame at (3, 2).
		check(layout.getItem("framed", 5), 3, 2, 4, 6, 5);
		check(layout.getItem("framed", 6), 1, 4, 4, 6, 6);
		// the owner's frame size follows the item being transformed
		check(layout.getItem("plain", 6), 0, 0, 8, 16, 6);
		check(layout.getItem("framed"), 2, 1, 6, 4, 0);
	}

	@Test
	public void drawsTheUnrotatedSourceRectWithTheTransform() throws Exception
	{
		final int[] args = new int[8];
		Graphics g = new Graphics()
		{
			public void drawRegion(Image img, int sx, int sy, int sw, int sh, int t, int x, int y, int anchor)
			{
				int[] a = {sx, sy, sw, sh, t, x, y, anchor};
				System.arraycopy(a, 0, args, 0, 8);
			}
		};
		load(new Image()).getItem("framed", 6).draw(g, 100, 50);
		// The source rect is passed unrotated with the transform, and the target is the draw point
		// plus the transformed offset: (100 + 1, 50 + 4).
		assertArrayEquals(new int[] {10, 20, 6, 4, 6, 101, 54, Graphics.TOP | Graphics.LEFT}, args);
	}
}
