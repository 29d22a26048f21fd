/*
 * Response holding a data list of HuigouV1RebateModel, which getList returns unchanged for
 * ListEntity consumers.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1RebateModel;

import java.util.List;

public class HuigouV1RebateGetResponse extends HuigouV1BaseResponse implements ListEntity
{
    @Override
    public List<?> getList()
    {
        return data;
    }

    public List<HuigouV1RebateModel> data;
}
