// Replacement for PRDownloader (com.downloader): completion / failure callback of a download.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
