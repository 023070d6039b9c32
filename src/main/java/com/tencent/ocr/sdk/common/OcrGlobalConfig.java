package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.YouTuConnector;
import com.tencent.ocr.sdk.utils.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

/**
 * The process-wide configuration of the camera page, set by the caller before the page starts.
 */
public class OcrGlobalConfig {
    /** The detection config file in assets: a JSON array of one entry per DetectMode. */
    public static final String YOU_TU_CONFIG_FILE = "youtu_ocr_config.json";

    /**
     * Public, mutable and shared by every page in the process. Set these before the page starts,
     * since it reads them in onCreate.
     */
    public CustomConfigUi customUi;
    public OcrSDKConfig sdkConfig;
    public OcrStartupConfig startupConfig;
    public OcrType ocrType;
    public OcrCallback ocrCallback;
    public OcrEventListener eventListener;
    public DouSideStateEntity doubleSideState;
    public ISDKDoubleSideListener doubleSideListener;
    public DetectMode detectMode = DetectMode.NORMAL;
    public boolean closeOnError;
    public boolean edgeDetectMode;
    public boolean useProgressDialog;
    /** Style of the progress bar in the progress dialog; 0 uses the horizontal default. */
    public int progressValue;
    public String youTuConfigJson;
    public YouTuConnector youTuConnector = new YouTuConnector();
    /**
     * Weak, so the process-wide holder does not keep a finished fragment alive.
     */
    public WeakReference<BaseFragment> baseFragmentRef;
    private Context context;

    public static class GlobalConfigHolder {
        public static final OcrGlobalConfig instance = new OcrGlobalConfig();
    }

    public OcrType getCurrentOcrType() {
        return ocrType;
    }

    /**
     * Both getters return the same context, which is null before initContext.
     */
    public Context getSdkContext() {
        return context;
    }

    public Context getCachedContext() {
        return context;
    }

    /**
     * Keeps the application context and reads the detection config from assets.
     */
    public void initContext(Context context) {
        // The application context is kept so that this singleton does not hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try (InputStream in = this.context.getAssets().open(YOU_TU_CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The buffer is never empty, so read returns -1 at the end and never 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            youTuConfigJson = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On failure youTuConfigJson keeps its old value, null the first time, and the error
            // is only logged.
            DebugConfig.DebugConfigHolder.instance.logError("read " + YOU_TU_CONFIG_FILE + " fail: " + e.getLocalizedMessage());
        }
    }

    /**
     * Ends one capture: the session's callbacks and double side state go, the configuration stays.
     */
    public void clearSession() {
        // The type, UI, SDK and startup settings stay for the next capture.
        ocrCallback = null;
        doubleSideState = null;
        doubleSideListener = null;
    }
}
