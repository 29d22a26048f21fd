package com.data.response;

import com.data.model.HuigouV3RebateSuperAuctionsModel;

import java.io.Serializable;

/**
 * Declares code and msg itself instead of extending HuigouV3BaseResponse, with a
 * HuigouV3RebateSuperAuctionsModel as data.
 */
public class HuigouV3RebateSuperListResponse implements Serializable
{
    public int code;
    public String msg;
    public HuigouV3RebateSuperAuctionsModel data;
}
