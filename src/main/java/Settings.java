/*
 * Loads text and configuration records of the form "key: value" from a resource into one shared
 * static table, then derives further entries from it. Language-suffixed keys are reduced to the
 * chosen language, level keys are remapped, per-operator scoring and payment values are picked by
 * phone prefix or country code, and optional GMG overrides come from a resource file, application
 * properties and system properties. lookup, getRaw, getByIndex, getInt and getBoolean all read
 * that table, so load must run first or they fail on a null table. Helpers split delimited lists,
 * decode hex strings, unpack a '|' separated offer record and compare application attributes with
 * a decoded expected value.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class Settings
{
    /**
     * Filled by load and never cleared by it, so a second load adds to the entries from the first
     * and overwrites matching ones.
     */
    public static Hashtable props = null;
    /**
     * Numbers of the thirteen level keys s201 to s213; only its length is read here, as the
     * default level count and as the top of the remap in load.
     */
    public static final int[] codes = { 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213 };
    /**
     * Index into languages of the active language, set by loadLanguages; stays -1 until a language
     * list has been read.
     */
    private static int selectedLang = -1;
    /**
     * Language codes from the LANGUAGES record; load trims three characters (underscore plus code)
     * from suffixed keys, so each code is expected to be two characters long.
     */
    static String[] languages = null;
    /**
     * Attribute and property names are held as byte arrays and turned into Strings with new String
     * at the point of use, which applies the platform's default charset.
     */
    static byte[] vendorKey = { 77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114 };
    /**
     * Assigned once, in the static initializer at the end of the class.
     */
    static byte[] versionKey;
    private static byte[] sdkKey;
    static byte[] platformKey;
    static byte[] versionAttr;
    private static byte[] cldcKey;
    static byte[] heapSizeKey;
    static byte[] jarUrlKey;
    private static byte[] midpKey;
    static byte[] manifestPath;
    static byte[] fileScheme;
    static byte[] httpScheme;
    static byte[] httpsScheme;
    static final byte[] vvcKey;
    static final byte[] pmeKey;
    static final byte[] jsmKey;
    static final byte[] lruKey;
    
    /**
     * In UTF mode it returns whatever readUTF yields, so the end of input reaches the caller as
     * EOFException. Otherwise bytes are read up to a carriage return (13), each byte becoming one
     * char, and the byte after it is skipped. Any exception, including end of input, just ends the
     * line. An empty result becomes null, so in byte mode a blank line stops a caller's read loop
     * just as the end of input does.
     */
    public static String readLine(final DataInputStream dataInputStream, final boolean utf) throws IOException {
        if (utf) {
            return dataInputStream.readUTF();
        }
        final StringBuffer sb = new StringBuffer();
        try {
            int value;
            while ((value = dataInputStream.readByte()) != 13) {
                sb.append((char)value);
            }
            dataInputStream.readByte();
        }
        catch (Exception ex) {}
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }
    
    /**
     * Finds the record starting with "LANGUAGES:" and splits the text that begins two characters
     * past the colon on commas. Example: "LANGUAGES: EN,DE" gives {"EN","DE"}; with requested 1,
     * both the result and selectedLang are 1, while an out-of-range request selects index 0 and
     * returns -1. readUTF never yields null, so the loop ends on EOFException, and a later
     * LANGUAGES record replaces an earlier one.
     */
    private static int loadLanguages(final String path, final int requested) throws IOException {
        // Cleared first, so a resource without a LANGUAGES record leaves languages null, and load
        // then keeps every key unchanged.
        Settings.languages = null;
        int result = -1;
        Settings.selectedLang = -1;
        DataInputStream dataInputStream = new DataInputStream(Main.openResource(path));
        try {
            String line;
            while ((line = dataInputStream.readUTF()) != null) {
                if (line.startsWith("LANGUAGES:")) {
                    final int index;
                    if ((index = line.indexOf(':')) <= -1) {
                        continue;
                    }
                    line = line.substring(index + 2, line.length());
                    Settings.languages = split(line, ',');
                    if (requested >= 0 && requested < Settings.languages.length) {
                        result = requested;
                        Settings.selectedLang = requested;
                        continue;
                    }
                    Settings.selectedLang = 0;
                    result = -1;
                }
            }
        }
        catch (EOFException ex) {}
        dataInputStream.close();
        System.gc();
        return result;
    }
    
    public static void load(final String path, final boolean flag, final int language) {
        try {
            try {
                // An IOException from the language pass is ignored; it only disables the language
                // filtering below.
                loadLanguages(path, language);
            }
            catch (IOException ex) {}
            if (Settings.props == null) {
                Settings.props = new Hashtable();
            }
            // The resource is opened a second time because loadLanguages consumed and closed its
            // own stream.
            DataInputStream dataInputStream = new DataInputStream(Main.openResource(path));
            boolean keep = false;
            try {
                String line;
                // A record without a colon is skipped, and the value starts two characters past
                // the colon, so "title: Hello" stores "Hello" under "title".
                while ((line = readLine(dataInputStream, true)) != null) {
                    final int index;
                    if ((index = line.indexOf(':')) <= -1) {
                        continue;
                    }
                    String key = line.substring(0, index);
                    keep = true;
                    if (Settings.languages != null) {
                        // Language display names are renamed by index: with languages {"EN","DE"},
                        // "LNG_NAME_DE" becomes "LNG_NAME1", so a name can be fetched by language
                        // number.
                        if (line.startsWith("LNG_NAME_")) {
                            for (int i = 0; i < Settings.languages.length; ++i) {
                                if (key.equals("LNG_NAME_" + Settings.languages[i])) {
                                    key = line.substring(0, index - 3) + i;
                                }
                            }
                        }
                        else {
                            // Other keys with a language suffix are kept only for the active
                            // language and lose the suffix: with DE active, "title_DE" is stored
                            // as "title" and "title_EN" is dropped. Keys without a known suffix
                            // pass through unchanged.
                            for (int j = 0; j < Settings.languages.length; ++j) {
                                if (Settings.selectedLang != j) {
                                    if (key.endsWith("_" + Settings.languages[j])) {
                                        keep = false;
                                    }
                                }
                                else if (key.endsWith("_" + Settings.languages[Settings.selectedLang])) {
                                    key = line.substring(0, index - 3);
                                }
                            }
                        }
                    }
                    if (!keep) {
                        continue;
                    }
                    line = line.substring(index + 2, line.length());
                    Settings.props.put(key, line);
                }
            }
            catch (EOFException ex2) {}
            dataInputStream.close();
            final int levelCount;
            // When fewer levels than codes.length are configured, the last levelCount level keys
            // are moved to the front. Example: levelCount 10 gives offset 3, so s201 takes the
            // value of s204 and s210 takes that of s213.
            if ((levelCount = getInt("levelCount", codes.length)) < codes.length) {
                final int offset = codes.length - levelCount;
                for (int k = 1; k <= levelCount; ++k) {
                    // Numbers below 10 are zero padded, so k = 7 builds "s207" and k = 10 builds
                    // "s210", matching the three-digit numbers in codes.
                    final String target = ((k < 10) ? "s20" : "s2") + "" + k;
                    final String source = ((k + offset < 10) ? "s20" : "s2") + (k + offset);
                    Settings.props.put(target, Settings.props.get(source));
                }
            }
            // An empty httpScoring is forced when none was configured or when WAP is 1.
            if (Settings.props.get("httpScoring") == null || getBoolean("WAP", false)) {
                Settings.props.put("httpScoring", "");
            }
            // These two entries are always overwritten, whatever the resource said; hs.tab only
            // gets a default.
            Settings.props.put("hs.playerID", "-1");
            Settings.props.put("s50", "ONLINE");
            if (Settings.props.get("hs.tab") == null) {
                Settings.props.put("hs.tab", "scores");
            }
            final String url;
            if ((url = (String)Settings.props.get("s2")) != null && url.length() > 0 && !url.startsWith("http://") && !url.startsWith("market://")) {
                try {
                    Settings.props.put("s2", ((MIDlet)Main.instance).getAppProperty(url));
                }
                catch (Exception ex3) {}
            }
            // The operator index chosen below selects one entry from each semicolon-separated
            // per-operator list. Any exception in this block abandons its remaining steps without
            // failing load.
            try {
                String mcc = System.getProperty("System.MCC");
                final String number = PhoneInfo.getNumber();
                final String smscList = (String)Settings.props.get("ifree.smsc");
                final String mccList = (String)Settings.props.get("ifree.mcc");
                final String scoringCosts = (String)Settings.props.get("scoring.costs");
                final String scoringIds = (String)Settings.props.get("scoring.gID");
                final String paymentCosts = (String)Settings.props.get("payment.costs");
                final String paymentPrefs = (String)Settings.props.get("payment.prefs");
                final String paymentNumbers = (String)Settings.props.get("payment.smsNm");
                int operator = -1;
                // Prefixes are matched against the number from PhoneInfo.getNumber with any
                // leading plus removed. The scan runs from last to first, so the lowest matching
                // index wins.
                if (smscList != null && number != null) {
                    final String[] prefixes = split(smscList, ';');
                    String phone = number;
                    if (phone.startsWith("+")) {
                        phone = phone.substring(1);
                    }
                    for (int l = prefixes.length - 1; l >= 0; --l) {
                        if (phone.startsWith(prefixes[l])) {
                            operator = l;
                        }
                    }
                }
                // The country code falls back from the System.MCC property to a vendor-specific
                // property, then to the first three characters of the IMSI. A non-empty MCC
                // application property overrides all of them.
                if (mcc == null) {
                    mcc = System.getProperty("com.sonyericsson.net.cmcc");
                }
                if (mcc == null) {
                    final String imsi = System.getProperty("IMSI");
                    if (imsi != null) {
                        mcc = imsi.substring(0, 3);
                    }
                }
                final String appProperty;
                if ((appProperty = ((MIDlet)Main.instance).getAppProperty("MCC")) != null && !appProperty.equals("")) {
                    mcc = appProperty;
                }
                // A country-code match overrides the phone-prefix match, and here the last
                // matching index wins.
                if (mccList != null && mcc != null) {
                    final String[] mccs = split(mccList, ';');
                    for (int m = 0; m < mccs.length; ++m) {
                        if (mcc.equals(mccs[m])) {
                            operator = m;
                        }
                    }
                }
                if (operator != -1) {
                    if (scoringCosts != null && operator != -1) {
                        try {
                            final String[] costs = split(scoringCosts, ';');
                            // The cost replaces the first '$' in the template: with "Send $ now",
                            // costs "1;2" and operator 1, the text becomes "Send 2 now". Text
                            // after a second '$' is lost. A template without '$' or a short costs
                            // list throws, and that exception is swallowed here.
                            final String[] template = split(((String)Settings.props.get("scoring.qstScoring")), '$');
                            Settings.props.put("scoring.qstScoring", template[0] + costs[operator] + template[1]);
                        }
                        catch (Exception ex4) {}
                    }
                    if (scoringIds != null && operator != -1) {
                        // These lookups have no guard of their own, so a list shorter than the
                        // operator index ends the whole block.
                        Settings.props.put("iscoring-id", split(scoringIds, ';')[operator]);
                    }
                    if (paymentCosts != null && operator != -1) {
                        Settings.props.put("txtSBLCost", split(paymentCosts, ';')[operator]);
                    }
                    if (paymentPrefs != null && operator != -1) {
                        Settings.props.put("txtSBLText", split(paymentPrefs, ';')[operator]);
                    }
                    if (paymentNumbers != null && operator != -1) {
                        try {
                            Settings.props.put("txtSBLNum", split(paymentNumbers, ';')[operator]);
                        }
                        catch (Exception ex5) {}
                    }
                }
            }
            catch (Throwable t) {}
            // GMG settings apply only when gmgPlayerX is 1. The resource file is read first, then
            // GMG-Mode from the application properties or, if absent there, from the system
            // properties.
            if (getBoolean("gmgPlayerX", false)) {
                try {
                    final DataInputStream gmgStream = new DataInputStream(Main.openResource("/GMG/GMG_settings.txt"));
                    try {
                        String line;
                        // The file is read as carriage-return-terminated byte lines, so reading
                        // stops at the first blank line or at the end of the file; a missing file
                        // is ignored.
                        while ((line = readLine(gmgStream, false)) != null) {
                            final int colon;
                            if ((colon = line.indexOf(58)) <= -1) {
                                continue;
                            }
                            final String name = line.substring(0, colon);
                            // Off or On sets s1 to "0" or "1", and any other value leaves s1
                            // unchanged; GMG-URL replaces s2.
                            if (name.equals("GMG-Mode")) {
                                final String mode;
                                if ((mode = line.substring(colon + 2, line.length())).equals("Off")) {
                                    Settings.props.put("s1", "0");
                                }
                                else if (mode.equals("On")) {
                                    Settings.props.put("s1", "1");
                                }
                            }
                            if (name.equals("GMG-URL")) {
                                line = line.substring(colon + 2, line.length());
                                Settings.props.put("s2", line);
                            }
                        }
                    }
                    catch (EOFException ex6) {}
                    gmgStream.close();
                }
                catch (Exception ex7) {}
                String gmgMode;
                if ((gmgMode = ((MIDlet)Main.instance).getAppProperty("GMG-Mode")) == null) {
                    gmgMode = System.getProperty("GMG-Mode");
                }
                // Off overrides the file. On takes effect only when a GMG-URL property is also
                // found, and then sets both s1 and s2.
                if (gmgMode != null) {
                    if (gmgMode.equals("Off")) {
                        Settings.props.put("s1", "0");
                    }
                    else if (gmgMode.equals("On")) {
                        String gmgUrl;
                        if ((gmgUrl = ((MIDlet)Main.instance).getAppProperty("GMG-URL")) == null) {
                            gmgUrl = System.getProperty("GMG-URL");
                        }
                        if (gmgUrl != null) {
                            Settings.props.put("s1", "1");
                            Settings.props.put("s2", gmgUrl);
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            // Any failure left, such as an unreadable resource, reaches the caller unchanged,
            // though load declares no checked exception; entries already put stay in props.
            throw Settings.<RuntimeException>sneakyThrow(t);
        }
    }
    
    /**
     * Returns the key itself when no entry exists, so missing text shows its key instead of null.
     */
    public static String lookup(final String key) {
        String value;
        if ((value = (String)Settings.props.get(key)) == null) {
            return key;
        }
        return (String)Settings.props.get(key);
    }
    
    /**
     * Returns null for a missing key.
     */
    public static String getRaw(final String key) {
        return (String)Settings.props.get(key);
    }
    
    /**
     * Tries the bare number first, then the number with an "s" prefix, then falls back to the
     * number as text. After load, with no "50" entry, getByIndex(50) gives "ONLINE".
     */
    public static String getByIndex(final int index) {
        String value;
        if ((value = (String)Settings.props.get("" + index)) == null) {
            String alt;
            if ((alt = (String)Settings.props.get("s" + index)) == null) {
                return "" + index;
            }
            value = (String)Settings.props.get("s" + index);
        }
        else {
            value = (String)Settings.props.get("" + index);
        }
        return value;
    }
    
    /**
     * Falls back both on a missing entry and on text that Integer.parseInt rejects, so "12" gives
     * 12 and "12a" gives fallback.
     */
    public static int getInt(final String key, final int fallback) {
        int value;
        if ((String)Settings.props.get(key) == null) {
            value = fallback;
        }
        else {
            try {
                value = Integer.parseInt((String)Settings.props.get(key));
            }
            catch (Exception ex) {
                value = fallback;
            }
        }
        return value;
    }
    
    /**
     * Only a value that parses to exactly 1 is true. "0" or "2" give false even when fallback is
     * true, and non-numeric text or a missing entry gives fallback.
     */
    public static boolean getBoolean(final String key, final boolean fallback) {
        boolean result = false;
        final String value;
        if ((value = (String)Settings.props.get(key)) == null) {
            result = fallback;
        }
        else {
            try {
                final int parsed;
                if ((parsed = Integer.parseInt((String)Settings.props.get(key))) == 1) {
                    result = true;
                }
            }
            catch (Exception ex) {
                result = fallback;
            }
        }
        return result;
    }
    
    /**
     * Splits without dropping empty fields, filling the array from its end with lastIndexOf.
     * Example: "1;;3" on ';' counts three parts and stores "3", then "", and leaves "1" in slot 0;
     * an empty string gives one empty part.
     */
    public static final String[] split(String s, final char c) {
        int count = 1;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == c) {
                ++count;
            }
        }
        final String[] parts = new String[count];
        while (--count > 0) {
            parts[count] = s.substring(s.lastIndexOf(c) + 1);
            s = s.substring(0, s.lastIndexOf(c));
        }
        parts[0] = s;
        return parts;
    }
    
    /**
     * Maps '0' to '9' to 0 to 9 and letters of either case to 10 upward, so 'a' and 'A' give 10
     * and 'f' gives 15; any other character gives 0.
     */
    private static int hexDigit(final int ch) {
        if (ch >= 48 && ch <= 57) {
            return ch - 48;
        }
        if (ch >= 65 && ch <= 90) {
            return ch - 65 + 10;
        }
        if (ch >= 97 && ch <= 122) {
            return ch - 97 + 10;
        }
        return 0;
    }
    
    // Decodes a hex string, XOR-ing every byte with key; optionally prefixes the
    // result with a two-byte length so it can be read back with readUTF.
    static byte[] hexToBytes(final String hex, final int key, final boolean withLength) {
        int offset = 0;
        // The output has one byte per two hex characters; with an odd-length string the last
        // charAt reads past the end and throws.
        final int length = hex.length() >> 1;
        if (withLength) {
            offset = 2;
        }
        final byte[] bytes = new byte[length + offset];
        if (withLength) {
            // The prefix is big-endian. Example: "4142" with key 0 and withLength gives {0, 2,
            // 0x41, 0x42}.
            bytes[0] = (byte)(length >> 8 & 0xFF);
            bytes[1] = (byte)(length & 0xFF);
        }
        for (int i = 0, pos = offset; i < hex.length(); i += 2, ++pos) {
            // The first character gives the high nibble and the second the low nibble, and the
            // result is XORed with key; the cast keeps only its low eight bits.
            bytes[pos] = (byte)(((hexDigit(hex.charAt(i)) << 4 & 0xF0) | (hexDigit(hex.charAt(i + 1)) & 0xF)) ^ key);
        }
        return bytes;
    }
    
    /**
     * Decodes a hex record, reads it back with readUTF and splits it on '|'; a decoding failure or
     * fewer than eight fields gives null. The result has six slots: slots 0 and 1 come from fields
     * 0 and 1, and slot 4 from field 7, or slots 4 and 5 from fields 5 and 6 when detailed. With
     * exactly ten fields, fields 3, 4, 8 and 9 are parallel semicolon lists of amount, target,
     * phone prefix and label.
     */
    static String[] parseOffer(final String encoded, final int n, final boolean detailed) {
        String[] array = null;
        final byte[] data = hexToBytes(encoded, 138, true);
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String text;
        try {
            text = dataInputStream.readUTF();
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception ex2) {}
        }
        final String[] fields;
        if ((fields = split(text, '|')).length > 7) {
            array = new String[6];
            array[0] = fields[0];
            array[1] = fields[1];
            if (detailed) {
                array[4] = fields[5];
                array[5] = fields[6];
            }
            else {
                array[4] = fields[7];
            }
            if (fields.length == 10) {
                String phone = null;
                try {
                    phone = PhoneInfo.getNumber();
                }
                catch (Throwable t) {}
                // Without a phone number the per-prefix offer cannot be chosen, so null is
                // returned; the same happens below when no prefix matches.
                if (phone == null) {
                    return null;
                }
                if (phone.startsWith("+")) {
                    phone = phone.substring(1);
                }
                final String[] amounts = split(fields[3], ';');
                final String[] targets = split(fields[4], ';');
                final String[] prefixes = split(fields[8], ';');
                final String[] labels = split(fields[9], ';');
                for (int i = 0; i < prefixes.length; ++i) {
                    if (phone.startsWith(prefixes[i])) {
                        // Example: amount "3" and label "EUR" append "3 (EUR)." to slot 1,
                        // followed by a space and field 2 when detailed.
                        array[1] += amounts[i] + " (" + labels[i] + ").";
                        if (detailed) {
                            array[1] += " " + fields[2];
                        }
                        array[2] = amounts[i];
                        array[3] = targets[i];
                        return array;
                    }
                }
                return null;
            }
            else if (detailed) {
                array[1] += " " + fields[2];
                array[2] = fields[3];
                array[3] = fields[4];
            }
        }
        return array;
    }
    
    static int randomSeed() {
        // nextInt() % 145926 lies between -145925 and 145925, so the result always falls between
        // 270154 and 562004.
        return Math.abs(new Random().nextInt() % 145926 + 416079);
    }
    
    // Compares the MIDlet-Vendor attribute with the decoded expected value and
    // records the outcome in the given table.
    static int checkLicense(final MIDlet midlet, final Hashtable hashtable, final String s, final int n) {
        // Returns this fresh token, or its negation when props has no entry for s. Other
        // exceptions, such as an absent application property, are swallowed and still return the
        // positive token.
        final int token = randomSeed();
        String encoded = null;
        try {
            final String vendorName = new String(Settings.vendorKey);
            final String vendor = midlet.getAppProperty(vendorName);
            encoded = (String)Settings.props.get(s);
            // Hex-decoded with n as the XOR key and no length prefix.
            final String expected = new String(hexToBytes(encoded, n, false));
            if (!vendor.equals(expected)) {
                // On a mismatch, a match against a second application property stores the negated
                // token; otherwise the table is left untouched.
                if (midlet.getAppProperty(new String(Settings.sdkKey)).equals(expected)) {
                    hashtable.put(vendorName, "" + -token);
                }
            }
            else {
                hashtable.put(vendorName, "" + token);
                if (midlet.getAppProperty(new String(Settings.cldcKey)).equals("1.1")) {
                    hashtable.put(vendorName, "1.1");
                }
                else {
                    hashtable.put(vendorName, "1.0");
                }
                if (midlet.getAppProperty(new String(Settings.midpKey)).equals("1.0")) {
                    hashtable.put(vendorName, "1.0");
                }
                else {
                    hashtable.put(vendorName, "2.0");
                }
            }
        }
        catch (Exception ex) {
            if (encoded == null) {
                final int negated = -token;
                hashtable.put(new String(Settings.vendorKey), "" + negated);
                return negated;
            }
        }
        return token;
    }
    
    // Rethrows checked exceptions from resource reading without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    static {
        final char[] separatorChars = { ' ', '\t', '\n', '\r', '*', '"' };
        final byte[] heapSizeAttr = { 77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101 };
        Settings.languages = null;
        Settings.versionKey = new byte[] { 77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110 };
        Settings.sdkKey = new byte[] { 77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75 };
        Settings.platformKey = new byte[] { 109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109 };
        Settings.versionAttr = new byte[] { 77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110 };
        Settings.cldcKey = new byte[] { 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 };
        Settings.heapSizeKey = new byte[] { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101 };
        Settings.jarUrlKey = new byte[] { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76 };
        Settings.midpKey = new byte[] { 77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80 };
        Settings.manifestPath = new byte[] { 47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70 };
        Settings.fileScheme = new byte[] { 102, 105, 108, 101, 58, 47, 47 };
        Settings.httpScheme = new byte[] { 104, 116, 116, 112, 58, 47, 47 };
        Settings.httpsScheme = new byte[] { 104, 116, 116, 112, 115, 58, 47, 47 };
        vvcKey = new byte[] { 86, 86, 67 };
        pmeKey = new byte[] { 80, 77, 69 };
        jsmKey = new byte[] { 74, 83, 77 };
        lruKey = new byte[] { 76, 82, 85 };
    }
}
