/*
 * Response carrying a data list of HuigouV1JuanpiModel that getList returns directly for list
 * handling through ListEntity.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1JuanpiModel;

import java.util.List;

public class HuigouV1JuanpiGetResponse extends HuigouV1BaseResponse implements ListEntity
{
    @Override
    public List<?> getList()
    {
        return data;
    }

    public List<HuigouV1JuanpiModel> data;
}
