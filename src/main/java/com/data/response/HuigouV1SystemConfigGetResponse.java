/*
 * Serializable response wrapping one HuigouV1SystemConfigModel in data on top of the base response
 * fields.
 */
package com.data.response;

import com.data.model.HuigouV1SystemConfigModel;

import java.io.Serializable;

public class HuigouV1SystemConfigGetResponse extends HuigouV1BaseResponse implements Serializable
{
    public HuigouV1SystemConfigModel data;
}
