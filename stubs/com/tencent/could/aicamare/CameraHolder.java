// Small working replacement of an outside camera library, written from the project's callers.
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

import java.io.IOException;
import java.util.List;

/**
 * Opens, previews and closes one camera through the old android.hardware.Camera API. Calls are
 * expected on one thread (the UI thread); events are sent on the calling thread, preview frames and
 * focus results on the thread the camera delivers them on. Error codes: 1 open, 2 close, 3 preview,
 * 4 focus, 5 parameters.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private Context context;
    private CameraConfig config = new CameraConfig();
    private Camera camera;
    private Camera.Size cameraSize;
    private int cameraId = -1;
    private CameraEventListener eventListener;
    private CameraLoggerCallBack loggerCallBack;

    public CameraHolder() {
    }

    /** Keeps the context and config (a null config means the defaults) for later opens. */
    public void initCameraHolder(Context context, CameraConfig config) {
        this.context = context;
        this.config = config != null ? config : new CameraConfig();
    }

    /**
     * Opens the first listed camera of the configured facing. When the system lists no camera at
     * all, a back-facing request falls back to {@code Camera.open()}. A camera that is already open
     * is released first.
     */
    public void openCamera(Context context) {
        if (context != null) {
            this.context = context;
        }
        if (camera != null) {
            log("openCamera: releasing the camera that is still open");
            releaseQuietly(camera);
            camera = null;
        }
        int facing = config.cameraFacing;
        try {
            int id = findCameraId(facing);
            Camera opened = null;
            if (id >= 0) {
                opened = Camera.open(id);
            } else if (Camera.getNumberOfCameras() == 0 && facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = 0;
                opened = Camera.open();
            }
            if (opened == null) {
                fail(1, "no camera with facing " + facing);
                return;
            }
            camera = opened;
            cameraId = id;
            applyParameters(opened);
            cameraSize = opened.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            if (camera != null) {
                releaseQuietly(camera);
                camera = null;
            }
            fail(1, "open camera failed: " + e.getMessage());
            return;
        }
        log("camera " + cameraId + " opened, preview " + cameraSize.width + "x" + cameraSize.height);
        if (eventListener != null) {
            eventListener.onCameraSucceed();
        }
    }

    /** Starts the preview on the texture; frames go to onDataFrameCallBack, then autofocus runs. */
    public void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
        Camera current = camera;
        SurfaceTexture texture = surfaceTexture;
        if (texture == null && textureView != null) {
            texture = textureView.getSurfaceTexture();
        }
        if (current == null || texture == null) {
            fail(3, current == null ? "start preview: camera is not open" : "start preview: no surface texture");
            return;
        }
        try {
            current.setPreviewTexture(texture);
            current.setPreviewCallback((data, cam) -> {
                CameraEventListener listener = eventListener;
                if (listener != null) {
                    listener.onDataFrameCallBack(data);
                }
            });
            current.startPreview();
        } catch (IOException | RuntimeException e) {
            fail(3, "start preview failed: " + e.getMessage());
            return;
        }
        log("preview started");
        if (eventListener != null) {
            eventListener.onPreviewSucceed();
        }
        if (camera != current) {
            return;
        }
        try {
            current.autoFocus((success, cam) -> {
                if (!success) {
                    fail(4, "auto focus failed");
                } else if (eventListener != null) {
                    eventListener.onAutoFocusSucceed();
                }
            });
        } catch (RuntimeException e) {
            fail(4, "auto focus failed: " + e.getMessage());
        }
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    /** The preview size set at the last successful open (kept after close). */
    public Camera.Size getCameraSize() {
        return cameraSize;
    }

    /** Id of the last opened camera, -1 before any open. */
    public int getCameraId() {
        return cameraId;
    }

    /** Stops the preview and releases the camera; does nothing when no camera is open. */
    public void closeCamera() {
        Camera current = camera;
        if (current == null) {
            log("closeCamera: no camera open");
            return;
        }
        camera = null;
        try {
            current.setPreviewCallback(null);
            current.stopPreview();
            current.release();
        } catch (RuntimeException e) {
            releaseQuietly(current);
            fail(2, "close camera failed: " + e.getMessage());
            return;
        }
        log("camera " + cameraId + " closed");
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
    }

    /** Closes the camera when open and drops both listeners. */
    public void release() {
        if (camera != null) {
            closeCamera();
        }
        eventListener = null;
        loggerCallBack = null;
    }

    public void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoggerCallBack(CameraLoggerCallBack loggerCallBack) {
        this.loggerCallBack = loggerCallBack;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** Sets the closest supported preview size and a focus mode; failures are reported as code 5. */
    private void applyParameters(Camera target) {
        try {
            Camera.Parameters parameters = target.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            target.setParameters(parameters);
        } catch (RuntimeException e) {
            fail(5, "set camera parameters failed: " + e.getMessage());
        }
    }

    /** The size nearest to the wanted one, both compared in landscape order (long side first). */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        int wantLong = Math.max(config.previewWidth, config.previewHeight);
        int wantShort = Math.min(config.previewWidth, config.previewHeight);
        Camera.Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long distance = Math.abs(Math.max(size.width, size.height) - wantLong)
                    + (long) Math.abs(Math.min(size.width, size.height) - wantShort);
            if (distance < bestDistance) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void releaseQuietly(Camera target) {
        try {
            target.setPreviewCallback(null);
            target.release();
        } catch (RuntimeException e) {
            log("release failed: " + e.getMessage());
        }
    }

    private void fail(int code, String msg) {
        log("error " + code + ": " + msg);
        if (eventListener != null) {
            eventListener.onEventError(code, msg);
        }
    }

    private void log(String msg) {
        if (loggerCallBack != null) {
            loggerCallBack.logger(TAG, msg);
        }
    }
}
