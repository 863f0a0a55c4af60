// Replacement for PRDownloader (com.downloader): why a download failed (HTTP status or I/O error);
// callers only log it.
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
