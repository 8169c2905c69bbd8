// Stand-in for Firebase (a Google service): the app's Firebase project. The stand-ins read their
// data from the local JSON file that the system property bratenix.firebase.data names, with the
// sections "firestore" (documents by path), "remoteconfig" (values) and "storage" (file texts).
// A ${name} in the file stands for the system property of that name, such as the media host.
package com.google.firebase;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }

    /** A section of the data file, or null when the file can't be read, as offline. */
    public static JsonObject data(String section) {
        String file = System.getProperty("bratenix.firebase.data");
        if (file == null) return null;
        try {
            Matcher property = Pattern.compile("\\$\\{([^}]+)}").matcher(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            StringBuffer text = new StringBuffer();
            while (property.find()) {
                property.appendReplacement(text, Matcher.quoteReplacement(System.getProperty(property.group(1), "")));
            }
            property.appendTail(text);
            JsonObject data = JsonParser.parseString(text.toString()).getAsJsonObject();
            return data.has(section) ? data.getAsJsonObject(section) : new JsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
