/*
 * Static utilities for the host environment. One checks whether a Windows process with a given
 * image name is running by parsing tasklist output. The other appends a directory to
 * java.library.path at runtime and makes the class loader reread it. Errors carry localized
 * messages from ReaderMessages.
 */
package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.implement.ReaderMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * Static Helper functions
 */
public class Helper {
    /**
     * Throws so the class cannot be instantiated, even by a subclass calling this constructor.
     */
    protected Helper() {
        throw new UnsupportedOperationException();
    }

    public static boolean isRunning(String exe) throws IOException {
        String os = System.getProperty("os.name").toLowerCase();
        // Only Windows is supported, because the check relies on tasklist.exe.
        if (!os.contains("windows")) {
            throw new UnsupportedOperationException(ReaderMessages.getString("R11"));
        }
        // Locate the Windows directory
        String root = System.getenv("SystemRoot");
        if (root == null) {
            throw new FileNotFoundException(String.format(ReaderMessages.getString("R02"), "SystemRoot"));
        }
        if (!new File(root).exists()) {
            throw new FileNotFoundException(String.format(ReaderMessages.getString("R13"), root));
        }
        // Locate the TASKLIST executable
        File tl = new File(root, "\\System32\\tasklist.exe");
        if (!tl.exists()) {
            tl = new File(root, "\\System32\\tasklist.exe");
        }
        if (!tl.exists()) {
            throw new FileNotFoundException(tl.toString());
        }
        // Run the command "tasklist /fo csv /nh" and check the begin of each line
        Process p = Runtime.getRuntime().exec("\"" + tl.getCanonicalPath() + "\" /fo csv /nh");
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.forName("UTF-8")));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().equals("")) {
                // Drops the opening quote, then takes the text up to the next quote: the line
                // "notepad.exe","1234",... yields notepad.exe.
                line = line.substring(1);
                String exeName = line.substring(0, line.indexOf("\""));
                // Case is ignored, so NOTEPAD.EXE matches notepad.exe.
                if (exeName.compareToIgnoreCase(exe) == 0) {
                    in.close();
                    return true;
                }
            }
        }
        in.close();
        return false;
    }

    public static void addToJavaLibraryPath(String s) throws IOException {
        synchronized (Runtime.getRuntime()) {
            try {
                File x = new File(s);
                if (!x.exists()) {
                    throw new FileNotFoundException(s);
                }
                // Add to java.library.path
                String olslpt = System.getProperty("java.library.path");
                // Appends only when the path text is not already present, so repeated calls leave
                // the property unchanged.
                if (!olslpt.contains(s)) {
                    System.setProperty("java.library.path", olslpt + File.pathSeparatorChar + s);
                    // Redo init
                    Field usr_paths = ClassLoader.class.getDeclaredField("usr_paths");
                    usr_paths.setAccessible(true);
                    usr_paths.set(null, null);
                    Field sys_paths = ClassLoader.class.getDeclaredField("sys_paths");
                    sys_paths.setAccessible(true);
                    sys_paths.set(null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(String.format(ReaderMessages.getString("R12"), e.getMessage()));
            }
        }
    }
}
