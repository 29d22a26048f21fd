/*
 * Declares its own code and msg instead of extending HuigouV3BaseResponse, and holds a
 * HuigouV3TaobaoOrdersModal as data.
 */
package com.data.response;

import com.data.model.HuigouV3TaobaoOrdersModal;

import java.io.Serializable;

public class HuigouV3TaobaoOrderGetResponse implements Serializable
{
    public int code;
    public String msg;
    public HuigouV3TaobaoOrdersModal data;
}
