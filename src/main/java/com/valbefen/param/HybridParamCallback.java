/*
 * Plain data holder carrying a code, callback name, data string and tag name.
 */
package com.valbefen.param;

public class HybridParamCallback {
    public int code;
    public String callback; // 回调接口
    public String data; // 回调参数
    public String tagname; // 标识

}
