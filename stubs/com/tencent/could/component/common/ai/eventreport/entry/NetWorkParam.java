// Small working replacement of the outside networking library, written from the project's callers.
package com.tencent.could.component.common.ai.eventreport.entry;

import com.tencent.could.component.common.ai.net.HttpMethod;

import java.util.HashMap;

/** What one HTTP request needs; built with {@link NetWorkParamBuilder}. */
public class NetWorkParam {

    private final String url;
    private final HttpMethod httpMethod;
    private final String requestData;
    private final boolean gzip;
    private final HashMap<String, String> requestHeaders;
    private final int retryTimes;

    private NetWorkParam(NetWorkParamBuilder b) {
        url = b.url;
        httpMethod = b.httpMethod;
        requestData = b.requestData;
        gzip = b.gzip;
        requestHeaders = b.requestHeaders == null
                ? new HashMap<String, String>() : new HashMap<String, String>(b.requestHeaders);
        retryTimes = b.retryTimes;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getRequestData() {
        return requestData;
    }

    public boolean isGzip() {
        return gzip;
    }

    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public static class NetWorkParamBuilder {
        private String url;
        private HttpMethod httpMethod = HttpMethod.GET;
        private String requestData;
        private boolean gzip;
        private HashMap<String, String> requestHeaders;
        private int retryTimes = 1;

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public NetWorkParamBuilder setRequestData(String requestData) {
            this.requestData = requestData;
            return this;
        }

        public NetWorkParamBuilder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public NetWorkParamBuilder setRequestHeaders(HashMap<String, String> requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public NetWorkParamBuilder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public NetWorkParam createNetWorkParam() {
            return new NetWorkParam(this);
        }
    }
}
