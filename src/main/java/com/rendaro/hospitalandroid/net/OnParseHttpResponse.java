/*
 * Callback interface that receives an HttpRequestResponse for an HTTP request.
 */
package com.rendaro.hospitalandroid.net;

import com.rendaro.hospitalandroid.data.HttpRequestResponse;

/**
 * 接收HTTP请求的返回
 */
public interface OnParseHttpResponse {
    void onParseHttpResponse(HttpRequestResponse httpRequestResponse);
}
