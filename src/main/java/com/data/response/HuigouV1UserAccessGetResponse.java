/*
 * Serializable response holding one HuigouV1UserAccessModel in data alongside the base response
 * fields.
 */
package com.data.response;

import com.data.model.HuigouV1UserAccessModel;

import java.io.Serializable;

public class HuigouV1UserAccessGetResponse extends HuigouV1BaseResponse implements Serializable
{
    public HuigouV1UserAccessModel data;
}
