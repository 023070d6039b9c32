// Small working replacement of an outside camera library, written from the project's callers.
package com.tencent.could.aicamare.callback;

/**
 * Events of a {@link com.tencent.could.aicamare.CameraHolder}. Error codes: 1 open, 2 close,
 * 3 preview, 4 focus, 5 parameters, 6 other.
 */
public interface CameraEventListener {
    void onCameraSucceed();

    void onCameraClosed();

    /** One preview frame (NV21) of the size given by {@code CameraHolder.getCameraSize()}. */
    void onDataFrameCallBack(byte[] data);

    void onAutoFocusSucceed();

    void onPreviewSucceed();

    void onEventError(int errorCode, String msg);
}
