/*
 * Reads two plain-text files from the app's internal files directory: history.txt into HistoryUser
 * objects and settings.txt into a map of boolean flags. Each reader opens its file only if it
 * exists and parses it line by line. Any exception is logged, and the reader returns what it
 * parsed so far. Both methods write the current line into the shared line field.
 */
package com.bratenix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ReadInternal {

    private Context context;
    /**
     * Holds the last line read by whichever method ran most recently; both readers overwrite it.
     */
    private String line = "";

    ReadInternal(Context context) {
        this.context = context;
    }

    /**
     * history.txt has one comma-separated entry per line. With 4 fields: username, picUrl,
     * thumbUrl, link. With 7 fields: the same four, then mediaId and the integer width and
     * height. Lines with any other field count are skipped, so values must not contain
     * commas.
     */
    ArrayList<HistoryUser> getHistoryUsers() {
        // Created before the try, so a missing file yields an empty list and a failure part-way
        // keeps the earlier entries.
        ArrayList<HistoryUser> historyUsers = new ArrayList<>();

        try {

            // initialize file
            File file = new File(context.getFilesDir(), "history.txt");

            // if file is already created
            if (file.exists()) {
                FileInputStream fIn = new FileInputStream(file);

                // read file
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader buffReader = new BufferedReader(isr);

                String username;
                String picUrl;
                String thumbUrl;
                String link;
                String mediaId;
                int width;
                int height;

                while ((line = buffReader.readLine()) != null) {
                    // For example, "ann,p.jpg,t.jpg,l" splits into 4 fields and builds a
                    // four-argument HistoryUser.
                    List<String> strings = Arrays.asList(line.split(","));

                    if (strings.size() == 4) {
                        username = strings.get(0);
                        picUrl = strings.get(1);
                        thumbUrl = strings.get(2);
                        link = strings.get(3);

                        historyUsers.add(new HistoryUser(username, picUrl, thumbUrl, link));

                    } else if (strings.size() == 7) {
                        username = strings.get(0);
                        picUrl = strings.get(1);
                        thumbUrl = strings.get(2);
                        link = strings.get(3);
                        mediaId = strings.get(4);
                        // A non-numeric width or height throws NumberFormatException, which ends
                        // the read with the entries parsed before this line.
                        width = Integer.parseInt(strings.get(5));
                        height = Integer.parseInt(strings.get(6));

                        historyUsers.add(new HistoryUser(username, picUrl, thumbUrl, link, mediaId, width, height));
                    }
                }
                buffReader.close();

            }

            return historyUsers;

        } catch (Exception e) {
            // Errors are only logged, so callers can't tell a failed read from a short file.
            DebugLog.d("hata_read", "exception = " + e.getMessage());
        }

        return historyUsers;
    }


    /**
     * Returns null when settings.txt doesn't exist but an empty map for an existing empty file, so
     * callers must check for null. Each line is key=value, and a later line with the same key
     * overwrites the earlier one.
     */
    public HashMap<String, Boolean> getSettings() {
        HashMap<String, Boolean> settings = new HashMap<>();

        try {

            // initialize file
            File file = new File(context.getFilesDir(), "settings.txt");

            // if file is already created
            if (file.exists()) {
                FileInputStream fIn = new FileInputStream(file);

                // read file
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader buffReader = new BufferedReader(isr);

                String key;
                boolean val;

                while ((line = buffReader.readLine()) != null) {
                    List<String> strings = Arrays.asList(line.split("="));

                    key = strings.get(0);
                    // parseBoolean is true only for "true" in any letter case, so "sound=yes"
                    // stores false. A line with no '=' throws on get(1), and the catch returns the
                    // entries read before it.
                    val = Boolean.parseBoolean(strings.get(1));
                    settings.put(key, val);
                }
                buffReader.close();

            } else {
                return null;
            }

            return settings;

        } catch (Exception e) {
            DebugLog.d("hata_read", "exception = " + e.getMessage());
        }

        return settings;
    }
}
