package com.tencent.ocr.sdk.holder;

import com.tencent.youtu.sdkkitframework.pub.framework.YtStateMachine;

/**
 * Answer of the detector to a manual shot: auto detection has ended; the holder logs the shot.
 */
public class FrameCallback implements YtStateMachine.PhotoCallback {
    private final YouTuSdkHolder youTuSdkHolder;

    public FrameCallback(YouTuSdkHolder youTuSdkHolder) {
        this.youTuSdkHolder = youTuSdkHolder;
    }

    /**
     * Only logs the size. Nothing is written when the holder has no callback.
     */
    @Override
    public void onPhotoTaken(int width, int height) {
        youTuSdkHolder.log("photo taken: " + width + "x" + height);
    }
}
