// Small working replacement of an outside utility library, written from the project's callers.
package com.tencent.could.component.common.ai.log;

import android.util.Log;

/** Thin logging front over android.util.Log. */
public final class AiLog {
    private AiLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
