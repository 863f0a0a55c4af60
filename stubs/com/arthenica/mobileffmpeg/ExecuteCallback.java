// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): callback of FFmpeg.executeAsync.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
