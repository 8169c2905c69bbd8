/*
 * Keeps two plain-text files in the app's internal files directory: a three-line settings file of
 * name=true/false pairs and a history file with one comma-separated entry per line, newest first.
 * History edits copy the file into a sibling ".tmp" file, delete the original and rename the copy
 * into its place. The static mDelegate is told about each added or removed history line by its
 * zero-based index so a displayed list can mirror the file; writeToHistory expects it to be set,
 * while clearHistory accepts null.
 */
package com.bratenix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public abstract class WriteInternal {
    static String fileNameHistory ="history.txt";
    /**
     * Static, so every caller shares one delegate and setmDelegate replaces it for all of them.
     */
    static Delegate mDelegate;


    /**
     * Rewrites the true/false values in settings.txt. A null argument leaves that setting's line
     * unchanged, except on first creation, where it writes false, as the file is read back. Any
     * exception is logged and swallowed.
     */
    static void writeToSettings(Boolean getOnlyProfileImages, Boolean maximizeBubblesWhenOpened, Boolean backgroundServiceState, Context context) {
        File settingsDir = new File(context.getFilesDir(), "settings.txt");
        try {
            boolean isNewFile = false;
            if (!settingsDir.exists()) {
                settingsDir.createNewFile();
                isNewFile = true;
            }
            // Opened in append mode before the old contents are read; after the file is truncated
            // below, appending starts at offset zero, so the rebuilt text replaces the old text.
            FileOutputStream fos = new FileOutputStream(settingsDir, true);

            OutputStreamWriter osw = new OutputStreamWriter(fos);
            if (!isNewFile) {
                String data = "";
                FileInputStream fins = new FileInputStream(settingsDir);
                InputStreamReader inputStreamReader = new InputStreamReader(fins);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String lineRead;
                while ((lineRead = reader.readLine()) != null) {
                    // Each index below is the length of the setting's name plus the equals sign,
                    // so it points at the first letter of the value, e.g. "getOnlyProfileImages="
                    // has 21 characters and chars[21] is 't' for "getOnlyProfileImages=true".
                    char[] chars = lineRead.toCharArray();
                    if (lineRead.startsWith("g")) {
                        if (getOnlyProfileImages != null) {
                            final String valueToWrite = getOnlyProfileImages ? "true" : "false";
                            if (chars[21] == 't') {
                                // replace swaps the current value word for the new one, so writing
                                // true over true leaves the line unchanged.
                                lineRead = lineRead.replace("true", valueToWrite);
                            } else {
                                lineRead = lineRead.replace("false", valueToWrite);
                            }
                        }
                        data = data + lineRead + "\n";
                    } else if (lineRead.startsWith("m")) {
                        if (maximizeBubblesWhenOpened != null) {
                            final String valueToWrite = maximizeBubblesWhenOpened ? "true" : "false";
                            if (chars[26] == 't') {
                                lineRead = lineRead.replace("true", valueToWrite);
                            } else {
                                lineRead = lineRead.replace("false", valueToWrite);
                            }
                        }
                        data = data + lineRead + "\n";
                    }else{
                        if(backgroundServiceState != null){
                            final String valueToWrite = backgroundServiceState ? "true" : "false";
                            if(chars[23] == 't'){
                                lineRead = lineRead.replace("true", valueToWrite);
                            }else{
                                lineRead = lineRead.replace("false", valueToWrite);
                            }
                        }
                        data = data + lineRead + "\n";
                    }
                }
                reader.close();
                // The reader is closed before this truncation; the collected lines are then
                // written back through the append-mode writer.
                PrintWriter pw = new PrintWriter(settingsDir);
                pw.close();
                osw.write(data);
            } else {
                osw.write("getOnlyProfileImages=" + Boolean.TRUE.equals(getOnlyProfileImages) + "\n");
                osw.write("maximizeBubblesWhenOpened=" + Boolean.TRUE.equals(maximizeBubblesWhenOpened) + "\n");
                osw.write("backgroundServiceState=" + Boolean.TRUE.equals(backgroundServiceState) + "\n");
            }
            osw.flush();
            osw.close();
        } catch (Exception e) {
            DebugLog.d("hata_write", e.getMessage());
        }
    }

    static void writeToHistory(String fileContents, boolean shouldRemove,Context context) {
        File file = new File(context.getFilesDir(), fileNameHistory);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Removing an existing identical line first moves a repeated entry to the top instead
            // of duplicating it; the delegate gets the old index before the new item is added.
            if(shouldRemove) {
                int removedItemIndex = removeLineFromFile(file.getAbsolutePath(), fileContents);
                if (removedItemIndex != -1) {
                    mDelegate.removeItem(removedItemIndex);
                }
            }

            File tempFile = new File(file.getAbsolutePath() + ".tmp");
            BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()));
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));

            // The new entry is written first and the old lines after it, which keeps the file
            // ordered newest first.
            pw.println(fileContents);
            String line = null;
            while ((line = br.readLine()) != null) {
                pw.println(line);
                pw.flush();
            }

            pw.close();
            br.close();

            boolean successful = true;
            //Delete the original file
            if (!file.delete()) {
                System.out.println("Could not delete file");
                successful = false;
            }

            //Rename the new file to the filename the original file had.
            if (!tempFile.renameTo(file)) {
                System.out.println("Could not rename file");
                successful = false;
            }

            // The delegate is told only when both the delete and rename succeeded, and only for
            // entries of 4 or 7 comma-separated fields; for 7, fields 5 and 6 are parsed as
            // integers, e.g. "a,b,c,d,e,1,2" gives HistoryUser(a, b, c, d, e, 1, 2) at position 0.
            if (successful) {
                String[] arr = fileContents.split(",");
                if (arr.length == 4) {
                    mDelegate.addItem(0, new HistoryUser(arr[0], arr[1], arr[2], arr[3]));
                } else if (arr.length == 7) {
                    mDelegate.addItem(0, new HistoryUser(arr[0], arr[1], arr[2], arr[3], arr[4], Integer.parseInt(arr[5]), Integer.parseInt(arr[6])));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rewrites the file without the line at zero-based index lineToRemove and returns that index,
     * or -1 when the path is not a file, the index is past the end, the delete fails or reading
     * fails; e.g. removing 1 from lines x,y,z leaves x,z and returns 1.
     */
    public static int removeLineFromFile(String file, int lineToRemove) {

        try {

            File inFile = new File(file);

            if (!inFile.isFile()) {
                System.out.println("Parameter is not an existing file");
                return -1;
            }

            //Construct the new file that will later be renamed to the original filename.
            File tempFile = new File(inFile.getAbsolutePath() + ".tmp");

            BufferedReader br = new BufferedReader(new FileReader(file));
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));

            String line = null;

            //Read from the original file and write to the new
            //unless it is the line to be removed.
            int item = 0;
            int deletedItem = -1;
            while ((line = br.readLine()) != null) {

                if (item != lineToRemove) {
                    pw.println(line);
                    pw.flush();
                } else {
                    deletedItem = item;
                }
                item++;
            }

            pw.close();
            br.close();

            //Delete the original file
            if (!inFile.delete()) {
                System.out.println("Could not delete file");
                return -1;
            }

            //Rename the new file to the filename the original file had.
            if (!tempFile.renameTo(inFile))
                System.out.println("Could not rename file");

            // A failed rename is only logged, so the index is still returned.
            return deletedItem;

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Removes every line equal to username after trimming both sides and returns the zero-based
     * index of the last match, or -1 when nothing matched or the file cannot be processed; e.g.
     * lines x,y,x with username x leave y and return 2.
     */
    static int removeLineFromFile(String file, String username) {

        try {

            File inFile = new File(file);

            if (!inFile.isFile()) {
                System.out.println("Parameter is not an existing file");
                return -1;
            }

            //Construct the new file that will later be renamed to the original filename.
            File tempFile = new File(inFile.getAbsolutePath() + ".tmp");

            BufferedReader br = new BufferedReader(new FileReader(file));
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));

            String line = null;

            //Read from the original file and write to the new
            //unless content matches data to be removed.
            int item = 0;
            int deletedItem = -1;
            while ((line = br.readLine()) != null) {
                if (!line.trim().equals(username.trim())) {
                    pw.println(line);
                    pw.flush();
                } else {
                    deletedItem = item;
                }
                item++;
            }

            pw.close();
            br.close();

            //Delete the original file
            if (!inFile.delete()) {
                System.out.println("Could not delete file");
                return -1;
            }

            //Rename the new file to the filename the original file had.
            if (!tempFile.renameTo(inFile))
                System.out.println("Could not rename file");

            return deletedItem;

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the number of lines, which is the number of history entries, or -1 when the file is
     * missing or cannot be read.
     */
    static int historyCount(Context context) {
        try {
            File settingsDir = new File(context.getFilesDir(), fileNameHistory);
            BufferedReader reader = new BufferedReader(new FileReader(settingsDir));
            int itemCount = 0;

            while (reader.readLine() != null) {
                itemCount++;
            }
            reader.close();
            return itemCount;
        } catch (Exception e) {
            return -1;
        }
    }

    static void clearHistory(Context context) {
        try {
            // PrintWriter also creates the file when it is missing, so afterwards the history file
            // exists and is empty.
            File writeDir = new File(context.getFilesDir(), fileNameHistory);
            // Opening a PrintWriter truncates the file
            PrintWriter pw = new PrintWriter(writeDir);
            pw.close();
            // Unlike writeToHistory, a missing delegate is allowed here; the file is cleared
            // either way.
            if(mDelegate != null) {
                mDelegate.removeAll();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Delegate getmDelegate() {
        return mDelegate;
    }

    /**
     * Instance method that writes the static field, so the delegate applies to every static method
     * of this class.
     */
    public void setmDelegate(Delegate mDelegate) {
        WriteInternal.mDelegate = mDelegate;
    }

    /**
     * Receives history changes by zero-based position in the file, with position 0 being the
     * newest entry.
     */
    public interface Delegate {
        void addItem(int position,HistoryUser historyUser);
        void removeItem(int position);
        void removeAll();
    }

}
