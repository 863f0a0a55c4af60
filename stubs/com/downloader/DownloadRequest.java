// Replacement for PRDownloader (com.downloader): one HTTP download (HttpURLConnection) run on a
// background thread into dirPath/fileName (written to a .temp file, renamed when complete). Start,
// progress (at most every 100 ms) and completion/error callbacks are posted on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * The listener is dropped in this stub, so onPause is never called; PRDownloader keeps it and
     * calls it when a download is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * Dropped here too, so onCancel is never called, whereas PRDownloader calls it after a cancel.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener onDownloadListener) {
        int id = NEXT_ID.getAndIncrement();
        EXECUTOR.execute(() -> run(onDownloadListener));
        return id;
    }

    /**
     * Each run downloads from the first byte into a fresh temp file; PRDownloader can resume a
     * partial temp file with a range request.
     */
    private void run(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) mainHandler.post(onStartOrResumeListener::onStartOrResume);
        File file = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.readTimeout);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Error error = new Error("HTTP " + code + " for " + url);
                mainHandler.post(() -> listener.onError(error));
                return;
            }
            long total = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            long current = 0;
            long lastPost = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastPost >= 100) {
                        lastPost = now;
                        Progress progress = new Progress(current, total);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (onProgressListener != null) {
                Progress progress = new Progress(current, total < 0 ? current : total);
                mainHandler.post(() -> onProgressListener.onProgress(progress));
            }
            file.delete();
            if (!temp.renameTo(file)) throw new java.io.IOException("cannot rename " + temp + " to " + file);
            mainHandler.post(listener::onDownloadComplete);
        } catch (Exception e) {
            temp.delete();
            Error error = new Error(String.valueOf(e));
            mainHandler.post(() -> listener.onError(error));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
