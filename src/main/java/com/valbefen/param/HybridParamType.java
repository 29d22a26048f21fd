package com.valbefen.param;

/**
 * 页面类型：原生页面或 H5 页面
 */
public enum HybridParamType {
    NATIVE, H5
}
