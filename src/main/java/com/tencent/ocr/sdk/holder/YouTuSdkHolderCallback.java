package com.tencent.ocr.sdk.holder;

/**
 * Where the detection holder writes its log.
 */
public interface YouTuSdkHolderCallback {
    /**
     * The holder always passes "YouTuSdkHolder" as the tag.
     */
    void logMessage(String tag, String message);
}
