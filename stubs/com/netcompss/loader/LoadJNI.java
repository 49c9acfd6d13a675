/*
 * Stand-in for ffmpeg4android's native loader: instead of the phone's ffmpeg library it hands
 * each command to this machine's ffmpeg program and waits for it. ffmpeg's output goes to vk.log
 * in the work folder, followed by a status line that GeneralUtils and ProgressCalculator read.
 * A path under /sdcard/ means the device's primary external storage, as on a phone.
 */
package com.netcompss.loader;

import android.content.Context;
import android.os.Environment;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class LoadJNI {
    private static final String SDCARD = "/sdcard/";
    private volatile Process process;

    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        if (command == null || command.length == 0 || !"ffmpeg".equals(command[0])) {
            throw new CommandValidationException("Not an ffmpeg command");
        }
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        List<String> args = new ArrayList<String>();
        args.add("ffmpeg");
        // Nobody answers ffmpeg's questions here, such as whether to overwrite a file.
        args.add("-nostdin");
        for (int i = 1; i < command.length; i++) {
            String arg = command[i];
            args.add(arg.startsWith(SDCARD) ? storage + arg.substring(SDCARD.length()) : arg);
        }
        File log = new File(workFolder, "vk.log");
        boolean ok = false;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(log).start();
            ok = process.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            process = null;
        }
        try (Writer out = new FileWriter(log, true)) {
            out.write("\n" + GeneralUtils.STATUS + (ok ? "Finished OK" : "Failed") + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stops the command that run is waiting for, if any. */
    public void fExit(Context context) {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
