package com.valbefen.param;

import java.util.HashMap;

/**
 * Login arguments. The type and param map are passed through exactly as given.
 */
public class HybridParamLogin {
    public String type; // 类型
    public HashMap<String, String> param; // 参数
    public int id; // 请求 id
    public String callback; // 回调接口
}
