/*
 * Plain data holder for a phone number plus request id and callback name.
 */
package com.valbefen.param;

public class HybridParamDialPhone {
    public String phoneNum;
    public int id;
    public String callback;
}
