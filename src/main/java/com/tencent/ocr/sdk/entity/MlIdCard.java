package com.tencent.ocr.sdk.entity;

/**
 * Options of a Malaysian id card request.
 */
public class MlIdCard {
    /**
     * Defaults to false until the setter is called.
     */
    private boolean mlRetImage;

    public boolean isMlRetImage() { return mlRetImage; }
    public void setMlRetImage(boolean mlRetImage) { this.mlRetImage = mlRetImage; }
}
