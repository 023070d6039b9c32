package com.tencent.ocr.sdk.common;

/**
 * A double side capture: the type that the second side is read as.
 */
public class DoubleSideConfig {
    private final OcrType secondType;

    /**
     * Stored as given, and nothing here checks it for null.
     */
    public DoubleSideConfig(OcrType secondType) {
        this.secondType = secondType;
    }

    public OcrType getSecondType() {
        return secondType;
    }
}
