package com.tencent.ocr.sdk.entity;

/**
 * Options of a business card request.
 */
public class BusinessCard {
    private String retImageType = "PROPROCESS";

    public String getRetImageType() { return retImageType; }
    public void setRetImageType(String retImageType) { this.retImageType = retImageType; }
}
