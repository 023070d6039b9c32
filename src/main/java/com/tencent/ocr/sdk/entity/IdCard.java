package com.tencent.ocr.sdk.entity;

/**
 * Options of an id card request: the crops and the warnings asked for.
 */
public class IdCard {
    private boolean cropIdCard;
    private boolean cropPortrait;
    private boolean copyWarn;
    private boolean borderCheckWarn;
    private boolean reshootWarn;
    private boolean detectPsWarn;
    private boolean tempIdWarn;
    private boolean invalidDateWarn;
    private boolean quality;
    private boolean multiCardDetect;
    private boolean reflectWarn;

    public boolean isCropIdCard() { return cropIdCard; }
    public void setCropIdCard(boolean cropIdCard) { this.cropIdCard = cropIdCard; }

    public boolean isCropPortrait() { return cropPortrait; }
    public void setCropPortrait(boolean cropPortrait) { this.cropPortrait = cropPortrait; }

    public boolean isCopyWarn() { return copyWarn; }
    public void setCopyWarn(boolean copyWarn) { this.copyWarn = copyWarn; }

    public boolean isBorderCheckWarn() { return borderCheckWarn; }
    public void setBorderCheckWarn(boolean borderCheckWarn) { this.borderCheckWarn = borderCheckWarn; }

    public boolean isReshootWarn() { return reshootWarn; }
    public void setReshootWarn(boolean reshootWarn) { this.reshootWarn = reshootWarn; }

    public boolean isDetectPsWarn() { return detectPsWarn; }
    public void setDetectPsWarn(boolean detectPsWarn) { this.detectPsWarn = detectPsWarn; }

    public boolean isTempIdWarn() { return tempIdWarn; }
    public void setTempIdWarn(boolean tempIdWarn) { this.tempIdWarn = tempIdWarn; }

    public boolean isInvalidDateWarn() { return invalidDateWarn; }
    public void setInvalidDateWarn(boolean invalidDateWarn) { this.invalidDateWarn = invalidDateWarn; }

    public boolean isQuality() { return quality; }
    public void setQuality(boolean quality) { this.quality = quality; }

    public boolean isMultiCardDetect() { return multiCardDetect; }
    public void setMultiCardDetect(boolean multiCardDetect) { this.multiCardDetect = multiCardDetect; }

    public boolean isReflectWarn() { return reflectWarn; }
    public void setReflectWarn(boolean reflectWarn) { this.reflectWarn = reflectWarn; }
}
