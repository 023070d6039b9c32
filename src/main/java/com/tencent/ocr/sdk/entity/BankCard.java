package com.tencent.ocr.sdk.entity;

/**
 * Options of a bank card request.
 */
public class BankCard {
    private boolean retBorderCutImage;
    private boolean retCardNoImage;
    private boolean enableQualityValue;

    public boolean isRetBorderCutImage() { return retBorderCutImage; }
    public void setRetBorderCutImage(boolean retBorderCutImage) { this.retBorderCutImage = retBorderCutImage; }

    public boolean isRetCardNoImage() { return retCardNoImage; }
    public void setRetCardNoImage(boolean retCardNoImage) { this.retCardNoImage = retCardNoImage; }

    public boolean isEnableQualityValue() { return enableQualityValue; }
    public void setEnableQualityValue(boolean enableQualityValue) { this.enableQualityValue = enableQualityValue; }
}
