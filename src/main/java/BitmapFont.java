import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from up to three glyph-strip pages, or with the default system font when
 * useSystemFont is set. The last constructed instance serves the static helpers and the
 * measurements in drawText.
 */
public final class BitmapFont
{
	private int spaceAdvance = 0;
	private Image[] pages;
	private int[][] charOffsets;
	private byte[][] charWidths;
	private String[] charSets;
	private int spacing = 0;
	private int pageCount = 0;
	public static boolean useSystemFont = false;
	public static boolean splitOnPipe = false;
	private static BitmapFont instance;

	public BitmapFont(String prefix)
	{
		if (!useSystemFont)
		{
			pageCount = 0;

			try
			{
				charSets = new String[3];
				pages = new Image[3];
				charOffsets = new int[3][];
				charWidths = new byte[3][];

				// Each page needs font_N.png and font_N.dat. A failed image load ends loading of
				// all later pages. A bad data file only skips its own page.
				for (int page = 0; page < this.pages.length; ++page) 
				{
					pages[page] = Image.createImage(prefix + "font_" + page + ".png");
					StringBuffer chars = new StringBuffer();
					final DataInputStream stream = new DataInputStream(Main.openResource(prefix + "font_" + page + ".dat"));

					try 
					{
						// The count is a signed byte, so a page holds at most 127 glyphs.
						final byte count = stream.readByte();
						// Every page overwrites spacing, so the last page read sets the gap added
						// after each glyph and space.
						spacing = stream.readByte();
						charOffsets[page] = new int[count + 1];
						charWidths[page] = new byte[count + 1];

						for (int index = 0; index < count; ++index)
						{
							chars.append(stream.readUTF());
							charWidths[page][index] = stream.readByte();

							// The space advance is two thirds of the widest glyph, rounded down
							// before doubling. For example, width 8 gives (8/3)<<1 = 4.
							if (spaceAdvance < (charWidths[page][index] / 3) << 1) 
								spaceAdvance = (charWidths[page][index] / 3) << 1;

							// Offsets are a running sum of widths that locates each glyph in the
							// strip. For example, widths 5, 3 give offsets 0, 5, 8.
							charOffsets[page][index + 1] = (charOffsets[page][index] + charWidths[page][index]);
						}

						stream.close();
						++pageCount;
					}
					catch (Exception exception)
					{
						// Suppress
					}

					// Characters read before a failure are kept, so each index still matches its
					// stored width.
					charSets[page] = chars.toString();
				}
			}
			catch (Exception exception)
			{
				// Suppress
			}
		}

		instance = this;
	}

