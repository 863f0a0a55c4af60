// Replacement for PRDownloader (com.downloader): entry point. initialize is optional (defaults apply
// without it); download(url, dirPath, fileName).build() gives a request to start.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    static PRDownloaderConfig config = new PRDownloaderConfig();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
