/*
 * Serializable response envelope with an integer code and a message string, extended by other V3
 * responses.
 */
package com.data.response;

import java.io.Serializable;

public class HuigouV3BaseResponse implements Serializable
{
    public int code;
    public String msg;
}
