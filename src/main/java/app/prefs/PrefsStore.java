/*
 * Wraps the default SharedPreferences with typed getters and setters that first make sure the
 * preferences object exists. The constructor loads it once through initPrefs. Every accessor
 * except contains calls ensurePrefs, which retries loading and logs an error if it is still
 * missing. On that failure path, setters do nothing and getters return fixed fallbacks (-1, -1L,
 * false or null) instead of the caller's default. Writes go through apply, so they are queued
 * rather than written to disk before the method returns.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class PrefsStore {
    private final Context context;
    /**
     * Both fields point at the same object once initPrefs has run, and a non-null defaultPrefs is
     * what stops initPrefs from loading again.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.initPrefs();
    }

    /**
     * Returns whether prefs is usable, giving initPrefs one more try before reporting failure.
     */
    private final boolean ensurePrefs() {
        if (this.prefs == null) {
            this.initPrefs();
            if (this.prefs == null) {
                Log.e("Prefs", "Shared Preferences not set");
                return false;
            }
        }
        return true;
    }

    private final void initPrefs() {
        // Does nothing once defaultPrefs is set, so repeat calls reuse the same instance; prefs is
        // only assigned along this path.
        if (this.defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.prefs = defaultPrefs;
        }
    }

    /**
     * Example: getInt("k", 5) with no "k" stored gives 5, but it gives -1 if the preferences are
     * unavailable.
     */
    public final int getInt(String key, int defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
            return -1;
        } else {
            // noinspection ConstantConditions
            return this.prefs.getInt(key, defaultValue);
        }
    }

    public final void putLong(String key, long value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
        } else {
            // noinspection ConstantConditions
            this.prefs.edit().putLong(key, value).apply();
        }
    }

    public final void putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // A null value throws here, before anything is written.
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (!this.ensurePrefs()) {
        } else {
            // noinspection ConstantConditions
            this.prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Reads prefs directly without ensurePrefs, relying on the constructor having set it.
     */
    public final boolean contains(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // noinspection ConstantConditions
        return this.prefs.contains(key);
    }

    /**
     * Unavailable preferences give false even when defaultValue is true.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
            return false;
        } else {
            // noinspection ConstantConditions
            return this.prefs.getBoolean(key, defaultValue);
        }
    }

    public final void putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
        } else {
            // noinspection ConstantConditions
            this.prefs.edit().putInt(key, value).apply();
        }
    }

    public final void putBoolean(String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
        } else {
            // noinspection ConstantConditions
            this.prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Behaves like getBoolean(key, false).
     */
    public final boolean getFlag(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");

        if (!this.ensurePrefs()) {
            return false;
        }

        // noinspection ConstantConditions
        return this.prefs.getBoolean(key, false);
    }

    /**
     * A result of -1 covers a missing key, unavailable preferences, and a stored -1 alike.
     */
    public final int getIntOrDefault(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
            return -1;
        } else {
            // noinspection ConstantConditions
            return this.prefs.getInt(key, -1);
        }
    }

    /**
     * A result of -1L likewise covers a missing key, unavailable preferences, or a stored -1L.
     */
    public final long getLong(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (this.ensurePrefs()) {
            // noinspection ConstantConditions
            return this.prefs.getLong(key, -1L);
        } else {
            return -1L;
        }
    }

    /**
     * A null result means either the key is absent or the preferences are unavailable.
     */
    public final String getString(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
            return null;
        }
        // noinspection ConstantConditions
        return this.prefs.getString(key, null);
    }

    /**
     * Removing a key that is not stored leaves the preferences unchanged.
     */
    public final void remove(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (!this.ensurePrefs()) {
        } else {
            // noinspection ConstantConditions
            this.prefs.edit().remove(key).apply();
        }
    }
}
