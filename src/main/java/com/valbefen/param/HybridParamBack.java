package com.valbefen.param;

/**
 * Arguments of the back action; it carries only the request id.
 */
public class HybridParamBack {
    public int id; // 请求 id
}
