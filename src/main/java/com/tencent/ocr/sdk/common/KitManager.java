package com.tencent.ocr.sdk.common;

/**
 * Takes the errors that end a capture and hands them to the reporter.
 */
public class KitManager {
    private static final KitManager INSTANCE = new KitManager();

    public static KitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only reports. It neither closes the page nor calls the caller's callback.
     */
    public void onError(String errorCode, String errorMsg) {
        OcrReporter.getInstance().report(errorCode, errorMsg);
    }
}
