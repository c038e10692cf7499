/*
 * Reads and writes values in a private SharedPreferences file that is opened by name on every
 * call, so callers passing the same prefFile share one store. The installation key is a random
 * UUID created on the first read and returned unchanged afterwards.
 */
package eu.obdalia.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Small helpers over a named SharedPreferences file.
 */
public class Preferences {

    /**
     * A value stored under this key with another type gives the default instead of throwing.
     */
    public static long getLongUserPreference(Context c, String prefFile, String key, long defaultValue) {
        SharedPreferences settings = c.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        try {
            return settings.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void setLongUserPreference(Context c, String prefFile, String key, long value, boolean commit) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        // commit writes to disk before returning, while apply returns at once and writes in the
        // background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Generated once per installation and then kept.
     */
    public static String getInstallationKey(Context c, String prefFile, String key) {
        SharedPreferences settings = c.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            // Committed synchronously so the new key is stored before it is returned.
            settings.edit().putString(key, value).commit();
        }
        return value;
    }
}
