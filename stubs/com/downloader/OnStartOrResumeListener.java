// Replacement for PRDownloader (com.downloader): listener called when the download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
