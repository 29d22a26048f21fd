/*
 * Builds the home screen as a paged grid of items from /v1/tejia, topped by a header with a banner
 * carousel, ten entry buttons and a four-slot recommendation strip. On each data request,
 * sendRequestData starts the recommendation fetch, shows any cached banners from a background
 * read, asks the base class for the current page and then fetches fresh banners. Fresh banners are
 * written back to the cache and replace the carousel's list. The recommendation and banner calls
 * each retry once with useHttpDegrade set before giving up. Clicks on banners, recommendations,
 * most buttons and items go through isLoginOrGoToLogin, which opens the login screen when the uid
 * or session key is empty.
 */
package com.galdanex.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.data.ListEntity;
import com.data.api.HuigouV1BannerGetAPIService;
import com.data.api.HuigouV1RecommendGetAPIService;
import com.data.model.HuigouV1BannerModel;
import com.data.model.HuigouV1RecommendModel;
import com.data.model.HuigouV1TejiaModel;
import com.data.response.HuigouV1BannerGetResponse;
import com.data.response.HuigouV1RecommendGetResponse;
import com.data.response.HuigouV1TejiaListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseHeaderGridViewFragment;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.cache.CacheManager;
import com.galdanex.fanli.R;
import com.galdanex.fanli.youhui.adapter.YouhuiAdapter;
import com.galdanex.home.adapter.BannerAdapter;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeFragment extends BaseHeaderGridViewFragment {
	/**
	 * Handed to the base class through getCacheKeyPrefix for caching the item list.
	 */
	private static final String CACHE_KEY_PREFIX = "home_list";
	/**
	 * Key under which SaveCacheTask stores the banner response and CacheReadTask reads it back.
	 */
	private static final String CACHE_KEY_BANNER = "home_banner";
    private Gson gson = new Gson();
    private View headerView;
    /**
     * Fixed at 1 and sent as the "cid" parameter of every list request.
     */
    private int cid = 1;
    ViewPager viewPager;
    CirclePageIndicator indicator;
    protected static final String TAG = HomeFragment.class.getSimpleName();
    private BannerAdapter bannerAdapter;
    /**
     * Starts empty so BannerAdapter has a list before any data arrives; setBanner later swaps in a
     * new reference.
     */
    private List<HuigouV1BannerModel> bannerList=new ArrayList<HuigouV1BannerModel>();
	private RoundCornerImage recommend1;
	private RoundCornerImage recommend2;
	private RoundCornerImage recommend3;
	private RoundCornerImage recommend4;
	private View recommendContainer;
	/**
	 * Stays null until a successful response with exactly four entries, and setRecommendData does
	 * nothing while it is null.
	 */
	List<HuigouV1RecommendModel> recommendList;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用户首次使用软件时显示说明
		UIHelper.showHomeIntroToUser(getActivity());
	}
	
	@Override
	protected View getHeaderView() {
		headerView=getLayoutInflater(getArguments()).inflate(
				R.layout.home_gridview_header_fragment, null, false);
		viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		
		// Each button gets its own listener instance, and the shared class branches on the clicked
		// view's id.
		headerView.findViewById(R.id.home_header_taobaobtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_jdbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_vipbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_couponbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_superreatebtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_tmallbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_signbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_recommendbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_taskbtn).setOnClickListener(new headerImageBtnClickedListener());
		headerView.findViewById(R.id.home_header_helpbtn).setOnClickListener(new headerImageBtnClickedListener());
		
		recommendContainer=headerView.findViewById(R.id.recommend);
		recommend1=(RoundCornerImage)headerView.findViewById(R.id.recommend_1);
		recommend2=(RoundCornerImage)headerView.findViewById(R.id.recommend_2);
		recommend3=(RoundCornerImage)headerView.findViewById(R.id.recommend_3);
		recommend4=(RoundCornerImage)headerView.findViewById(R.id.recommend_4);
		
		bannerAdapter = new BannerAdapter(getActivity(), bannerList);
		bannerAdapter.setOnBannerClickedListener(new BannerAdapter.OnBannerClickedListener() {
			@Override
			public void onBannerClicked(HuigouV1BannerModel model) {
				// The click does nothing until the user is logged in. A URL containing
				// "type=taobao" opens the taoke page; any other URL opens the advert web page with
				// title, URL, image and fanli=false.
				if (isLoginOrGoToLogin()) {
					String url=model.getUrl();
					//判断是不是淘客链接
					if(url.contains("type=taobao")){
                        UIHelper.showTaokePage(getActivity(), url);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("title", model.getTitle());
						bundle.putString("url",model.getUrl());
						bundle.putString("thumbmp",model.getImg());
						bundle.putBoolean("fanli",false);
						UIHelper.showAdvWeb(getActivity(), bundle);
					}
				}
			}
		});
		viewPager.setAdapter(bannerAdapter);
		indicator.setViewPager(viewPager);
		
		// Refills the four slots if an earlier fetch already stored recommendations, for example
		// when the header is built again; otherwise nothing changes.
		setRecommendData(false);
		
		return headerView;
	}

	@Override
	protected ListBaseAdapter getListAdapter() {
		return new YouhuiAdapter();
	}

	@Override
	protected String getCacheKeyPrefix() {
		return CACHE_KEY_PREFIX;
	}

	@Override
	protected ListEntity parseList(String response) throws Exception {
		// The whole JSON text becomes a HuigouV1TejiaListResponse, which the base class uses as
		// the ListEntity.
		HuigouV1TejiaListResponse list= gson.fromJson(response, HuigouV1TejiaListResponse.class);
		return list;
	}


	@Override
	protected ListEntity readList(Serializable seri) {
		// The cached object must be a HuigouV1TejiaListResponse, or the cast throws
		// ClassCastException.
		return (HuigouV1TejiaListResponse) seri;
	}

	@Override
	protected void sendRequestData(boolean online){
		//获取推荐
		getRecommend(false);
		//从缓存读取轮播信息
        new CacheReadTask(getActivity()).execute(CACHE_KEY_BANNER);
        Map<String, String> map = new HashMap<>();              													
        map.put("cid", "" + cid);
        map.put("page", "" + mCurrentPage);
        // Asks for six items per page, with the page number taken from the base class's
        // mCurrentPage.
        map.put("number", "6");    
        super.getRemoteList("/v1/tejia", map, false);
        //获取图广告列表
        getRemoteImageList(false);
	}

	/**
	 * Adds the uid only when it is non-empty, so a logged-out user's request carries no
	 * parameters.
	 */
	private void getRecommend(final boolean useHttpDegrade){
    	//请求参数
    	String uid = AppContext.instance().getUserInfo("user.uid");
    	final Map<String, String> map = new HashMap<>();
    	if(!StringUtils.isEmpty(uid)){
			  map.put("uid", uid);
		  }
        // useHttpDegrade selects which Retrofit instance BaseApplication returns.
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1RecommendGetAPIService apiService = retrofit.create(HuigouV1RecommendGetAPIService.class);
        Call<JsonObject> call = apiService.getRecommend(ApiClientHelper.getUserAgent(),map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            	try{
	            	// A null body makes Gson return null, so getStatus throws and control reaches
	            	// the catch below.
	            	HuigouV1RecommendGetResponse result = gson.fromJson(response.body(), HuigouV1RecommendGetResponse.class);  
					if ("success".equals(result.getStatus())) {
						List<HuigouV1RecommendModel> list=result.data;
						// Only a list of exactly four fills the four slots; a list of 3 or 5
						// entries, or null, hides the strip instead.
						if(list!=null&&list.size()==4){
							recommendList=list;
				  			// Sorts ascending by position, so positions 3,1,4,2 end up in slots 1
				  			// to 4 as 1,2,3,4.
				  			Collections.sort(recommendList, new Comparator<HuigouV1RecommendModel>() {
				  			@Override
				            public int compare(HuigouV1RecommendModel lhs, HuigouV1RecommendModel rhs) {
				               return lhs.getPosition()-rhs.getPosition() ;
				                }
				            });
				  			setRecommendData(true);
						}else{
							recommendContainer.setVisibility(View.GONE);
						}
			    	} else if ("error".equals(result.getStatus())) {
			    	} 
               }catch (Exception e) {
            	   // A parse failure shows a toast and reports the request parameters, the raw
            	   // body and the exception through TLog.
            	   AppContext.showCommonToast("解析精品推荐失败", getActivity());
            	   TLog.tractError("获取推荐数据失败", "v1/Recommend", new Gson().toJson(map), "message:数据解析失败 \n\n response:"+response.body()+"\n\nexception:"+e.toString());
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            	// The first failure retries once with useHttpDegrade true, and a second failure
            	// hides the strip, so there are at most two attempts.
            	if(!useHttpDegrade){
            		getRecommend(true);
        		}else{
        			recommendContainer.setVisibility(View.GONE);
        		}
            }
        });
	}
	
	/**
	 * notify is true only after a fresh fetch, and the grid adapter is refreshed only if it
	 * already exists.
	 */
	private void setRecommendData(boolean notify){
		if(recommendList!=null){
			recommendContainer.setVisibility(View.VISIBLE);
			// Indices 0 to 3 are in range because getRecommend stores only lists of size four.
			setRecommendData(recommend1,recommendList.get(0));
			setRecommendData(recommend2,recommendList.get(1));
			setRecommendData(recommend3,recommendList.get(2));
			setRecommendData(recommend4,recommendList.get(3));
			if(notify&&mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setRecommendData(RoundCornerImage view,final HuigouV1RecommendModel data){
		view.setImageUrlWithoutZoom(data.getImg());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = data.getJump_url();
				// Because of short-circuit evaluation, a URL with no colon ignores the click
				// without checking login; only URLs that contain a colon can prompt for login or
				// go on to processScheme.
				if(url.indexOf(":")!=-1&&isLoginOrGoToLogin()){
					Bundle bundle=new Bundle();
					bundle.putString("title", "购物要返利，就来示例商城");
					bundle.putString("url",data.getJump_url());
					bundle.putString("thumbmp",data.getImg());
					UIHelper.processScheme(getActivity(),url,bundle);
				}
			}
		});
	}
	
	/**
     * 顶部入口按钮点击
     */
    public class headerImageBtnClickedListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Taobao search is the one button that works without login; every other button first
			// passes isLoginOrGoToLogin.
			if(v.getId()==R.id.home_header_taobaobtn){
				UIHelper.showTaobaoSearch(getActivity());
				return;
			}
			if(!isLoginOrGoToLogin()){
				return;
			}
			switch (v.getId()) {
				// Each mall button passes showMallWeb a numeric mall id, a display name and a rate
				// string.
				case R.id.home_header_superreatebtn:
					UIHelper.showMallWeb(getActivity(), 5, "苏宁易购", "2.8%");
					break;
				case R.id.home_header_couponbtn:
					UIHelper.showMallWeb(getActivity(), 4, "聚美优品", "4.8%");
					break;
				case R.id.home_header_jdbtn:
					UIHelper.showMallWeb(getActivity(), 1, "京东商城", "2.4%");
					break;
				case R.id.home_header_vipbtn:
					UIHelper.showMallWeb(getActivity(), 7,"唯品会","2.1%");
					break;
				case R.id.home_header_tmallbtn:
					UIHelper.showTianMallWeb(getActivity());
					break;
				case R.id.home_header_recommendbtn:
					UIHelper.showRecommendWeb(getActivity());
					break;	
				case R.id.home_header_signbtn:
					UIHelper.showMallWeb(getActivity(), 3, "1号店","3.5%");
					break;		
				case R.id.home_header_taskbtn:
					UIHelper.showTaskCenterWeb(getActivity());
					break;
				case R.id.home_header_helpbtn:
					UIHelper.showSimpleBackWebview(getActivity(), "帮助中心","http://m.v3.app.example/help/index");
					break;		
			}
		}
  }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is the grid position minus two, so a click at position 2 reads adapter
		// item 0.
		HuigouV1TejiaModel cell=(HuigouV1TejiaModel)mAdapter.getItem(position-2);
		if(cell!=null&&isLoginOrGoToLogin()){
			String uid = AppContext.instance().getUserInfo("user.uid");
			if (uid == null || uid.equals("")) {
				UIHelper.showLogin(getActivity());
			} else {
				UIHelper.showTaokeItemDetailByOpenItemId(getActivity(),""+cell.getIID(),"0");
			}
		}
	}

	
	 /**获取广告轮播图数据*/
	 protected void getRemoteImageList(final boolean useHttpDegrade) {
		 // Asks for five banners and adds the uid only when it is non-empty.
		 String uid = AppContext.instance().getUserInfo("user.uid");
	    Map<String, String> map = new HashMap<>();
	     map.put("number", "5");															
	     if(!StringUtils.isEmpty(uid)){
	    	 map.put("uid", uid);
	     }
	     Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
	     HuigouV1BannerGetAPIService apiService = retrofit.create(HuigouV1BannerGetAPIService.class);
	     Call<JsonObject> call = apiService.getBanner(ApiClientHelper.getUserAgent(),map);
	     call.enqueue(new Callback<JsonObject>() {
	            @Override
	            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
	            	try{
	            	HuigouV1BannerGetResponse result = gson.fromJson(response.body(), HuigouV1BannerGetResponse.class);  
					if ("success".equals(result.getStatus())) {
						if(result.data!=null){
							// The response is cached in the background and also shown at once; a
							// null data list leaves the current banners in place.
							new SaveCacheTask(getActivity(), result, CACHE_KEY_BANNER).execute();
				        	setBanner(result.data);
						}
					} else if ("error".equals(result.getStatus())) {
				    } 
	               }catch (Exception e) {
	            	   // Unlike getRecommend, a banner parse failure only shows a toast and
	            	   // reports nothing.
	            	   AppContext.showCommonToast("解析轮播数据失败", getActivity());
	                }
	            }
	            @Override
	            public void onFailure(Call<JsonObject> call, Throwable t) {
	            	// Retries once with useHttpDegrade, then reports the failure through the base
	            	// class's executeOnLoadDataError with an empty message.
	            	if(!useHttpDegrade){
	            		getRemoteImageList(true);
	        		}else{
	        			executeOnLoadDataError("");
	        		}
	            }
	        });
	    }

	/**
	 * Replaces the field reference and passes the same list to the adapter, so the two stay in
	 * step.
	 */
	private void setBanner(List<HuigouV1BannerModel> list){
		bannerList=list;
		bannerAdapter.setList(bannerList);
	}
	
	 
	 
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns true only when both uid and sessionKey are non-empty; otherwise it opens the login
	 * screen as a side effect and returns false.
	 */
	public boolean isLoginOrGoToLogin() {
		boolean b = true;
		String uid = AppContext.instance().getUserInfo("user.uid");
		String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
		if (uid == null || uid.equals("") || sessionKey == null || sessionKey.equals("")) {
				b = false;
				UIHelper.showLogin(getActivity());
		}
		return b;
	}

private class CacheReadTask extends AsyncTask<String, Void, ListEntity> {
		
    	/**
    	 * A weak reference, so a pending task does not keep the Activity from being
    	 * garbage-collected.
    	 */
    	private WeakReference<Context> mContext;

		private CacheReadTask(Context context) {
            mContext = new WeakReference<>(context);
        }
		
		@Override
		protected ListEntity doInBackground(String... params) {
			Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
			HuigouV1BannerGetResponse list = null;
			if (seri == null) {
				list = null;
			} else {
				// Assumes the banner key holds the HuigouV1BannerGetResponse that SaveCacheTask
				// wrote.
				list = (HuigouV1BannerGetResponse) seri;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ListEntity list) {
			super.onPostExecute(list);
			// When nothing is cached, as on first launch, the carousel stays empty until the
			// network call fills it.
			if (list != null) {
				HuigouV1BannerGetResponse response=(HuigouV1BannerGetResponse)list;
				setBanner(response.data);
			}
		}
	}
}
