package com.tencent.ocr.sdk.clip;

/**
 * Hands the image and the listener to ClipImageActivity: the image bytes when isUriSource is false, else the
 * activity's intent data.
 */
public class ClipToolHolder {
    public ClipListener clipListener;
    public boolean isUriSource;
    public byte[] imageData;

    public static class InstanceHolder {
        public static final ClipToolHolder instance = new ClipToolHolder();
    }

    /**
     * After release, a started ClipImageActivity has no image. It finishes at once and answers no
     * listener.
     */
    public void release() {
        clipListener = null;
        imageData = null;
        isUriSource = false;
    }
}
