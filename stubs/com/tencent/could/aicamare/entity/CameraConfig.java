// Small working replacement of an outside camera library, written from the project's callers.
package com.tencent.could.aicamare.entity;

import android.hardware.Camera;

/** Which camera to open and the preview size wanted from it. */
public class CameraConfig {
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public int previewWidth = 1280;
    public int previewHeight = 720;
}
