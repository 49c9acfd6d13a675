/*
 * Stand-in for ffmpeg4android's progress reader: the percentage of the input's duration that
 * ffmpeg reports done in vk.log, and 100 once LoadJNI has written the run's status line.
 */
package com.netcompss.ffmpeg4android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final String logPath;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    public int calcProgress() {
        String log = GeneralUtils.readLog(logPath);
        if (log.contains(GeneralUtils.STATUS)) {
            return 100;
        }
        Matcher duration = DURATION.matcher(log);
        if (!duration.find() || seconds(duration) == 0) {
            return 0;
        }
        double done = 0;
        Matcher time = TIME.matcher(log);
        while (time.find()) {
            done = seconds(time);
        }
        return (int) Math.min(99, done * 100 / seconds(duration));
    }

    /** Each calcProgress reads the whole log, so nothing is carried over to the next run. */
    public void initCalcParamsForNextInter() {
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
