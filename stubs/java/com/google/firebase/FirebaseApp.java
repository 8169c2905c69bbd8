// Stand-in for Firebase (a Google service): the app's Firebase project. The stand-ins read their
// data from the local JSON file that the system property bratenix.firebase.data names, with the
// sections "firestore" (documents by path), "remoteconfig" (values) and "storage" (file texts).
package com.google.firebase;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }

    /** A section of the data file, or null when the file can't be read, as offline. */
    public static JsonObject data(String section) {
        String file = System.getProperty("bratenix.firebase.data");
        if (file == null) return null;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            return data.has(section) ? data.getAsJsonObject(section) : new JsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
