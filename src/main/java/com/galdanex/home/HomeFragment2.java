/*
 * Home screen fragment that shows a paged grid of super-rebate items under a header holding a
 * banner carousel, four recommendation tiles, shortcut buttons and a public notice. The base grid
 * class calls sendRequestData, which starts the recommend, config, cached-banner, item-list and
 * remote-banner loads together; each network callback then updates its own part of the header. The
 * recommend, config and remote-banner requests each retry once with the Retrofit instance
 * BaseApplication.getRetrofit(true) returns before giving up. Fields such as recommendList,
 * bannerList, publicNoticeTitle and the stored "public_notice_jump" value carry data from those
 * callbacks to later redraws, onResume and click handling. Most header actions go through
 * isLoginOrGoToLogin first.
 */
package com.galdanex.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.ListEntity;
import com.data.api.HuigouV1BannerGetAPIService;
import com.data.api.HuigouV1RecommendGetAPIService;
import com.data.api.HuigouV1SystemConfigGetAPIRequest;
import com.data.model.HuigouV1BannerModel;
import com.data.model.HuigouV1PublicNoticeModel;
import com.data.model.HuigouV1RecommendModel;
import com.data.model.HuigouV1SystemConfigModel;
import com.data.model.HuigouV3RebateSuperAuctionModel;
import com.data.model.HuigouV3RebateSuperAuctionsModel;
import com.data.response.HuigouV1BannerGetResponse;
import com.data.response.HuigouV1RecommendGetResponse;
import com.data.response.HuigouV1SystemConfigGetResponse;
import com.data.response.HuigouV3RebateSuperListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseHeaderGridViewFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.cache.CacheManager;
import com.galdanex.fanli.R;
import com.galdanex.home.adapter.BannerAdapter;
import com.galdanex.home.adapter.RebateSuperAdapter;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TLog;
import com.galdanex.utils.UIHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The two type arguments are the list model parseList returns and the per-item model that the grid
 * adapter and onItemClick read.
 */
public class HomeFragment2 extends BaseHeaderGridViewFragment<HuigouV3RebateSuperAuctionsModel, HuigouV3RebateSuperAuctionModel> implements View.OnClickListener {

    protected static final String TAG = HomeFragment2.class.getSimpleName();

    private static final String CACHE_KEY_PREFIX = "home_list";

    /**
     * One Gson instance is reused to parse every response in this class.
     */
    private Gson gson = new Gson();

    private int cid = 1;

    ViewPager viewPager;
    CirclePageIndicator indicator;
    /**
     * Stays null until a recommend response carries exactly four items, which are then sorted by
     * position; setRecommendData reads indexes 0 to 3 of it.
     */
    List<HuigouV1RecommendModel> recommendList;

    private View recommendContainer;
    private RoundCornerImage welfareLayout;
    private RoundCornerImage recommend1;
    private RoundCornerImage recommend2;
    private RoundCornerImage recommend3;
    private RoundCornerImage recommend4;

    private View headerView;

    private LinearLayout publicNoticeLayout;
    private TextView publicNoticeTextView;
    /**
     * Starts empty so that onResume can set the text before any config response has arrived.
     */
    private String publicNoticeTitle="";

    private BannerAdapter bannerAdapter;

    private RoundCornerImage rebateSuperUpdateTimeImage;

    /**
     * setBanner replaces this whole list; the adapter gets the current reference at construction
     * and each later one through setList.
     */
    private List<HuigouV1BannerModel> bannerList=new ArrayList<>();


    /**
     * Key under which the banner response is saved after a fetch and read back by CacheReadTask on
     * the next load.
     */
    private static final String CACHE_KEY_BANNER = "home_banner";

