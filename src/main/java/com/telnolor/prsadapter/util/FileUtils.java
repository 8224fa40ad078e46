package com.telnolor.prsadapter.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes every file and folder under path; the folder itself stays.
     */
    public static void deleteAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
