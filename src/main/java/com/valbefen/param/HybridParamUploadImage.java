package com.valbefen.param;

public class HybridParamUploadImage {
    public int id; // 请求 id
    public String callback; // 回调接口

}
