package com.valbefen.param;

import java.util.HashMap;
import java.util.Set;

/**
 * The type field selects which one is used: saveParam for saving, keys for reading.
 */
public class HybridParamLocalStorage {
    public String type;

    /**
     * save type
     */
    public HashMap<String,String> saveParam;

    /**
     * get type
     */
    public Set<String> keys;

    public int id; // 请求 id
    public String callback; // 回调接口


}
