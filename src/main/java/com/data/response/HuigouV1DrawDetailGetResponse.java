/*
 * Response keeping its HuigouV1DrawDetailModel list private, so getList is the only way the shown
 * code reads it.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1DrawDetailModel;

import java.util.List;

public class HuigouV1DrawDetailGetResponse extends HuigouV1BaseResponse implements ListEntity
{

    @Override
    public List<?> getList()
    {
        return data;
    }

    private List<HuigouV1DrawDetailModel> data;

}
