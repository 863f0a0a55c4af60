// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): the return codes FFmpeg reports.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
}
