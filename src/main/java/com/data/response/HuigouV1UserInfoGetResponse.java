/*
 * Serializable response holding one HuigouV1UserInfoModel in data alongside the base response
 * fields.
 */
package com.data.response;

import com.data.model.HuigouV1UserInfoModel;

import java.io.Serializable;

public class HuigouV1UserInfoGetResponse extends HuigouV1BaseResponse implements Serializable
{
    public HuigouV1UserInfoModel data;
}
