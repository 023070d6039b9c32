// Small working replacement of an outside camera library, written from the project's callers.
package com.tencent.could.aicamare.callback;

/** Receives the camera holder's log lines. */
public interface CameraLoggerCallBack {
    void logger(String tag, String internalMessage);
}
