package com.tencent.ocr.sdk.clip;

/**
 * Answers of the clip tool.
 */
public interface ClipListener {
    void onCancel();

    void onError(String errorMsg);

    void onSuccess(String base64Image);

    /**
     * Called just before the crop is encoded, then onSuccess.
     */
    void showLoading();
}
