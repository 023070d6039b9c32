package com.tencent.ocr.sdk.entity;

/**
 * Options of a bank card request.
 */
public class BankCard {
    private boolean retBorderCutImage;
    private boolean enableQualityValue;

    public boolean isRetBorderCutImage() { return retBorderCutImage; }
    public void setRetBorderCutImage(boolean retBorderCutImage) { this.retBorderCutImage = retBorderCutImage; }

    public boolean isEnableQualityValue() { return enableQualityValue; }
    public void setEnableQualityValue(boolean enableQualityValue) { this.enableQualityValue = enableQualityValue; }
}
