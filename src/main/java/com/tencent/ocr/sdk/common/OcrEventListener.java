package com.tencent.ocr.sdk.common;

import android.view.View;

import java.util.HashMap;

/**
 * Page events for the caller: state changes, a custom layout added, the page released.
 */
public interface OcrEventListener {
    void onEvent(HashMap<String, Object> info);

    /**
     * Called with the caller's custom layout once it has been added.
     */
    void onCustomViewAdded(View view);

    void onRelease();
}
