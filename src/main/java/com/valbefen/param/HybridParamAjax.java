package com.valbefen.param;

import java.util.HashMap;

/**
 * Arguments of the get/post/put/delete actions; tagname holds which of the four it is.
 */
public class HybridParamAjax {
    public interface ACTION {
        String GET = "get";
        String POST = "post";
        String PUT = "put";
        String DELETE = "delete";
    }

    public String url; // 请求地址
    public HashMap<String, String> param; // 请求参数
    public int id; // 请求 id
    public String callback; // 回调接口
    public String tagname; // 请求方法
}
