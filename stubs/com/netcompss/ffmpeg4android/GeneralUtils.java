/*
 * Stand-in for ffmpeg4android's helpers: splitting a command line, reading the status line that
 * LoadJNI appends to vk.log, and copying files.
 */
package com.netcompss.ffmpeg4android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O failures never reach the caller: an unreadable log reads as empty, so getReturnCodeFromLog
 * gives the unknown status, and a failed copy or an absent asset is skipped, with only
 * copyFileToFolder printing the error.
 */
public class GeneralUtils {
    public static final String STATUS = "Transcoding Status: ";

    public static String[] utilConvertToComplex(String command) {
        return command.trim().split("\\s+");
    }

    /** The last status line of the log, or an unknown status while the run has not ended. */
    public static String getReturnCodeFromLog(String logPath) {
        String log = readLog(logPath);
        int start = log.lastIndexOf(STATUS);
        return start < 0 ? STATUS + "Unknown" : log.substring(start).trim();
    }

    public static void copyFileToFolder(String filePath, String folderPath) {
        File source = new File(filePath);
        try {
            copy(new FileInputStream(source), new File(folderPath, source.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
        copyAssetIfNeeded(context, "license.lic", workFolder);
    }

    public static void copyDemoVideoFromAssetsToSDIfNeeded(Context context, String folder) {
        copyAssetIfNeeded(context, "demo.mp4", folder);
    }

    private static void copyAssetIfNeeded(Context context, String name, String folder) {
        File target = new File(folder, name);
        if (target.exists()) {
            return;
        }
        try {
            copy(context.getAssets().open(name), target);
        } catch (IOException e) {
            // The app ships no such asset.
        }
    }

    static String readLog(String logPath) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(new FileInputStream(logPath), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        target.getParentFile().mkdirs();
        copy(in, new FileOutputStream(target));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
