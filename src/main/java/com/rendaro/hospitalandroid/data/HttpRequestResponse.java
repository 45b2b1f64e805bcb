/*
 * Wraps an HTTP reply: a success flag, error code and text, a session id, and an unparsed
 * JsonElement payload. toString serializes the whole object to JSON with Gson.
 */
package com.rendaro.hospitalandroid.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * HTTP请求返回的数据
 */

public class HttpRequestResponse {
    public boolean result;// 请求成功|失败
    public String code;// 所执行的请求的错误标识
    public String error; // 请求返回的错误信息
    public JsonElement data; // 请求返回的数据
    public String sessionId;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
