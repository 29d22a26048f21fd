package com.valbefen.action;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.valbefen.param.HybridParamAnimation;
import com.valbefen.param.HybridParamForward;
import com.valbefen.ui.HybridWebViewActivity;
import com.valbefen.utils.ActivityUtil;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.util.Date;

/**
 * 页面跳转
 */
public class HybridActionForward extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        Log.e("HybridActionForward", "onAction: " + params);
        try
        {
			// Any exception from here on, a Gson parse error included, is caught below, printed
			// and dropped.
			HybridParamForward hybridParam = mGson.fromJson(params, HybridParamForward.class);
			switch (hybridParam.type)
			{
			case NATIVE:
				// With the scheme prefixed, topage "baichuan/item_detail" gives host "baichuan"
				// and path "/item_detail"; host and path tests ignore case.
				Uri uri = Uri.parse("hybrid://" + hybridParam.topage);
				String host = uri.getHost();
				String path = uri.getPath();
                Log.e("forword", "onAction: " + host + "\npath:" + path);
				if (host.equalsIgnoreCase("web"))
				{
					String title = "";
					if (hybridParam != null)
					{
						title = hybridParam.param.get("title");
					}
					UIHelper.showSimpleBackWebview(webView.getContext(), hybridParam.param.get("url"), title);
				}
				else if(host.equalsIgnoreCase("baichuan"))
				{
					path=uri.getPath();
					if(path.equalsIgnoreCase("/item_detail"))
					{
						String id = hybridParam.param.get("id");
						String rate = hybridParam.param.get("rate");
						// These branches cast the context to Activity, so the WebView must be
						// hosted in one; otherwise the ClassCastException ends in the catch.
						UIHelper.showTaokeItemDetailByOpenItemId((Activity) webView.getContext(), id, rate);
					}else if (path.equalsIgnoreCase("/web")){
                        String url = hybridParam.param.get("url");
                        UIHelper.showTaokePage((Activity)webView.getContext(),url);
                    }
                    else if (path.equalsIgnoreCase("/rebate_super")){
                        String id = hybridParam.param.get("id");
                        // This route reads its rate from commission_rate, not from rate as
                        // item_detail does.
                        String rate = hybridParam.param.get("commission_rate");
                        String jump_url = hybridParam.param.get("jump_url");
                        UIHelper.openSuperRebate((Activity)webView.getContext(),id,rate,jump_url);
                    }
                    else if (path.equalsIgnoreCase("/order_detail")){
                        String orderId = hybridParam.param.get("orderid");
                        // The raw orderid value is appended unencoded as the bizOrderId query
                        // parameter.
                        UIHelper.showTaokePage((Activity)webView.getContext(),"http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId="+orderId);
                    }

				}
				else if(host.equalsIgnoreCase("system"))
				{
					path=uri.getPath();
					if(path.equalsIgnoreCase("/check_update"))
					{
						UIHelper.checkAppUpdate((Activity)webView.getContext());
					}
					else if(path.equalsIgnoreCase("/aliopentype"))
					{
						// "native" also saves the current time in milliseconds as a second entry,
						// "h5" saves only the mode, and any other value changes nothing.
						String type=hybridParam.param.get("type");
						if("native".equals(type))
						{
							AppContext.instance().saveUserInfo("aliopentype", "native");
							String timeNow=new Date().getTime()+"";
							AppContext.instance().saveUserInfo("lastSettingTaobaoOpenTypeNativeTime", timeNow);
						}
						else if("h5".equals(type))
						{
							AppContext.instance().saveUserInfo("aliopentype", "h5");
						}
					}
				}else if(host.equalsIgnoreCase("taobao_Search")){

					//调起淘宝搜索
					UIHelper.showTaobaoSearch(webView.getContext());
				}
				else if(host.equalsIgnoreCase("my")){
					path=uri.getPath();
					if(path.equalsIgnoreCase("/order_lists")){
						String type=hybridParam.param.get("type");
						// "taobao" passes the index parsed from currentItem, "mall" takes no
						// index, and any other type does nothing.
						if(type.equalsIgnoreCase("taobao")){
							//淘宝订单
							String currentItem=hybridParam.param.get("currentItem");
							int iCurrentItem= StringUtils.toInt(currentItem);
							UIHelper.showMyTaobaoOrder(webView.getContext(),iCurrentItem);
						}else if(type.equalsIgnoreCase("mall")){
							//商城订单
							UIHelper.showMyMallOrder(webView.getContext());
						}
					}
					else if(path.equalsIgnoreCase("/shop_cart"))//打开购物车
					{
						UIHelper.openShopCart((Activity)webView.getContext());
					}
				}
				break;
			case H5:
				// Only an explicit NONE reuses this WebView; a null animate fails this check and
				// opens a new activity.
				if (HybridParamAnimation.NONE.equals(hybridParam.animate))
				{
					webView.loadUrl(hybridParam.topage);
				}
				else
				{
					// The bundle carries topage, the animation and the hasnavgation flag; the
					// animation also goes to toSimpleActivity as its own argument.
					Bundle bundle = new Bundle();
					bundle.putString("intent_extra_key_topage", hybridParam.topage);
					bundle.putSerializable("intent_extra_key_animation", hybridParam.animate);
					bundle.putBoolean("intent_extra_key_hasnavgation", hybridParam.hasnavgation);
					ActivityUtil.toSimpleActivity(webView.getContext(), HybridWebViewActivity.class,hybridParam.animate, bundle);
				}
				break;
			}
			// Runs after either route, so both can close the calling page; a non-Activity context
			// is left open.
			if (hybridParam.closecurrentpage)
			{
				Context context = webView.getContext();
				if (context instanceof Activity)
				{
					((Activity) context).finish();
					// overridePendingTransition must come straight after finish() to apply to this
					// exit, so these two calls must stay in this order.
					appendAnimation(context,hybridParam.animate);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Null or PUSH picks the right-in/left-out pair, POP left-in/right-out, PRESENT
     * bottom-in/top-out; any other value such as NONE keeps the system default transition.
     */
    private static void appendAnimation(Context context,HybridParamAnimation animation)
    {
    	if(context instanceof Activity)
    	{
        	if(animation==null||animation.equals(HybridParamAnimation.PUSH))
        	{
        		((Activity) context).overridePendingTransition(R.anim.hybrid_right_in, R.anim.hybrid_left_out);
        	}
        	else if(animation.equals(HybridParamAnimation.POP))
        	{
        		((Activity) context).overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
        	}
        	else if(animation.equals(HybridParamAnimation.PRESENT))
        	{
        		((Activity) context).overridePendingTransition(R.anim.hybrid_bottom_in, R.anim.hybrid_top_out);
        	}
    	} 	
    }
    
}
