// Replacement for PRDownloader (com.downloader): listener progress of a running download.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
