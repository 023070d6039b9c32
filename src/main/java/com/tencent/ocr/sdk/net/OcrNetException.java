package com.tencent.ocr.sdk.net;

/**
 * A request could not be built or signed.
 */
public class OcrNetException extends Exception {
    /**
     * This is a checked exception, so callers that build a request must catch or declare it.
     */
    public OcrNetException(String message) {
        super(message);
    }
}
