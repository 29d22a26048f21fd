/*
 * Extends the V3 code and msg envelope but reuses the V1 HuigouV1UserAccessModel as its data type.
 */
package com.data.response;

import com.data.model.HuigouV1UserAccessModel;

import java.io.Serializable;

public class HuigouV3UserAccessGetResponse extends HuigouV3BaseResponse implements Serializable
{
    public HuigouV1UserAccessModel data;
}
