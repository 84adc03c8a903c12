/*
 * Holds one multi-entry graphic read from a binary stream. Each entry is either a single short or
 * a run of (x, y, image reference) triples that place images from a shared DisplayItem array, and
 * the bounding box of the first entry is kept as well. read fills every field in one pass and must
 * run before the entries are used.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Shape
{
    public boolean visible;
    public short[][] frames;
    /**
     * minX and minY are the top-left corner of entry 0's parts; width and height become its extent
     * once read subtracts them.
     */
    public int minX;
    public int minY;
    public int width;
    public int height;
    public DisplayItem[] images;
    public int frame;
    
    public Shape() {
        this.visible = true;
        this.frame = 0;
    }
    
    public final void read(final DataInputStream dataInputStream, final DisplayItem[] images) throws IOException {
        // A set top bit in the count flags two extra bytes, which are skipped; the low seven bits
        // give the entry count.
        int count = dataInputStream.readUnsignedByte();
        this.images = images;
        if ((count & 0x80) != 0x0) {
            dataInputStream.readByte();
            dataInputStream.readByte();
            count &= 0x7F;
        }
        this.frames = new short[count][];
        this.minY = Integer.MAX_VALUE;
        this.minX = Integer.MAX_VALUE;
        this.height = Integer.MIN_VALUE;
        this.width = Integer.MIN_VALUE;
        for (int i = 0; i < count; ++i) {
            final int header = dataInputStream.readUnsignedByte();
            // A set top bit makes a one-value entry holding the header's low seven bits, with no
            // further data read.
            if ((header & 0x80) != 0x0) {
                (this.frames[i] = new short[1])[0] = (short)(header & 0x7F);
            }
            else {
                // Otherwise the header counts parts of three shorts each.
                final int length = header * 3;
                this.frames[i] = new short[length];
                for (int j = 0; j < length; j += 3) {
                    final short x = (this.frames[i][j] = dataInputStream.readShort());
                    final short y = this.frames[i][j + 1] = dataInputStream.readShort();
                    final short imageRef = this.frames[i][j + 2] = dataInputStream.readShort();
                    // The top bit of the reference is masked off before indexing, so references
                    // with or without it pick the same image.
                    final DisplayItem displayItem = images[imageRef & Short.MAX_VALUE];
                    // Only the first entry contributes to the bounding box.
                    if (i == 0) {
                        if (x < this.minX) {
                            this.minX = x;
                        }
                        if (y < this.minY) {
                            this.minY = y;
                        }
                        if (x + displayItem.width > this.width) {
                            this.width = x + displayItem.width;
                        }
                        if (y + displayItem.height > this.height) {
                            this.height = y + displayItem.height;
                        }
                    }
                }
            }
        }
        // Example: parts at (-4, 0) with a 10-wide image and at (6, 2) with a 5-wide one give minX
        // -4 and a right edge of 11, so width is 15.
        this.width -= this.minX;
        this.height -= this.minY;
    }
}
