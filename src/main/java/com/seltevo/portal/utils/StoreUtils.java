/*
 * Saves and loads small text files in a BHRP folder under the app's internal files directory.
 * Reading expects a file written earlier under the same name.
 */
package com.seltevo.portal.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StoreUtils {

    private static final String ROOT_APP = "BHRP";

    public static final String USER_CONTENT_FILE = "user_content.txt";

    /**
     * Kept in the app's private files, where other apps can neither read nor change it.
     */
    public static void writeContentTextFile(Context context, String fileName, String info) {
        try {
            File appDirectory = new File(context.getFilesDir(), ROOT_APP);
            if (appDirectory.exists()) {
                appDirectory.delete();
            }
            // mkdirs makes sure the folder exists before the writer opens the file inside it.
            appDirectory.mkdirs();
            File accountFile = new File(appDirectory, fileName);
            // FileWriter without append mode truncates the file, so each call replaces the earlier
            // content rather than adding to it. Failures are logged, not thrown.
            try (FileWriter writer = new FileWriter(accountFile)) {
                writer.append(info);
                writer.flush();
            }
        } catch (IOException e) {
            Logger.e("Storing error: " + e.getMessage());
        }
    }

    public static String readContentTextFile(Context context, String fileName) {
        File appDirectory = new File(context.getFilesDir(), ROOT_APP);
        File accountFile = new File(appDirectory, fileName);
        String line;
        StringBuilder info = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(accountFile))) {
            // readLine strips line breaks and they are not added back, so a stored "a\nb" reads as
            // "ab". A missing or unreadable file is logged and gives an empty string, or whatever
            // was read up to that point.
            while ((line = br.readLine()) != null) {
                info.append(line);
            }
        } catch (IOException e) {
            Logger.e("Reading error: " + e.getMessage());
        }
        return info.toString();
    }
}
