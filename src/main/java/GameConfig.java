import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Device and game settings read at start, and the level being played
public final class GameConfig
{
    static int defaultLives = 3;
    static boolean is3dBackground = false;
    static boolean tileBackBuffer = false;
    static boolean lighting = false;
    static boolean enhance3d = false;
    static boolean animatedLogo = false;
    static int levelCount = Settings.codes.length;
    // 1-based; past levelCount the game is won
    static int currentLevel = 1;
    // Screen height against the 320 pixels the game is designed for
    static int displaySize = 320;
    static int referenceSize = 320;

    // The record store kept across runs: one record of
    // byte version (1), byte language, byte n, then n times (UTF name, int score)
    static final String STORE_NAME = "HeliData";
    static final int STORE_VERSION = 1;

    // The high-score table, highest first: scoreCount rows are used
    static final int SCORE_ROWS = 5;
    static String[] scoreNames = new String[SCORE_ROWS];
    static int[] scores = new int[SCORE_ROWS];
    static int scoreCount = 0;

    static void configure(int screenHeight)
    {
        displaySize = screenHeight;
    }

    // Persistent data: the saved language (into Texts.language) and the
    // high-score table; throws when there is no store yet
    static void load() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
        byte[] data = null;

        try
        {
            RecordEnumeration records = store.enumerateRecords(null, null, false);

            if (records.hasNextElement())
            {
                data = store.getRecord(records.nextRecordId());
            }

            records.destroy();
        }
        finally
        {
            store.closeRecordStore();
        }

        if (data == null)
        {
            return;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        if (in.readByte() != STORE_VERSION)
        {
            return;
        }

        int language = in.readByte();
        int count = in.readByte();
        String[] names = new String[SCORE_ROWS];
        int[] values = new int[SCORE_ROWS];

        if (count < 0 || count > SCORE_ROWS)
        {
            count = 0;
        }

        for (int i = 0; i < count; ++i)
        {
            names[i] = in.readUTF();
            values[i] = in.readInt();
        }

        in.close();

        if (language >= 0 && Settings.languages != null
            && language < Settings.languages.length)
        {
            Texts.language = language;
        }

        scoreNames = names;
        scores = values;
        scoreCount = count;
    }

    // Writes the language and the high-score table to the record store
    static void save() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeByte(STORE_VERSION);
        out.writeByte(Texts.language);
        out.writeByte(scoreCount);

        for (int i = 0; i < scoreCount; ++i)
        {
            out.writeUTF(scoreNames[i]);
            out.writeInt(scores[i]);
        }

        out.close();
        byte[] data = bytes.toByteArray();

        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);

        try
        {
            RecordEnumeration records = store.enumerateRecords(null, null, false);

            if (records.hasNextElement())
            {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }

            records.destroy();
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    // The row (0 = top) a score would take in the table, -1 when it doesn't
    // make it. A score enters when it is above 0 and the table has a free row
    // or the score is higher than the lowest row; among equal scores the one
    // entered first stays above, so a score equal to the lowest of a full
    // table does not enter
    static int scoreRank(int score)
    {
        if (score <= 0)
        {
            return -1;
        }

        int rank = 0;

        while (rank < scoreCount && scores[rank] >= score)
        {
            ++rank;
        }

        return rank < SCORE_ROWS ? rank : -1;
    }

    // Puts a score into the table (the lowest row falls out of a full one);
    // returns its row, or -1 when it doesn't make the table
    static int addScore(String name, int score)
    {
        int rank = scoreRank(score);

        if (rank < 0)
        {
            return -1;
        }

        int last = scoreCount < SCORE_ROWS ? scoreCount : SCORE_ROWS - 1;

        for (int i = last; i > rank; --i)
        {
            scoreNames[i] = scoreNames[i - 1];
            scores[i] = scores[i - 1];
        }

        scoreNames[rank] = name;
        scores[rank] = score;

        if (scoreCount < SCORE_ROWS)
        {
            ++scoreCount;
        }

        return rank;
    }

    // Loads the game sprites and the current level's file into Level
    static void prepareLevel() throws Exception
    {
        Level.release();
        Resources.loadGroup(Resources.tertiaryIds);
        Resources.loadResources();

        InputStream in = Main.openResource("/levels/level" + currentLevel + ".dat");
        Level.load(in);
        in.close();
    }
}
