/*
 * Wraps one private preferences file, opened once per instance, with typed getters that fall back
 * to a default for a missing key and setters that each write a single key.
 */
package registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences. Absent strings read as "", absent booleans as false.
 */
public class SharedPreferencesPojo {

    private static final String PREFERENCES_NAME = "ElectionTechPreferences";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesPojo(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringfromSharedPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setStringtoSharedPreferences(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanfromSharedPreferences(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBooleantoSharedPreferences(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
