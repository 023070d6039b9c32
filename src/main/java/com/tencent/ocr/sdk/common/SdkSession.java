package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.OcrParams;

import java.util.HashSet;

/**
 * The request side of a session: credentials and card options, and the hosts found reachable.
 */
public class SdkSession {
    public OcrParams ocrParams = new OcrParams();
    public HashSet<String> hostCache;

    public static class Holder {
        public static final SdkSession INSTANCE = new SdkSession();
    }
}
