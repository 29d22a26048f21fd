package com.data.response;

import com.data.ListEntity;
import com.data.model.HuigouV1TaobaoSearchExtra;
import com.data.model.HuigouV1TaobaoSearchModel;
import java.util.List;

/**
 * A page of search results, or code 41008/41009 with the fallback urls in extra.
 */
public class HuigouV1TaobaoSearchGetResponse extends HuigouV1BaseResponse implements ListEntity {
    private HuigouV1TaobaoSearchExtra extra;

    public HuigouV1TaobaoSearchExtra getExtra() {
        return extra;
    }
    public List<HuigouV1TaobaoSearchModel> data;

    public String getCode() {
        return String.valueOf(code);
    }

    @Override
    public List<?> getList() {
        return data;
    }
}
