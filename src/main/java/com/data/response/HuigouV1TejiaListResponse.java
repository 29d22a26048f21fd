/*
 * Response with a data list of HuigouV1TejiaModel that getList returns unchanged for code working
 * through ListEntity.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1TejiaModel;

import java.util.List;

public class HuigouV1TejiaListResponse extends HuigouV1BaseResponse implements ListEntity
{
    @Override
    public List<?> getList()
    {
        return data;
    }

    public List<HuigouV1TejiaModel> data;
}
