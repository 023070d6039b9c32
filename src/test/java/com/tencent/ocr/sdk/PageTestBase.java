package com.tencent.ocr.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.clip.ClipToolHolder;
import com.tencent.ocr.sdk.common.DetectMode;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkSession;
import com.tencent.ocr.sdk.fragment.CardOcrFragment;
import com.tencent.youtu.sdkkitframework.pub.framework.YtSDKKitFramework;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part around the camera page: the caller's configuration, the activity's start, the surface
 * (Robolectric never hands one over) and camera preview frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageTestBase.UserPermissionPackageManager.class)
public abstract class PageTestBase {
    /**
     * This singleton outlives each test, which is why setUpCaller resets every field it uses.
     */
    protected final OcrGlobalConfig config = OcrGlobalConfig.GlobalConfigHolder.instance;
    /** What the caller's SdkCallback got: "failed CODE MSG", "event CODE MSG" or "best". */
    protected final List<String> results = new ArrayList<>();
    /**
     * Holds one entry for each "best" in results, in the same order.
     */
    protected final List<String> bestImages = new ArrayList<>();
    protected OcrSDKConfig sdkConfig;
    protected ActivityController<OcrDetectActivity> controller;
    protected OcrDetectActivity activity;
    protected CardOcrFragment fragment;

    protected final OcrSDKKit.SdkCallback callback = new OcrSDKKit.SdkCallback() {
        @Override
        public void onProcessFailed(String errorCode, String message) {
            results.add("failed " + errorCode + " " + message);
        }

        @Override
        public void onBestImage(String base64Image) {
            results.add("best");
            bestImages.add(base64Image);
        }

        @Override
        public void onEvent(String code, String message) {
            results.add("event " + code + " " + message);
        }
    };

    /**
     * The global config, the session, the clip tool, the Youtu framework and the shadow camera
     * list all outlive a test. They are cleared here so no test sees what an earlier one left
     * behind.
     */
    @Before
    public void setUpCaller() {
        results.clear();
        bestImages.clear();
        config.customUi = null;
        config.startupConfig = null;
        config.eventListener = null;
        config.doubleSideState = null;
        config.doubleSideListener = null;
        config.closeOnError = false;
        config.edgeDetectMode = false;
        config.useProgressDialog = false;
        config.detectMode = DetectMode.NORMAL;
        config.youTuConfigJson = null;
        // Tests that do not set a type rely on IDCardOCR_FRONT, including the typeConfig and id
        // card model cases.
        config.ocrType = OcrType.IDCardOCR_FRONT;
        sdkConfig = new OcrSDKConfig();
        config.sdkConfig = sdkConfig;
        config.ocrCallback = callback;
        config.initContext(RuntimeEnvironment.getApplication());
        SdkSession.Holder.INSTANCE.ocrParams = new com.tencent.ocr.sdk.entity.OcrParams();
        ClipToolHolder.InstanceHolder.instance.release();
        YtSDKKitFramework.getInstance().deInit();
        ShadowCamera.clearCameraInfo();
    }

    /** Starts the activity and hands the page its surface; with the permission granted beforehand when asked. */
    protected void startPage(boolean granted) {
        setCameraPermission(granted);
        controller = Robolectric.buildActivity(OcrDetectActivity.class).setup();
        activity = controller.get();
        // The cast fails if the activity puts any other fragment in its container.
        fragment = (CardOcrFragment) activity.getFragmentManager().findFragmentById(OcrDetectActivity.CONTAINER_ID);
        // The 480x640 portrait size matches the upright image that cameraFrame builds. Idling 700
        // ms runs the main-looper work that is due by then.
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        idle(700);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected Camera camera() {
        return fragment.cameraHolder.getCurrentCamera();
    }

    /** Hands the camera's preview callback the same frame count times. */
    protected void feed(byte[] frame, int count) {
        for (int i = 0; i < count; i++) {
            // idle(1) runs the main-looper work a frame posts before the next frame arrives.
            shadowOf(camera()).invokePreviewCallback(frame);
            idle(1);
        }
    }

    /** Clicks the view that shows text, somewhere under root; fails when there is none. */
    protected void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle(10);
    }

    /**
     * This only exposes findText to subclasses.
     */
    protected static View findShown(View view, String text) {
        return findText(view, text);
    }

    private static View findText(View view, String text) {
        // isShown skips hidden views with the same text. The search is depth-first, so the first
        // match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What both the context and the package manager answer for the camera permission. */
    protected static void setCameraPermission(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // The permission is set on the application shadow. UserPermissionPackageManager makes
            // the package manager report the same answer.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    /**
     * Robolectric's package manager grants every permission of the app's own package; this one answers what the
     * user granted, as Android does.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class UserPermissionPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permName, String pkgName) {
            // pkgName is ignored. The answer is whatever was last granted or denied on the
            // application.
            return RuntimeEnvironment.getApplication().checkSelfPermission(permName);
        }
    }

    /** Answers the page's permission request with the user's choice. */
    protected void answerPermission(boolean grant, boolean canAskAgain) {
        // The rationale flag is set before the result is delivered, so the page sees canAskAgain
        // when it handles the result. 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, canAskAgain);
        setCameraPermission(grant);
        activity.onRequestPermissionsResult(PermissionsHandler.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{grant ? 0 : -1});
        idle(10);
    }

    /**
     * A 640x480 camera frame (NV21) that shows, once turned upright on the portrait page, a dark card with light
     * stripes on a light background; flat is a frame with nothing in it.
     */
    protected static byte[] cameraFrame(boolean card) {
        // The card covers x 48..431 and y 199..440, which is 384x242 and about 1.59:1. The stripes
        // start 16 px in and repeat every 8 rows: 4 light (230), then 4 dark (40).
        int w = 480;
        int h = 640;
        byte[] upright = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = 200;
                if (card && x >= 48 && x < 432 && y >= 199 && y < 441) {
                    boolean stripe = x >= 64 && x < 416 && y >= 215 && y < 425 && (y - 215) % 8 < 4;
                    luma = stripe ? 230 : 40;
                }
                upright[y * w + x] = (byte) luma;
            }
        }
        return toCameraFrame(upright);
    }

    /** The 640x480 NV21 camera frame that the page turns into this upright 480x640 luminance image. */
    protected static byte[] toCameraFrame(byte[] upright) {
        int w = 480;
        // The page turns camera frames 90 degrees clockwise: camera (cx, cy) lands at upright (479 - cy, cx).
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int cy = 0; cy < 480; cy++) {
            for (int cx = 0; cx < 640; cx++) {
                // For example, camera (0,0) takes upright (479,0), the top-right corner, and
                // camera (639,479) takes upright (0,639).
                nv21[cy * 640 + cx] = upright[cx * w + (479 - cy)];
            }
        }
        // A chroma value of 128 is neutral, so the frame is grey and carries only luma.
        java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        return nv21;
    }
}
