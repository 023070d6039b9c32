/*
 * Holds the caller's capture settings as plain fields with defaults, and checks nothing. Mode 2 is
 * the default mode. Compression starts at NORMAL with an upper limit of 200 KB. Auto detection
 * times out after 20000 ms, which is 20 seconds. Every other flag starts false, and
 * minCompressSize and licenseFile start null. The setters store any value they are given.
 */
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * The caller's settings of the capture.
 */
public class OcrSDKConfig {
    /**
     * The compression choice, with NORMAL as the default.
     */
    public enum CompressLevel {
        NORMAL,
        HIGH
    }

    /**
     * The default, 2, selects the third mode described on getModeType.
     */
    private int modeType = 2;
    private boolean canCancelWaiting;
    private CompressLevel compressLevel = CompressLevel.NORMAL;
    /**
     * Starts null; no default size is set here.
     */
    private Point minCompressSize;
    private boolean openClipImage;
    private boolean useSystemClip;
    /**
     * The default limit is 200, measured in kilobytes.
     */
    private int minCompressUpperLimitKb = 200;
    private boolean showPrivacyPolicyDialog;
    private boolean supportOnlyAlbumMode;
    private String licenseFile;
    /**
     * 20000 ms is 20 seconds; it is a long, so very large values fit.
     */
    private long autoTimeout = 20000;
    private boolean openDebugLog;
    private boolean openGzip;

    /** 0 manual, 1 auto, 2 auto then offer manual. */
    public int getModeType() { return modeType; }
    /**
     * The value is not checked against the modes 0, 1 and 2.
     */
    public void setModeType(int modeType) { this.modeType = modeType; }

    public boolean isCanCancelWaiting() { return canCancelWaiting; }
    public void setCanCancelWaiting(boolean canCancelWaiting) { this.canCancelWaiting = canCancelWaiting; }

    public CompressLevel getCompressLevel() { return compressLevel; }
    /**
     * Null is accepted and replaces the NORMAL default.
     */
    public void setCompressLevel(CompressLevel compressLevel) { this.compressLevel = compressLevel; }

    public Point getMinCompressSize() { return minCompressSize; }
    public void setMinCompressSize(Point minCompressSize) { this.minCompressSize = minCompressSize; }

    public boolean isOpenClipImage() { return openClipImage; }
    public void setOpenClipImage(boolean openClipImage) { this.openClipImage = openClipImage; }

    public boolean isUseSystemClip() { return useSystemClip; }
    public void setUseSystemClip(boolean useSystemClip) { this.useSystemClip = useSystemClip; }

    public int getMinCompressUpperLimitKb() { return minCompressUpperLimitKb; }
    /**
     * The value is not checked, so zero or a negative limit is stored as given.
     */
    public void setMinCompressUpperLimitKb(int kb) { this.minCompressUpperLimitKb = kb; }

    public boolean isShowPrivacyPolicyDialog() { return showPrivacyPolicyDialog; }
    public void setShowPrivacyPolicyDialog(boolean show) { this.showPrivacyPolicyDialog = show; }

    public boolean isSupportOnlyAlbumMode() { return supportOnlyAlbumMode; }
    public void setSupportOnlyAlbumMode(boolean supportOnlyAlbumMode) { this.supportOnlyAlbumMode = supportOnlyAlbumMode; }

    public String getLicenseFile() { return licenseFile; }
    /**
     * Stored as given; this class never opens or reads the file.
     */
    public void setLicenseFile(String licenseFile) { this.licenseFile = licenseFile; }

    /** Milliseconds of auto detection before the timeout. */
    public long getAutoTimeout() { return autoTimeout; }
    /**
     * Zero and negative values are stored without checking.
     */
    public void setAutoTimeout(long autoTimeout) { this.autoTimeout = autoTimeout; }

    public boolean isOpenDebugLog() { return openDebugLog; }
    public void setOpenDebugLog(boolean openDebugLog) { this.openDebugLog = openDebugLog; }

    public boolean isOpenGzip() { return openGzip; }
    /**
     * Defaults to false; only the flag is stored here.
     */
    public void setOpenGzip(boolean openGzip) { this.openGzip = openGzip; }
}
