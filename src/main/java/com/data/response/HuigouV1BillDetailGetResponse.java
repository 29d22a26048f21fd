/*
 * Response holding a data list of HuigouV1BillDetailModel, returned as is by getList for use
 * through ListEntity.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1BillDetailModel;

import java.util.List;

public class HuigouV1BillDetailGetResponse extends HuigouV1BaseResponse implements ListEntity
{
    @Override
    public List<?> getList()
    {
        return data;
    }

    public List<HuigouV1BillDetailModel> data;
}
