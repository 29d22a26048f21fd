package com.valbefen.param;

/**
 * Arguments of the close action; it carries only the request id.
 */
public class HybridParamClose {
    public int id; // 请求 id
}
