/**
 * Turns Base64 text into bytes by pushing each alphabet character's 6-bit index into an
 * accumulator and emitting a byte whenever at least 8 bits are waiting.
 */
public final class FileUtil
{
    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    // Base64 to bytes; characters outside the alphabet are skipped
    static byte[] decode(String text)
    {
        // Three quarters of the character count is an upper bound, because skipped characters such
        // as '=' padding only shorten the output.
        byte[] out = new byte[text.length() * 3 / 4];
        int length = 0;
        int bits = 0;
        int bitCount = 0;

        for (int i = 0; i < text.length(); ++i)
        {
            int digit = ALPHABET.indexOf(text.charAt(i));

            if (digit < 0)
            {
                continue;
            }

            bits = (bits << 6) | digit;
            bitCount += 6;

            if (bitCount >= 8)
            {
                bitCount -= 8;
                // High bits shifted out of the int don't matter because only the low bits are
                // read; for example, digits 19 then 16 give 1232 with 4 bits left over, so the
                // byte is 77.
                out[length++] = (byte)(bits >> bitCount);
            }
        }

        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }
}
