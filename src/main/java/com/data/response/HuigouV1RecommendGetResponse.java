/*
 * Serializable response with a list of HuigouV1RecommendModel that does not implement ListEntity.
 */
package com.data.response;

import com.data.model.HuigouV1RecommendModel;

import java.io.Serializable;
import java.util.List;

public class HuigouV1RecommendGetResponse extends HuigouV1BaseResponse implements Serializable
{
    public List<HuigouV1RecommendModel> data;
}
