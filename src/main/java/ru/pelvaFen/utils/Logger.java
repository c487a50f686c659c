/*
 * Logs a debug line to logcat, then appends the same message to a file in the app's files
 * directory with a local timestamp in front. The method is synchronized on the class, so lines
 * from concurrent callers never interleave in the file.
 */
package ru.pelvaFen.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelvaFen.FonApplication;

/**
 * Writes a message to logcat and appends it to log.txt in the app's files directory.
 */
public class Logger {

    private static final String FILE_NAME = "log.txt";

    public static synchronized void write(String tag, String msg) {
        Log.d(tag, msg);
        // Locale.US keeps the digits ASCII on every device. A file line reads "yyyy.MM.dd HH:mm:ss
        // tag: msg".
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // The true flag opens the file in append mode, so it grows across calls and across
            // runs.
            FileWriter writer = new FileWriter(new File(FonApplication.getInstance().getFilesDir(), FILE_NAME), true);
            writer.write(time + " " + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            // A failed file write is only logged; the message has already reached logcat.
            Log.e(tag, "log write failed: " + e.getMessage());
        }
    }
}
