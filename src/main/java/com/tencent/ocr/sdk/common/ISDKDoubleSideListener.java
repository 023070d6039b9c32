package com.tencent.ocr.sdk.common;

import java.util.HashMap;

/**
 * Gets both images of a double side capture.
 */
public interface ISDKDoubleSideListener {
    /**
     * One call carries the results of both sides in a single map.
     */
    void onProcessSucceed(HashMap<String, String> result);
}
