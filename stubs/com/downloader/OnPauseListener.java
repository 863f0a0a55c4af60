// Replacement for PRDownloader (com.downloader): listener called when the download pauses (never, here: no pause is offered).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
