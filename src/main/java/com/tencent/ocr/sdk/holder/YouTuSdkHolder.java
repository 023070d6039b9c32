/*
 * Wraps the calls to the detection framework's shared instance through one page's life: init with
 * a config and an event listener, pause, reset and deInit. Each call is logged through the
 * optional callback. The instance is global, so these calls act on whatever detection it is
 * running.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.youtu.sdkkitframework.pub.framework.YtSDKKitFramework;

import org.json.JSONObject;

/**
 * Starts, pauses, restarts and ends the card detector for one page.
 */
public class YouTuSdkHolder {
    public YouTuSdkHolderCallback callback;

    public void initYouTuSdk(Context context, CameraHolder cameraHolder, JSONObject config,
                             YtSDKKitFramework.IYtSDKKitFrameworkEventListener listener, boolean isDebug) {
        int result = YtSDKKitFramework.getInstance().init(context, config, listener);
        // The full config goes into the log only in debug mode.
        log("initYouTuSdk result: " + result + (isDebug ? " config: " + config : ""));
    }

    public void doPauseYouTuSDK() {
        YtSDKKitFramework.getInstance().pause();
        log("pause");
    }

    /**
     * Drops the frames collected so far and starts detecting again.
     */
    public void stopGetFrame() {
        YtSDKKitFramework.getInstance().reset();
        log("restart detection");
    }

    public void deInit() {
        YtSDKKitFramework.getInstance().deInit();
        log("deInit");
    }

    /**
     * With no callback set, nothing is logged. The method is package-private so FrameCallback can
     * log through it.
     */
    void log(String message) {
        if (callback != null) {
            callback.logMessage("YouTuSdkHolder", message);
        }
    }
}
