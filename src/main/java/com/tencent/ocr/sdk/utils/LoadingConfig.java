package com.tencent.ocr.sdk.utils;

/**
 * What the loading dialog shows.
 */
public class LoadingConfig {
    public String loadingText;
}
