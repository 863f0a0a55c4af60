// Replacement for PRDownloader (com.downloader): listener called when the download is cancelled (never, here: no cancel is offered).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