    @Override
    protected View getHeaderView() {
        // The network callbacks and onResume dereference the views found here, so they depend on
        // this method having run first.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.home_gridview_header_fragment, null, false);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
        headerView.findViewById(R.id.home_header_taobaobtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_jdbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_vipbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_couponbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_superreatebtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_tmallbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_signbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_recommendbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_taskbtn).setOnClickListener(this);
        headerView.findViewById(R.id.home_header_helpbtn).setOnClickListener(this);

        recommendContainer = headerView.findViewById(R.id.recommend);

        welfareLayout = (RoundCornerImage)headerView.findViewById(R.id.home_header_new_user_welfare);
        welfareLayout.setOnClickListener(this);

        publicNoticeLayout = (LinearLayout)headerView.findViewById(R.id.public_notice_layout);
        publicNoticeTextView = (TextView)headerView.findViewById(R.id.public_notice_text);
        publicNoticeLayout.setOnClickListener(this);

        rebateSuperUpdateTimeImage = (RoundCornerImage) headerView.findViewById(R.id.rebate_update_time_image);

        recommend1 = (RoundCornerImage) headerView.findViewById(R.id.recommend_1);
        recommend2 = (RoundCornerImage) headerView.findViewById(R.id.recommend_2);
        recommend3 = (RoundCornerImage) headerView.findViewById(R.id.recommend_3);
        recommend4 = (RoundCornerImage) headerView.findViewById(R.id.recommend_4);

        // The adapter starts with whatever bannerList holds at this point, which is empty unless
        // an earlier load already set banners.
        bannerAdapter = new BannerAdapter(getActivity(),bannerList);
        bannerAdapter.setOnBannerClickedListener(new BannerAdapter.OnBannerClickedListener() {
            @Override
            public void onBannerClicked(HuigouV1BannerModel model) {
                // Banner taps need a login; a URL containing "type=taobao" opens the taoke page,
                // and any other URL opens the ad web page with fanli set to false.
                if(isLoginOrGoToLogin()) {
                    String url = model.getUrl();
                    if (url.contains("type=taobao")) {
                        UIHelper.showTaokePage(getActivity(), url);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", model.getTitle());
                        bundle.putString("url", model.getUrl());
                        bundle.putString("thumbmp", model.getImg());
                        bundle.putBoolean("fanli", false);
                        UIHelper.showAdvWeb(getActivity(), bundle);
                    }
                }
            }
        });

        viewPager.setAdapter(bannerAdapter);
        indicator.setViewPager(viewPager);

        // Re-applies recommendation tiles already fetched when the header is rebuilt; this does
        // nothing while recommendList is null, and passes false so the adapter is not notified.
        setRecommendData(false);

        return headerView;
    }

    @Override
    protected ListBaseAdapter getListAdapter() {

        // A new adapter is created on each call.
        return new RebateSuperAdapter();
    }

    @Override
    protected String getCacheKeyPrefix() {
        return CACHE_KEY_PREFIX;
    }

    // the page size sendRequestData asks for, so a full page lets the next one load
    @Override
    protected int getPageSize() {
        return 6;
    }

    @Override
    protected HuigouV3RebateSuperAuctionsModel parseList(String data) throws Exception {
        // Returns only the data part of the response, so a response with no data gives the base
        // class null.
        HuigouV3RebateSuperListResponse model = gson.fromJson(data, HuigouV3RebateSuperListResponse.class);
        HuigouV3RebateSuperAuctionsModel list = model.data;
        Log.d(TAG, "parseList: " + data);
        return list;
    }

    @Override
    protected HuigouV3RebateSuperAuctionsModel readList(Serializable seri) {
        // The cast assumes that the object cached under this prefix was saved as this list model.
        return ((HuigouV3RebateSuperAuctionsModel) seri);
    }

