/*
 * Generates random five-character strings from 68 symbols with a lazily created SecureRandom, and
 * getString caches the first one for as long as the class stays loaded.
 */
package eu.obdalia.colorplanet.util;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class RandomString {

    static final String digits = "0123456789", lower = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT), upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 26 upper, 26 lower, 10 digits and 6 punctuation characters, space included, give 68 symbols
     * and 68^5 = 1,453,933,568 possible strings.
     */
    static final String alphanum = upper + lower + digits + " ()[]-";

    private static Random random;
    private static final char[] symbols = alphanum.toCharArray();

    /**
     * Shared by every call; its length fixes the string length at five.
     */
    private static final char[] buf = new char[5];

    /**
     * Each call overwrites the shared buffer, then builds a new String from it.
     */
    static public String nextString() {
        if (random == null)
            random = new SecureRandom();

        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }

    static String cachedString;
    /**
     * Returns the same value on every call after the first.
     */
    public static String getString() {
        if (cachedString == null)
            cachedString = nextString();
        return cachedString;
    }
}
