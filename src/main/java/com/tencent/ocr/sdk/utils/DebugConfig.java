/*
 * One shared switch, the holder's instance, decides whether logError messages reach AiLog under
 * the tag OcrSdk.
 */
package com.tencent.ocr.sdk.utils;

import com.tencent.could.component.common.ai.log.AiLog;

/**
 * The switch of the page's debug log.
 */
public class DebugConfig {
    public boolean enabled;

    public static class DebugConfigHolder {
        public static final DebugConfig instance = new DebugConfig();
    }

    public void logError(String message) {
        if (enabled) {
            AiLog.error("OcrSdk", message);
        }
    }
}
