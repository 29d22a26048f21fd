/*
 * Plain data holder for a scheme string with request id and callback name.
 */
package com.valbefen.param;

public class HybridParamProcessScheme {
    public String scheme;
    public int id;
    public String callback;
}
