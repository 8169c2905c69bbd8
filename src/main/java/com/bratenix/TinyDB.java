/*
 * Wraps the default SharedPreferences with typed getters and setters, and stores each list as one
 * Gson JSON string under its key. A list change reads the whole list, edits it in memory and
 * writes all of it back. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.bratenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The app's settings and small lists, all in the default SharedPreferences file; lists are kept as
 * JSON. The favorites list is stored under "favoritedUsers", newest first.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        // The application context is used, so this object keeps no reference to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** "" when the key is not set. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private <T> ArrayList<T> getList(String key, Type type) {
        // A missing key reads as "[]", which parses to an empty list. The null check covers a
        // stored value that Gson parses to null, such as the text "null".
        ArrayList<T> list = gson.fromJson(preferences.getString(key, "[]"), type);
        return list == null ? new ArrayList<>() : list;
    }

    private void putList(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<FavoritedUser> getFavoritedList() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds FavoritedUser
        // objects rather than maps.
        return getList("favoritedUsers", new TypeToken<ArrayList<FavoritedUser>>() {}.getType());
    }

    public void addFavoritedUser(FavoritedUser user, int index) {
        ArrayList<FavoritedUser> list = getFavoritedList();
        // index must be in 0..size, or add throws IndexOutOfBoundsException; 0 puts the user
        // first.
        list.add(index, user);
        putList("favoritedUsers", list);
    }

    public void removeFavoritedUser(String username) {
        ArrayList<FavoritedUser> list = getFavoritedList();
        // The loop walks backwards so a removal doesn't shift entries not yet checked, and every
        // entry with that username is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUsername().equals(username)) {
                list.remove(i);
            }
        }
        putList("favoritedUsers", list);
    }

    public void putListSponsors(String key, ArrayList<Sponsor> sponsors) {
        putList(key, sponsors);
    }

    public ArrayList<Sponsor> getListSponsors(String key) {
        return getList(key, new TypeToken<ArrayList<Sponsor>>() {}.getType());
    }

    public void putListSponsorApps(String key, ArrayList<SponsorApp> sponsorApps) {
        putList(key, sponsorApps);
    }

    public ArrayList<SponsorApp> getListSponsorApps(String key) {
        return getList(key, new TypeToken<ArrayList<SponsorApp>>() {}.getType());
    }
}
