package com.tencent.ocr.sdk.component;

import android.content.DialogInterface;

/** Holds the cancel listener type of the loading dialog built by OcrHelper.createLoadingDialog. */
public final class LoadingDialog {

    /** A cancel listener whose onCancel forwards to cancel(). */
    public interface LoadingCancelListener extends DialogInterface.OnCancelListener {
        void cancel();

        @Override
        default void onCancel(DialogInterface dialog) {
            cancel();
        }
    }

    private LoadingDialog() {
    }
}