    @Override
    protected void sendRequestData(boolean isClear) {

        // The side requests start before the list request. The cached banner read runs in the
        // background while the remote banner fetch is in flight, so whichever result arrives later
        // sets the carousel.
        getRecommend(false);
        getConfig(false);
        new CacheReadTask(getActivity()).execute(CACHE_KEY_BANNER);
        Map<String,String> params = new HashMap<>();
        params.put("uid",""+AppContext.instance().getUserInfo("user.uid"));
        // mCurrentPage comes from the base class and selects the page being loaded.
        params.put("page",""+this.mCurrentPage);
        // Must agree with getPageSize, which also returns 6; change both together.
        params.put("number","6");
        // Restricts the returned item fields; onItemClick relies on num_iid, id, commission_rate
        // and jump_url being among them.
        params.put("fields","id,num_iid,zk_price,reserve_price,commission,commission_rate,item_title,seller_shop_title,seller_nick,end_time,promo_url,jump_url,pic_url,status,volume");


        // The base class fetches this endpoint and converts the reply through parseList.
        super.getRemoteList("/v3/rebate/super", params,false);
        getRemoteImageList(false);

    }

    /**
     * 获取推荐的 item 信息
     */
    private void getRecommend(boolean is_http_error) {

        final String uid = AppContext.instance().getUserInfo("user.uid");
        final Map<String, String> params = new HashMap<>();
        // The uid is sent only when it is non-empty, so anonymous users still get recommendations.
        if (!StringUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        // The flag picks the Retrofit instance; the first call passes false and onFailure retries
        // once with true.
        Retrofit gorp = BaseApplication.getRetrofit(is_http_error);
        HuigouV1RecommendGetAPIService apiService = gorp.create(HuigouV1RecommendGetAPIService.class);
        Call<JsonObject> call = apiService.getRecommend(ApiClientHelper.getUserAgent(), params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Any exception during parsing or the status check is caught below, reported
                    // through TLog.tractError, and leaves the tiles unchanged.
                    HuigouV1RecommendGetResponse result = gson.fromJson(response.body(), HuigouV1RecommendGetResponse.class);
                    if ("success".equals(result.getStatus())) {
                        List<HuigouV1RecommendModel> dataList = result.data;
                        //设置推荐图
                        if (dataList != null && dataList.size() == 4) {
                            recommendList = dataList;
                            Collections.sort(recommendList, new Comparator<HuigouV1RecommendModel>() {
                                @Override
                                public int compare(HuigouV1RecommendModel lhs, HuigouV1RecommendModel rhs) {
                                    // Sorts ascending by position: positions 3, 1, 4, 2 become 1,
                                    // 2, 3, 4 and fill recommend1 to recommend4 in that order.
                                    return lhs.getPosition() - rhs.getPosition();
                                }
                            });

                            // Passes true so the grid adapter redraws with the new tile images.
                            setRecommendData(true);
                        } else {
                            recommendContainer.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {

                    // The request parameters are sent as JSON with the raw body and the exception
                    // text.
                    TLog.tractError("获取推荐数据失败", "v1/Recommend", new Gson().toJson(params), "message:数据解析失败 \n\n response:" + String.valueOf(response.body()) + "\n\nexception:" + ex.toString());

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first network failure retries on the alternate Retrofit instance; a second
                // failure hides the recommend area.
                if (!is_http_error) {
                    getRecommend(true);
                } else {
                    recommendContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * With a non-null list, this shows the container and binds each tile to its sorted item; it
     * only notifies the adapter when isNotify is true and the adapter exists.
     */
    private void setRecommendData(boolean isNotify) {

        if (recommendList != null) {
            recommendContainer.setVisibility(View.VISIBLE);
            setRecommendData(recommend1, recommendList.get(0));
            setRecommendData(recommend2, recommendList.get(1));
            setRecommendData(recommend3, recommendList.get(2));
            setRecommendData(recommend4, recommendList.get(3));
            if (isNotify && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setRecommendData(RoundCornerImage view, final HuigouV1RecommendModel item) {
        // Loads the image without zoom into the tile, and the click listener keeps the item to use
        // when tapped.
        view.setImageUrlWithoutZoom(item.getImg());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String jumpStr = item.getJump_url();
                // The colon test runs first, so a jump URL without ':' does nothing and never
                // triggers the login prompt.
                if (jumpStr.indexOf(":")!=-1 && HomeFragment2.this.isLoginOrGoToLogin()) {

                    Bundle bundle = new Bundle();
                    // Every tile passes the same fixed title, along with the item's own URL and
                    // image.
                    bundle.putString("title","购物要返利，就来示例商城");
                    bundle.putString("url",item.getJump_url());
                    bundle.putString("thumbmp",item.getImg());
                    UIHelper.processScheme(HomeFragment2.this.getActivity(), jumpStr, bundle);
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 2 to turn the grid position into an adapter index, so position 2 is item 0;
        // the null check skips taps that resolve to no item.
        HuigouV3RebateSuperAuctionModel cell = mAdapter.getItem(position - 2);
        if (null != cell) {
            if (isLoginOrGoToLogin()) {
                String uid = AppContext.instance().getUserInfo("user.uid");
                if (uid != null && !uid.equals("")) {
                    // The item id and commission rate are turned into strings by concatenation
                    // before they are passed on.
                    UIHelper.openPrepareForSuperRebate(getActivity(), cell.getNum_iid(), cell.getId() + "", cell.getCommission_rate() + "", cell.getJump_url());
                } else {
                    UIHelper.showLogin(getActivity());
                }
            }
        }
    }

    /**
     * 获取配置信息，如超级返利的图片和公告
     */
    private void getConfig(boolean is_http_error) {

        final Map<String, String> params = new HashMap<>();
        // The query is fixed: version 1, the Android device type and all fields.
        params.put("version", "1");
        params.put("device_type", "android");
        params.put("fields", "all");

        Retrofit retrofit = BaseApplication.getRetrofit(is_http_error);
        HuigouV1SystemConfigGetAPIRequest apiService = retrofit.create(HuigouV1SystemConfigGetAPIRequest.class);
        Call<JsonObject> call = apiService.getConfigs(ApiClientHelper.getUserAgent(),params);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    HuigouV1SystemConfigGetResponse result = gson.fromJson(response.body(), HuigouV1SystemConfigGetResponse.class);
                    if ("success".equals(result.getStatus())) {
                        if (result.data != null) {
                            Object obj = result.data;
                            // Data of any other type is ignored, and the header keeps its current
                            // banner image and notice.
                            if (obj instanceof HuigouV1SystemConfigModel) {
                                HuigouV1SystemConfigModel bannerInfo = (HuigouV1SystemConfigModel) obj;
                                String bannerImgUrl = bannerInfo.getSuper_bannner_img();
                                if (!StringUtils.isEmpty(bannerImgUrl)) {
                                    // An empty image URL keeps the current image instead of
                                    // clearing it.
                                    rebateSuperUpdateTimeImage.setImageUrl(bannerImgUrl);
                                }

                                Object notices_obj = bannerInfo.getPublic_notices();
                                if (notices_obj instanceof HuigouV1PublicNoticeModel) {
                                    /*
                                        公告
                                     */
                                    HuigouV1PublicNoticeModel notice=(HuigouV1PublicNoticeModel)notices_obj;
                                    publicNoticeLayout.setVisibility(View.VISIBLE);
                                    // Concatenating with "" means a null title is stored as the
                                    // text "null" rather than as null.
                                    publicNoticeTitle = notice.getTitle()+"";
                                    publicNoticeTextView.setText(publicNoticeTitle);
                                    // Selecting the TextView is what lets a marquee-ellipsized
                                    // TextView scroll, in case the layout uses one.
                                    publicNoticeTextView.setSelected(true);
                                    // onClick reads this value back when the notice row is tapped,
                                    // so it has to be saved here.
                                    AppContext.instance().saveUserInfo("public_notice_jump",notice.getJump());
                                }else{
                                    // INVISIBLE rather than GONE, so the notice row keeps its
                                    // space in the header.
                                    publicNoticeLayout.setVisibility(View.INVISIBLE);
                                }

                            }
                        }
                    } else if ("error".equals(result.getStatus())) {
                    }
                } catch (Exception ex) {
                    // Before the body is logged or reported, the regex finds the text from the
                    // first dsn":"http: through the last "@sentry" in the body, which the .+ match
                    // reaches, and swaps in a placeholder.
                    String errorInfo = "" + String.valueOf(response.body());
                    // 上报前隐藏 sentry dsn 密钥
                    Pattern dsnPatter = Pattern.compile("dsn\":\"http:.+@sentry",Pattern.CASE_INSENSITIVE);
                    Matcher dnsMatch = dsnPatter.matcher(errorInfo);
                    if(dnsMatch.find()){
                        String dnsInfo = dnsMatch.group();
                        errorInfo = errorInfo.replace(dnsInfo,"dsn\":\"http:……dsnkey……");
                    }
                    Log.e(TAG, "onResponse: " + errorInfo);
                    TLog.tractError("获取配置信息失败", "/v1/system/config", new Gson().toJson(params), "message:数据解析失败 \n\nresponse:" + errorInfo + "\n\nexception:" + ex.toString());

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!is_http_error) {
                    // A second config failure is ignored, so the header keeps its defaults.
                    getConfig(true);
                }
            }
        });

    }

    /**
     * 获取banner数据
     */
    protected void getRemoteImageList(boolean isHttpError) {

        final String uid = AppContext.instance().getUserInfo("user.uid");
        //获取banner
        //加入u参数
        Map<String,String> params = new HashMap<>();
        // Requests five banners; the uid is sent only when it is non-empty.
        params.put("number","5");
        if(!StringUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        Retrofit retrofit = BaseApplication.getRetrofit(isHttpError);
        HuigouV1BannerGetAPIService apiService = retrofit.create(HuigouV1BannerGetAPIService.class);
        Call<JsonObject> call = apiService.getBanner(ApiClientHelper.getUserAgent(),params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Logs the request headers of each banner response.
                Log.d("homefragment2", "onResponse: "+call.request().headers());
                try {
                    HuigouV1BannerGetResponse result = gson.fromJson(response.body(), HuigouV1BannerGetResponse.class);
                    if ("success".equals(result.getStatus())) {
                        if (result.data != null) {
                            // Caching runs before the carousel is updated, so the next
                            // sendRequestData can show these banners from CacheReadTask before the
                            // network replies.
                            new SaveCacheTask(getActivity(),result,CACHE_KEY_BANNER).execute();
                            setBanner(result.data);
                        }
                    } else if ("error".equals(result.getStatus())) {
                    }

                } catch (Exception ex) {
                    // On a parse error the user sees a toast, and the error is also reported
                    // through TLog.
                    AppContext.showCommonToast("解析轮播数据失败",getActivity());
                    TLog.tractError("解析轮播图时出现错误", "/v1/banner", new Gson().toJson(params), "message:数据解析失败 \n\nresponse:" + String.valueOf(response.body()) + "\n\nexception:" + ex.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isHttpError) {
                    getRemoteImageList(true);
                } else {
                    // After the retry also fails, the failure goes to the base class's load-error
                    // handling with an empty message.
                    executeOnLoadDataError("");
                }
            }
        });

    }

    /**
     * Replaces the field and hands the new list to the adapter; it is called from both the network
     * callback and CacheReadTask.
     */
    private void setBanner(List<HuigouV1BannerModel> data){
        bannerList=data;
        bannerAdapter.setList(bannerList);
    }

    @Override
    public void onClick(View v) {
        // Taobao search is the only shortcut that skips the login gate; it returns early before
        // the check below.
        if (v.getId() == R.id.home_header_taobaobtn) {
            UIHelper.showTaobaoSearch(getActivity());
            return;
        }
        if (isLoginOrGoToLogin()) {
            // When not logged in, isLoginOrGoToLogin has already opened the login page, so this
            // switch is skipped.
            switch (v.getId()) {
                case R.id.home_header_superreatebtn:
                    UIHelper.showSuperRebateSearch(getActivity());
                    break;
                case R.id.home_header_couponbtn:
                    UIHelper.showCounponSearch(getActivity());
                    break;
                case R.id.home_header_jdbtn:
                    // The mall id, title and rebate text for each mall are fixed here.
                    UIHelper.showMallWeb(getActivity(), 1, "京东商城", "2.4%");
                    break;
                case R.id.home_header_vipbtn:
                    UIHelper.showMallWeb(getActivity(), 7, "唯品会", "2.1%");
                    break;
                case R.id.home_header_tmallbtn:
                    UIHelper.showTianMallWeb(getActivity());
                    break;
                case R.id.home_header_recommendbtn:
                    UIHelper.showRecommendWeb(getActivity());
                    break;
                case R.id.home_header_signbtn:
                    UIHelper.showDailySignWeb(getActivity());
                    break;
                case R.id.home_header_taskbtn:
                    UIHelper.showTaskCenterWeb(getActivity());
                    break;
                case R.id.home_header_helpbtn:
                    UIHelper.showHelperWebview(getActivity());
                    break;
                case R.id.public_notice_layout:
                    // Reads the jump target that getConfig saved when it last received a notice.
                    String jump_url = AppContext.instance().getUserInfo("public_notice_jump");
                    Log.d(TAG, "onClick: "+jump_url);
                    UIHelper.showSimpleBackWebview(getActivity(),"公告",jump_url);
                    break;

                case R.id.home_header_new_user_welfare:
                    UIHelper.showNewUserWalfare(getContext());
                    break;
            }
        }
    }

    /**
     * 判断是否是登录状态，如果没有登录，则进入登录页面
     */
    public boolean isLoginOrGoToLogin() {
        // Counts as logged in only when both uid and session key are non-empty; on false it has
        // already opened the login page, so callers only need to stop.
        String uid = AppContext.instance().getUserInfo("user.uid");
        String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
        if (uid == null || uid.equals("") || sessionKey == null || sessionKey.equals("")) {
            UIHelper.showLogin(getActivity());
            return false;
        }
        return true;
    }



    /**
     * Reads the cached banner response off the main thread and applies it on the main thread; it
     * holds the context through a WeakReference.
     */
    private class CacheReadTask extends AsyncTask<String,Void,ListEntity> {

        private WeakReference<Context> mContext;

        private CacheReadTask(Context context){
            mContext = new WeakReference<>(context);
        }

        @Override
        protected ListEntity doInBackground(String... params) {
            Serializable seri = CacheManager.readObject(mContext.get(),params[0]);
            if(seri==null){
                return null;
            }else{
                // The cache entry is assumed to be the banner response that SaveCacheTask stored
                // under the same key.
                return (HuigouV1BannerGetResponse)seri;
            }
        }

        @Override
        protected void onPostExecute(ListEntity list) {
            super.onPostExecute(list);

            // A cache miss returns null, and the carousel keeps whatever it already shows.
            if(list!=null){
                HuigouV1BannerGetResponse response = (HuigouV1BannerGetResponse)list;
                setBanner(response.data);
                Log.d(TAG, "onPostExecute: "+response.data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the saved notice title and selection each time the screen resumes.
        publicNoticeTextView.setText(publicNoticeTitle);
        publicNoticeTextView.setSelected(true);
        // The new-user welfare banner shows only for logged-in new users, and the adapter is
        // notified only when the visibility actually changes. A logged-out user leaves the banner
        // untouched.
        if(AppContext.instance().isLogin()){
            if(AppContext.instance().isNewUser()){
                if(welfareLayout.getVisibility() == View.GONE) {
                    welfareLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }else{
                if(welfareLayout.getVisibility() == View.VISIBLE) {
                    welfareLayout.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Only passes through to the base class.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only passes through to the base class.
        super.onDestroy();
    }
}
