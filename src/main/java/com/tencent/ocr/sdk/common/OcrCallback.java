package com.tencent.ocr.sdk.common;

/**
 * The caller's answer for one capture.
 */
public interface OcrCallback {
    /**
     * Called with the code and text of a failed capture.
     */
    void onProcessFailed(String errorCode, String message);

    void onBestImage(String base64Image);
}
