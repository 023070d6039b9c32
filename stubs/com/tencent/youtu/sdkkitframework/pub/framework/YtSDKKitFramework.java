// Small working stand-in of the outside card detector, written from the project's callers:
// no model and no licence check, frames are judged by plain pixel statistics (see FrameJudge).
package com.tencent.youtu.sdkkitframework.pub.framework;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.could.component.common.ai.utils.ImageCompressUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Judges NV21 preview frames and reports tips, the best image or a timeout to one listener.
 * Frames arrive and the timeout fires on the main thread; events are sent on the calling thread.
 */
public final class YtSDKKitFramework {

    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_TIP = "tip";
    public static final String TIP = "tip_code";
    public static final String EVENT_BEST_IMAGE = "best_image";
    public static final String IMAGE_BASE64 = "image_base64";
    public static final String EVENT_TIMEOUT = "timeout";

    /** Receives every event as a map keyed by EVENT_TYPE and the type's own keys. */
    public interface IYtSDKKitFrameworkEventListener {
        void onFrameworkEvent(HashMap<String, Object> event);
    }

    private static final YtSDKKitFramework INSTANCE = new YtSDKKitFramework();

    private final Object lock = new Object();
    private final Runnable timeoutTask = this::onTimeout;
    private Handler handler;

    private IYtSDKKitFrameworkEventListener listener;
    private double blurThreshold;
    private int validCountThreshold;
    private double lowerRatio;
    private double upperRatio;
    private int padding;
    private long timeoutMs;
    private int modeType;
    private double minContrast;

    private boolean detecting;
    private boolean bestSent;
    private int goodRun;
    private String lastTip;
    private int lastWidth;
    private int lastHeight;

    private YtSDKKitFramework() {
    }

    public static YtSDKKitFramework getInstance() {
        return INSTANCE;
    }

    public int init(Context context, JSONObject config, IYtSDKKitFrameworkEventListener listener) {
        if (config == null || listener == null) {
            return -1;
        }
        synchronized (lock) {
            this.listener = listener;
            blurThreshold = config.optDouble("blur_threshold", 0.3);
            validCountThreshold = Math.max(1, config.optInt("valid_count_threshold", 1));
            lowerRatio = config.optDouble("target_area_lower_ratio", 0.35);
            upperRatio = config.optDouble("target_area_upper_ratio", 1.2);
            padding = config.optInt("edge_detect_inner_padding", 10);
            timeoutMs = config.optLong("auto_timeout_ms", 0);
            modeType = config.optInt("mode_type", 0);
            minContrast = config.optDouble("min_contrast", 0.2);
            startDetecting();
        }
        return 0;
    }

    public void updateFrame(byte[] nv21, int width, int height, int frameType) {
        if (frameType != 1 || nv21 == null || width <= 0 || height <= 0
                || nv21.length < width * height) {
            return;
        }
        IYtSDKKitFrameworkEventListener target;
        HashMap<String, Object> tipEvent = null;
        boolean best = false;
        synchronized (lock) {
            lastWidth = width;
            lastHeight = height;
            if (!detecting || bestSent || listener == null) {
                return;
            }
            target = listener;
            String tip = FrameJudge.judge(nv21, width, height, minContrast, lowerRatio, upperRatio,
                    padding, blurThreshold);
            if (!tip.equals(lastTip)) {
                tipEvent = event(EVENT_TIP);
                tipEvent.put(TIP, tip);
            }
            lastTip = tip;
            goodRun = FrameJudge.CARD.equals(tip) ? goodRun + 1 : 0;
            if (goodRun >= validCountThreshold) {
                best = true;
                bestSent = true;
                detecting = false;
                cancelTimeout();
            }
        }
        if (tipEvent != null) {
            target.onFrameworkEvent(tipEvent);
        }
        if (best) {
            byte[] jpeg = ImageCompressUtils.doCompressYuvImage(
                    new YuvImage(nv21, ImageFormat.NV21, width, height, null), 1);
            HashMap<String, Object> bestEvent = event(EVENT_BEST_IMAGE);
            bestEvent.put(IMAGE_BASE64, jpeg == null ? null : Base64.encodeToString(jpeg, Base64.NO_WRAP));
            target.onFrameworkEvent(bestEvent);
        }
    }

    public void pause() {
        synchronized (lock) {
            detecting = false;
            cancelTimeout();
        }
    }

    public void reset() {
        synchronized (lock) {
            startDetecting();
        }
    }

    public void deInit() {
        synchronized (lock) {
            detecting = false;
            cancelTimeout();
            listener = null;
            blurThreshold = 0;
            validCountThreshold = 0;
            lowerRatio = 0;
            upperRatio = 0;
            padding = 0;
            timeoutMs = 0;
            modeType = 0;
            minContrast = 0;
            goodRun = 0;
            lastTip = null;
            bestSent = false;
            lastWidth = 0;
            lastHeight = 0;
        }
    }

    /** Size {width, height} of the last NV21 frame received, {0, 0} when none. */
    int[] lastFrameSize() {
        synchronized (lock) {
            return new int[] {lastWidth, lastHeight};
        }
    }

    private void startDetecting() {
        goodRun = 0;
        lastTip = null;
        bestSent = false;
        detecting = true;
        cancelTimeout();
        if ((modeType == 1 || modeType == 2) && timeoutMs > 0) {
            mainHandler().postDelayed(timeoutTask, timeoutMs);
        }
    }

    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    private Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void onTimeout() {
        IYtSDKKitFrameworkEventListener target;
        synchronized (lock) {
            if (!detecting || bestSent || listener == null) {
                return;
            }
            detecting = false;
            target = listener;
        }
        target.onFrameworkEvent(event(EVENT_TIMEOUT));
    }

    private static HashMap<String, Object> event(String type) {
        HashMap<String, Object> event = new HashMap<>();
        event.put(EVENT_TYPE, type);
        return event;
    }
}