	public final void drawText(Graphics g, String inputText, int xPos, int yPos, int flags) 
	{
		// Bits match Graphics.HCENTER (1), RIGHT (8) and BOTTOM (32). The BASELINE bit (64) is
		// taken here as vertical centre.
		if ((flags & 1) == 1)
			xPos -= instance.getStringWidth(inputText) >> 1;

		if ((flags & 8) == 8) 
			xPos -= instance.getStringWidth(inputText);

		if ((flags & 64) == 64) 
			yPos -= instance.getHeight() >> 1;
		
		if ((flags & 32) == 32)
			yPos -= instance.getHeight();

		// Text wholly above or below the screen draws nothing.
		if (yPos + instance.getHeight() < 0 || yPos >= GameScreen.screenHeight) return;

		if (useSystemFont)
		{
			try
			{
				// Four dark copies offset by one pixel form an outline, and the light text drawn
				// last sits on top.
				g.setColor(0x050505);
				g.drawString(inputText, xPos - 1, yPos, Graphics.TOP | Graphics.LEFT);
				g.drawString(inputText, xPos + 1, yPos, Graphics.TOP | Graphics.LEFT);
				g.drawString(inputText, xPos, yPos - 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(inputText, xPos, yPos + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffaa);
				g.drawString(inputText, xPos, yPos, Graphics.TOP | Graphics.LEFT);
			}
			catch (Exception exception)
			{
				// Suppress
			}
			return;
		}

		int found = -1;
		int xPen = xPos;
		// Glyph sets hold upper case only, so lookup uses the upper-cased text.
		final String upperText = inputText.toUpperCase();
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		// Iterate over string text
		for (int pos = 0; pos < upperText.length(); ++pos)
		{
			
			// Regular drawing 
			if (upperText.charAt(pos) != ' ')
			{
				// Iterate over the various pages and try to find the character needed
				for (int page = 0; page < pageCount; ++page)
				{
					// Check if its the same character
					found = charSets[page].indexOf(upperText.charAt(pos));
					if (found == -1) continue;

					// The whole strip is clipped to the glyph's cell and shifted left by its
					// offset, so only that glyph shows. The saved clip must be restored before the
					// next glyph, since clipRect only narrows.
					g.clipRect(xPen, yPos, charWidths[page][found], pages[page].getHeight());
					g.drawImage(pages[page], xPen - charOffsets[page][found], yPos, Graphics.TOP | Graphics.LEFT);
					g.setClip(clipX, clipY, clipW, clipH);
					// A character missing from every page adds no advance.
					xPen += charWidths[page][found];
					xPen += spacing;
					break;
				}

				// Report characters missing from every page
				if (found == -1 && upperText.charAt(pos) != '\r') 
					System.out.println("Not_found: " + (int) upperText.charAt(pos));
			}
			else // Its a space, add the space size and move on
			{
				xPen += spaceAdvance;
				xPen += spacing;
			}
		}
	}

	public static void draw(Graphics g, String text, int x, int y, int anchor)
	{
		instance.drawText(g, text, x, y, anchor);
	}

	public final int getHeight() 
	{
		if (useSystemFont)
			return Font.getDefaultFont().getHeight();

		// Line height is the height of page 0's image.
		return pages[0].getHeight();
	}

	public static int getFontHeight() 
	{
		return instance.getHeight();
	}

	/**
	 * This must advance exactly as drawText does, including the spacing after the last character.
	 */
	public final int getStringWidth(String inputText)
	{
		if (useSystemFont)
			return Font.getDefaultFont().stringWidth(inputText);
		
		int foundPos = 0;
		int width = 0; 
		final String upperCase = inputText.toUpperCase();

		// Iterate over the string of text
		for (int pos = 0; pos < upperCase.length(); ++pos)
		{
			// If character to draw is not a space
			if (upperCase.charAt(pos) != ' ')
			{
				// Iterate over pages to find character
				for (int page = 0; page < pageCount; ++page)
				{
					// Found character
					foundPos = charSets[page].indexOf(upperCase.charAt(pos));

					if (foundPos != -1)
					{
						width += charWidths[page][foundPos];
						width += spacing;
						break;
					}

				}
			}
			else // Just add space size
			{
				width += spaceAdvance;
				width += spacing;
			}
		}

		return width;
	}

	public static int measureWidth(String text) 
	{
		return instance.getStringWidth(text);
	}

	// Wraps text with respect to max width
	public final String[] wrapText(String text, char extraChar, int maxWidth)
	{
		int charIndex = 0;
		int charAdvance = 0;
		String currentWord = new String("");
		final Vector lines = new Vector();

		// In pipe mode text wraps at any character. A '|' always ends a line, even an empty one,
		// and a line grows only while narrower than maxWidth.
		if (splitOnPipe) 
		{
			int strLength = text.length();

			for (charIndex = 0; charIndex < strLength; ++charIndex)
			{
				// Explicit line change
				if (text.charAt(charIndex) == '|')
				{
					lines.addElement(currentWord);
					currentWord = "";
					continue;
				}

				// Too long to fit on current line?
				if (getStringWidth(currentWord + text.charAt(charIndex)) >= maxWidth)
				{
					lines.addElement(currentWord);
					currentWord = "" + text.charAt(charIndex);
				}
				else // Just add to current line
					currentWord += text.charAt(charIndex);
			}

			// A trailing empty line is dropped.
			if (currentWord.length() > 0) 
				lines.addElement(currentWord);

			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		}

		// Otherwise lines break after spaces, and each word carries its trailing space into the
		// width test. Empty text gives an empty array.
		while (charIndex + charAdvance < text.length())
		{
			// Skip to next space or till end of line is reached, if there's no space
			while (charIndex + charAdvance < text.length() - 1 && 
					text.charAt(charIndex + charAdvance) != ' ' &&
					text.charAt(charIndex + charAdvance) != '|')
			{
				++charAdvance;
			}

			// End of string?
			final boolean endOfString = (charIndex + charAdvance == text.length() - 1);
			final boolean isSpace = text.charAt(charIndex + charAdvance) == ' ';
			final boolean isExtra = text.charAt(charIndex + charAdvance) == '|';

			// If there is a space, and there hasn't been an explicit word-slitting, we'll have to 
			// do it together with the space, so we take into account the space whitdh, if the line will
			// fit
			if (isSpace || endOfString)
			{
				String word = text.substring(charIndex, charIndex + charAdvance + 1);
				String temp = currentWord + word;
				// If this word would cause an overflow, wrap it around
				if (instance.getStringWidth(temp) >= maxWidth)
				{
					// A line already wider than maxWidth is split in half by character count, not
					// by width.
					if (instance.getStringWidth(currentWord) > maxWidth) 
					{
						int mid = currentWord.length() / 2;
						lines.addElement(currentWord.substring(0, mid));
						lines.addElement(currentWord.substring(mid));
					} 
					else 
						lines.addElement(currentWord);							
					currentWord = new String(word);
				} 
				// Otherwise append to current line
				else 
					currentWord += word;

				// if its the last word, just append it to the currentWord, that is appended
				if (endOfString) lines.addElement(currentWord);

				charIndex += charAdvance + 1;
				charAdvance = 0;
			}
			else if (isExtra) // Explicit line break with '|'
			{
				// The '|' itself is left out of the word and always ends the line.
				String word = text.substring(charIndex, charIndex + charAdvance);
				String temp = currentWord + word;

				String lineToAppend;
				// If this word will overflow get it into its own line
				if (instance.getStringWidth(temp) >= maxWidth)
				{
					lines.addElement(currentWord);
					lineToAppend = new String(word);
				}
				else // if not, just append the word to the current line
				{
					lineToAppend = currentWord + word;
				}

				lines.addElement(lineToAppend);
				currentWord = new String("");
				charIndex += charAdvance + 1;
				charAdvance = 0;
			}
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Replaces "{N}" with args[N]. For example, format("{0} of {1}", {3, 5}) gives "3 of 5". An
	 * index past args drops the placeholder, and a non-numeric one is copied literally.
	 */
	public static String format(String txt, Object[] args)
	{
		boolean inPlaceholder = false;
		StringBuffer out = new StringBuffer();
		final int size = txt.length();

		for (int pos = 0; pos < size; ++pos)
		{
			if (inPlaceholder) 
			{
				inPlaceholder = false;

				// Search for next }
				int closePos = txt.indexOf('}', pos);

				if (closePos > -1)
				{
					try
					{
						int argi = Integer.parseInt(txt.substring(pos, closePos));

						if (argi < args.length) 
							out.append(args[argi]);
						pos = closePos;
					}
					catch (Exception e) 
					{
						// Writes '{' and the first character; the rest is copied as literal text
						// on later passes.
						out.append('{').append(txt.charAt(pos));
					}
				}
				else	
					out.append('{').append(txt.charAt(pos));
			}
			else if (txt.charAt(pos) == '{') 
			{
				// A '{' appearing before the next '}' makes this one a literal
				int opened = txt.indexOf('{', pos + 1);

				// With no '}' after, indexOf gives -1 and this test fails, so the '{' still opens
				// a placeholder.
				if (opened > -1 && (opened < txt.indexOf('}', pos)))
					// Output it as a literal
					out.append(txt.charAt(pos));
				else
					inPlaceholder = true;
			}
			else
				out.append(txt.charAt(pos));
		}

		return out.toString();
	}
}
