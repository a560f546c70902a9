/*
 * Wraps one private SharedPreferences file. createLoginSession writes a login flag and three
 * strings in one edit, isLoggedIn reads the flag, and getUserDetails reads the strings back into a
 * map keyed by the public KEY_ constants. Every instance opens the same named file, so a new
 * instance made anywhere sees what another wrote.
 */
package com.stock.flickstock.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the logged-in player's id, name and email in SharedPreferences.
 */
public class SessionManagement {

    private static final String PREF_NAME = "FlickStockSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_ID = "user_id";
    public static final String KEY_NAME = "user_name";
    public static final String KEY_EMAIL = "user_email";

    private final SharedPreferences pref;

    public SessionManagement(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String name, String email) {
        // apply updates memory at once and writes to disk in the background. A read that follows,
        // through any instance, sees the new values before the disk write ends.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .apply();
    }

    public boolean isLoggedIn() {
        // This returns false until createLoginSession has run in this file.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Each key maps to null when nothing was stored. For example, a password change made before
     * any login sends a null id.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }
}
