// Small working stand-in of the outside card detector's state machine, written from the
// project's callers: a manual shot ends auto detection and reports the last frame's size.
package com.tencent.youtu.sdkkitframework.pub.framework;

/** Switches the detector from auto detection to a manual photo. */
public final class YtStateMachine {

    /** Answers a manual shot with the size of the last frame the detector received. */
    public interface PhotoCallback {
        void onPhotoTaken(int width, int height);
    }

    private static final YtStateMachine INSTANCE = new YtStateMachine();

    private YtStateMachine() {
    }

    public static YtStateMachine getInstance() {
        return INSTANCE;
    }

    /** Pauses the framework, then calls back on the calling thread with {0, 0} when no frame came. */
    public void takePhoto(PhotoCallback callback) {
        YtSDKKitFramework framework = YtSDKKitFramework.getInstance();
        framework.pause();
        if (callback != null) {
            int[] size = framework.lastFrameSize();
            callback.onPhotoTaken(size[0], size[1]);
        }
    }
}
