// Small working replacement of the outside networking library, written from the project's callers.
package com.tencent.could.component.common.ai.net;

/** HTTP request method used by {@link TXCHttp}. */
public enum HttpMethod {
    GET,
    POST
}
