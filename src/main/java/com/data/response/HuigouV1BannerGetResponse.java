/*
 * Response whose data list of HuigouV1BannerModel is what getList hands to code that works through
 * ListEntity.
 */
package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1BannerModel;

import java.util.List;

public class HuigouV1BannerGetResponse extends HuigouV1BaseResponse implements ListEntity
{
    @Override
    public List<?> getList()
    {
        return data;
    }

    public List<HuigouV1BannerModel> data;
}
