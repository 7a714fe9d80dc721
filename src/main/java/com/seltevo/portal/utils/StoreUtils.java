package com.seltevo.portal.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StoreUtils {

    private static final String ROOT_APP = "BHRP";

    public static final String USER_CONTENT_FILE = "user_content.txt";

    public static void writeContentTextFile(String fileName, String info) {
        try {
            File extStore = Environment.getExternalStorageDirectory();
            File appDirectory = new File(extStore, ROOT_APP);
            if (appDirectory.exists()) {
                appDirectory.delete();
            }
            appDirectory.mkdirs();
            File accountFile = new File(appDirectory, fileName);
            FileWriter writer = new FileWriter(accountFile);
            writer.append(info);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Logger.e("Storing error: " + e.getMessage());
        }
    }

    public static String readContentTextFile(String fileName) {
        File extStore = Environment.getExternalStorageDirectory();
        File appDirectory = new File(extStore, ROOT_APP);
        File accountFile = new File(appDirectory, fileName);
        String line;
        StringBuilder info = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(accountFile));
            while ((line = br.readLine()) != null) {
                info.append(line);
            }
            br.close();
        } catch (IOException e) {
            Logger.e("Reading error: " + e.getMessage());
        }
        return info.toString();
    }
}
