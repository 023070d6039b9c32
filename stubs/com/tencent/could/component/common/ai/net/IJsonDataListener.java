// Small working replacement of the outside networking library, written from the project's callers.
package com.tencent.could.component.common.ai.net;

/** Receives the outcome of a {@link TXCHttp} request; called on the request's worker thread. */
public interface IJsonDataListener {

    /** The server answered 2xx; {@code json} is the response body as text. */
    void onSuccess(String json);

    /** Every try failed; {@code errorMsg} tells why the last one did. */
    void onFailed(String errorMsg);
}
