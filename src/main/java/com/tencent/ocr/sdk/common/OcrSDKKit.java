package com.tencent.ocr.sdk.common;

/**
 * The kit's version and the caller's callback type that also receives events such as a cancel.
 */
public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    /**
     * Fixed in the code and returned unchanged by getVersion.
     */
    private static final String VERSION = "1.0.0";

    /**
     * Callers pass this subtype to also receive onEvent calls, such as a cancel.
     */
    public interface SdkCallback extends OcrCallback {
        void onEvent(String code, String message);
    }

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }
}
