package se.dravavia.tesapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for settings kept in one private SharedPreferences file.
 */
public abstract class SharedPrefObject {

    protected final SharedPreferences mPreferences;

    protected SharedPrefObject(Context context, String prefName) {
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored string, or "" when none is stored
     */
    protected final String getStringOrEmpty(String key) {
        return mPreferences.getString(key, "");
    }

    /**
     * @return a copy of the stored set (empty when none is stored) that the caller may change
     */
    protected final Set<String> getStringSet(String key) {
        return new HashSet<>(mPreferences.getStringSet(key, new HashSet<>()));
    }

    protected final void edit(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    protected final void edit(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    protected final void edit(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    protected final void edit(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * A date is stored as its time in milliseconds.
     */
    protected final void edit(String key, Date value) {
        edit(key, value.getTime());
    }

    /**
     * A null value removes the key, so the getter's default applies again.
     */
    protected static void nullInt(SharedPreferences.Editor editor, String key, Integer value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
    }

    /**
     * Like nullInt, but 0 also counts as no value.
     */
    protected static void nullIntOrZero(SharedPreferences.Editor editor, String key, Integer value) {
        nullInt(editor, key, value == null || value == 0 ? null : value);
    }

    protected static void nullString(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    protected static void nullBoolean(SharedPreferences.Editor editor, String key, Boolean value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
    }

    /**
     * Removes every value of this file.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
