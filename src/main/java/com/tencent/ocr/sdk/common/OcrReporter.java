package com.tencent.ocr.sdk.common;

import android.util.Log;

/**
 * Reports the page's errors and cancels to the log.
 */
public class OcrReporter {
    private static final OcrReporter INSTANCE = new OcrReporter();

    public static OcrReporter getInstance() {
        return INSTANCE;
    }

    public void report(String code, String message) {
        // Writes a warning tagged OcrReporter to the log and nowhere else.
        Log.w("OcrReporter", code + ": " + message);
    }
}
