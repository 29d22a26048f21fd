package com.data.response;

import com.data.model.HuigouV3TaobaoConvertModel;

/**
 * Adds one HuigouV3TaobaoConvertModel as data to the code and msg inherited from
 * HuigouV3BaseResponse.
 */
public class HuigouV3TaobaoConvertResponse extends HuigouV3BaseResponse
{
    public HuigouV3TaobaoConvertModel data;
}
