/*
 * Lists the logged-in user's mall orders in pages using the generic list machinery of
 * BaseListFragment. sendRequestData builds a signed request for the current page, and the base
 * class fetches it. parseList turns the JSON reply into a HuigouV1MallOrderGetResponse, and
 * readList restores the same type from cache under CACHE_KEY_PREFIX. Both rely on that response
 * type being a ListEntity. onResume checks the login state and, if the user is not logged in,
 * blocks the page with a dialog that either sends the user to log in or closes the activity.
 */
package com.galdanex.my.mallorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1MallOrderGetResponse;
import com.google.gson.Gson;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseListFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyMallOrderFragment extends BaseListFragment {
    protected static final String TAG = MyMallOrderFragment.class
            .getSimpleName();

    private Gson gson = new Gson();

    private final static String CACHE_KEY_PREFIX = "mall_order_list";

    @Override
    protected ListBaseAdapter getListAdapter() {
        return new MyMallOrderAdapter();
    }

    @Override
    protected int getNoDataTextTitleRes() {
        return R.string.error_view_no_data_mall_order;
    }

    @Override
    protected int getNoDataButtonTitle() {
        return R.string.error_view_no_data_button_title_course;
    }

    @Override
    protected int getNoDataImageRes() {
        return R.drawable.page_icon_empty_order;
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    /**
     * Gson maps the whole reply onto the response class, and the return works only because that
     * class is a ListEntity.
     */
    @Override
    protected ListEntity parseList(String response) throws Exception {
        HuigouV1MallOrderGetResponse list = gson.fromJson(response, HuigouV1MallOrderGetResponse.class);
        return list;
    }

    /**
     * The cached object is assumed to have been stored as the same response type; any other
     * Serializable would fail this cast.
     */
    @Override
    protected ListEntity readList(Serializable seri) {
        return ((HuigouV1MallOrderGetResponse) seri);
    }

    @Override
    protected void sendRequestData() {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        String uid = ubc.getUid() + "";
        String session_key = ubc.getSession_key();
        String number = getPageSize() + "";
        String page = mCurrentPage + "";
        // The signature is the 32-character MD5 of uid, page, number and session_key joined with
        // no separators, in that order. The server check depends on that exact order, and the
        // session key itself is not sent as a parameter. Example: uid 7, page 1, number 25 and key
        // k hash the string "7125k".
        String sign = CyptoUtils.getMD5String32(uid + page + number + session_key);
        Map<String,String> param = new HashMap<>();
        param.put("uid", uid + "");
        param.put("page", page + "");
        param.put("number", number + "");
        param.put("sign", sign);
        // The final flag is passed through to the base class unchanged; its meaning is defined
        // there.
        super.getRemoteList("/v1/order/mall", param, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    protected int getPageSize() {
        // The page size is 2.5 times the device's page size, truncated to an int. For example, 10
        // gives 25 and 7 gives 17.
        return (int) (TDevice.getPageSize()*2.5);
    }

    @Override
    public void onResume() {
        super.onResume();

        /** 判断用户是否登录 */
        final AppContext appContext = AppContext.instance();
        if (!appContext.isLogin()) {
            AlertDialog.Builder mStandardDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("亲，你还没有登录，页面显示有误，请先登录再查看")
                    .setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIHelper.showLogin(getActivity());
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("关闭页面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
            // The dialog cannot be dismissed with back or an outside tap, so both buttons end by
            // finishing the activity; the positive button opens login first.
            mStandardDialog.setCancelable(false);
            mStandardDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
