package com.tencent.ocr.sdk.common;

/**
 * Picks the entry of the detection config file: NORMAL the first, SENSITIVE the second.
 */
public enum DetectMode {
    /**
     * Keep this order in step with the entries of the detection config file.
     */
    NORMAL,
    SENSITIVE
}
