/*
 * Holds a queue of lines in a Vector and a current text string with a scroll position. isFinished
 * reports true only once no lines are queued and scrollOffset has reached the text length.
 */
import java.util.Vector;

public final class TextScroller {
    String[] slots = new String[2];
    String text;
    Vector lines;
    int ticks;
    int style;
    int lineHeight;
    int scrollOffset = 0;
    int scrollSpeed = 1;
    int halfLineHeight;
    int phase;

    public TextScroller(int type, int lineLimit, int style) {
        this.lines = new Vector();
        this.text = new String();
        this.style = style;
        // lineHeight and halfLineHeight are fixed from the bitmap font height at construction.
        this.lineHeight = BitmapFont.getFontHeight();
        this.halfLineHeight = this.lineHeight / 2;
        this.phase = 0;
    }

    public final void addLine(String line) {
        this.lines.addElement(line);
    }


    public final boolean isFinished() {
        if (this.lines.size() > 0) {
            return false;
        }
        if (this.scrollOffset < this.text.length()) {
            return false;
        }
        return true;
    }
}
