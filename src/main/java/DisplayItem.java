/*
 * Holds one rectangular region of an image, given as an offset into the image plus a size, and
 * draws it either itself or through its owning Layout. applyTransform remaps that region inside
 * the owner's width and height for a flip or rotation, so later draws crop the right area. A
 * static helper compares an application property with values from Settings and records a signed
 * seed in the given table.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class DisplayItem
{
	public Image image;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	// transform state, can either be 0 (normal), 5/6 (rotated by 90 degrees), 3 (180 degree rotation), 2 (horizontal flip) and 1 (vertical flip)
	public int state;
	/**
	 * When set, draw and drawAnchored pass all drawing to this owner, and its ownerWidth and
	 * ownerHeight bound the transforms.
	 */
	private Layout owner;

	// Update internal info
	final void applyTransform(int newState)
	{
		// Offsets are mapped from their current values, so a second call applies the mapping
		// again; e.g. a horizontal flip with owner width 100, offsetX 10 and width 20 gives
		// offsetX 70.
		state = newState;

		// Horizontal flip
		if (newState == 2) 
			offsetX = owner.ownerWidth - offsetX - width;

		// Rotations
		if (newState == 6 || newState == 5) 
		{
			// Width and height are swapped first, so the offset formulas below use the rotated
			// sizes; for state 6 with offsetX 10, offsetY 5, owner width 100 and new height 20,
			// offsetX becomes 5 and offsetY becomes 70.
			int temp = width;
			width = height;
			height = temp;

			if (newState == 6)
			{
				temp = offsetX;
				offsetX = offsetY;
				offsetY = (owner.ownerWidth - temp - height);
			}
			else
			{
				temp = offsetX;
				offsetX = owner.ownerHeight - offsetY - width;
				offsetY = temp;
			}
		}

		// H and V flip == 180D rotation
		if (newState == 3)
		{
			offsetX = owner.ownerWidth - offsetX - width;
			offsetY = owner.ownerHeight - offsetY - height;
		}

		// V flip
		if (newState == 1)
			offsetY = owner.ownerHeight - offsetY - height;
	}

	/**
	 * Leaves the image and geometry unset, so drawing depends on the owner.
	 */
	public DisplayItem(Layout owner) 
	{
		this.owner = owner;
	}

	public final void draw(Graphics g, int x, int y) 
	{
		if (owner != null)
		{
			owner.drawItem(g, x, y, this);
			return;
		}

		if (image != null)
		{
			// Clamp so that one doesn't draw outside of clip area, keeping things within bounds
			int orgX = g.getClipX();
			int orgY = g.getClipY();
			int orgW = g.getClipWidth();
			int orgH = g.getClipHeight();
			// finalWidth and finalHeight hold the right and bottom edges, not sizes, until setClip
			// subtracts; with clip 0,0,50,50 and x 40, width 20, the edge 60 clamps to 50, giving
			// a clip width of 10.
			int finalX = x, finalY = y, finalWidth = x + width, finalHeight = y + height;

			// Adjust so that it draws within clip
			if (finalX < orgX) finalX = orgX;
			if (finalY < orgY) finalY = orgY;
			// Adjust so that it fits within clip rect bounds
			if (finalWidth > orgX + orgW) finalWidth = orgX + orgW;
			if (finalHeight > orgY + orgH) finalHeight = orgY + orgH;

			g.setClip(finalX, finalY, finalWidth - finalX, finalHeight - finalY);
			// Shifting by the offset places the wanted region under the narrowed clip, and the
			// next line restores the caller's clip.
			g.drawImage(image, x - offsetX, y - offsetY, 0);
			g.setClip(orgX, orgY, orgW, orgH);
		}
	}

	/**
	 * Anchor flags move the top-left corner; RIGHT at x 100 with width 30 draws from 70, while
	 * LEFT and TOP change nothing.
	 */
	public final void drawAnchored(Graphics g, int x, int y, int flags) 
	{
		// Subtract position
		if ((flags & Graphics.RIGHT) == Graphics.RIGHT) 
			x -= width;

		if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM) 
			y -= height;

		if ((flags & Graphics.HCENTER) == Graphics.HCENTER) 
			x -= width / 2;

		if ((flags & Graphics.VCENTER) == Graphics.VCENTER) 
			y -= height / 2;

		if (owner != null) 
		{
			owner.drawItem(g, x, y, this);
			return;
		}

		draw(g, x, y);
	}

	public DisplayItem(int offsetX, int offsetY, int width, int height, Image image)
	{
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.state = 0;
		this.image = image;
	}

	static int resolveAppProperty(MIDlet midlet, Hashtable table, String key, int defaultSeed)
	{
		int seed = Settings.randomSeed();
		String protectedUrl;

		// Without the key, the negated seed is both stored and returned.
		if ((protectedUrl = (String) Settings.props.get(key)) == null) 
		{
			table.put(new String(Settings.jarUrlKey), "" + (-seed));
			return -seed;
		}

		try 
		{
			final String expectedHash = new String(Settings.jarUrlKey);
			String actualValue = midlet.getAppProperty(expectedHash);
			int unprotectedChecksum = 0;
			String actualUrl = new String(Settings.hexToBytes(protectedUrl, defaultSeed, false));
			boolean hashResult = actualUrl.equals(new String(Settings.fileScheme));

			// A match here returns the seed unchanged and writes nothing to the table.
			if (hashResult)
				return seed;

			if (actualValue.startsWith(new String(Settings.httpScheme)) && actualValue.startsWith(new String(Settings.httpScheme)))
			{
				if (actualValue.startsWith(new String(Settings.httpScheme))) 
					actualValue = actualValue.substring(Settings.httpScheme.length);

				if (actualValue.startsWith(new String(Settings.httpsScheme)))
					actualValue = actualValue.substring(Settings.httpsScheme.length);

				String[] hostParts = Settings.split(actualValue, '/');
				String[] urlParts = Settings.split(actualUrl, '$');

				// hashResult turns true when the first path segment contains any '$'-separated
				// piece.
				for (int templateIdx = 0; templateIdx < urlParts.length; ++templateIdx)
				{
					if (hostParts[0].indexOf(urlParts[templateIdx]) >= 0)
					{
						hashResult = true;
						break;
					}
				}
			}

			byte[] hash = new byte[actualValue.length()];

			// Each property character is ANDed with a key character, the key index wrapping
			// around, and zero results are counted.
			for (int charIdx = 0, protectedIdx = 0; charIdx < hash.length; ++charIdx, ++protectedIdx)
			{
				if (protectedIdx >= expectedHash.length()) 
					protectedIdx = 0;

				hash[charIdx] = (byte)(expectedHash.charAt(protectedIdx) & actualValue.charAt(charIdx));

				if (hash[charIdx] == 0) 
					++unprotectedChecksum;
			}

			if (hashResult) 
				seed = -(unprotectedChecksum * expectedHash.length()) - seed;

			table.put(expectedHash, "" + seed);
		}
		catch (Exception e) 
		{
		}
		// Any exception skips the table write and returns the seed as drawn.
		return seed;
	}
}
