// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): runs the system ffmpeg (Debian's
// /usr/bin/ffmpeg) through ProcessBuilder with the same argument string (split on spaces, double
// quotes group and are removed) and returns its real exit code. -nostdin is put first so an
// existing output file makes ffmpeg fail instead of waiting for an overwrite answer.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);

    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("/usr/bin/ffmpeg");
        args.add("-nostdin");
        args.addAll(splitArguments(command));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) output.write(buffer, 0, n);
            }
            int returnCode = process.waitFor();
            if (returnCode != Config.RETURN_CODE_SUCCESS) {
                String text = output.toString();
                Log.e(TAG, "ffmpeg " + command + " -> " + returnCode + "\n"
                        + text.substring(Math.max(0, text.length() - 2000)));
            }
            return returnCode;
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg " + command + " failed: " + e);
            return 1;
        }
    }

    public static long executeAsync(String command, ExecuteCallback executeCallback) {
        long executionId = NEXT_ID.getAndIncrement();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode = execute(command);
            mainHandler.post(() -> executeCallback.apply(executionId, returnCode));
        }).start();
        return executionId;
    }

    /**
     * Only double quotes group words here, and an empty quoted pair gives an empty argument. The
     * library's parser also groups single quotes, keeps backslash-escaped quotes as text and drops
     * empty arguments.
     */
    static List<String> splitArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
            } else if (c == ' ' && !inQuotes) {
                if (hasToken) args.add(current.toString());
                current.setLength(0);
                hasToken = false;
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) args.add(current.toString());
        return args;
    }
}
