/*
 * Weex module that lets page scripts navigate. push and open route a URL through Route; close and
 * pop either finish the hosting activity or broadcast a finish request for a named anchor;
 * setPageAnchor registers anchors on the hosting AbsWeexActivity. Each call parses a JSON string,
 * acts on the context of mWXSDKInstance and, if a callback is given, answers with a map holding
 * "result" and sometimes "msg".
 */
package com.galdanex.fanli.weex.module.navigator;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galdanex.fanli.eventbus.FinishActivityEvent;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.weex.AbsWeexActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.greenrobot.eventbus.EventBus;

/**
 * 封装导航
 */
public class XLLNavigatorModule extends WXModule {

  private static final String                  TAG           = "Navigator";
  private static final String                  INSTANCE_ID   = "instanceId";
  private static final String                  WEEX          = "com.taobao.android.intent.category.WEEX";
  private static final String                  URL           = "url";

  //设置页面锚点
  @JSMethod(uiThread = true)
  public void setPageAnchor(String param, JSCallback callback) {

    Map<String, Object> result;

    try {
      com.alibaba.fastjson.JSONObject obj = JSON.parseObject(param);
      String anchors = obj.getString("anchors");

      // A missing or empty anchors value, or a host that is not an AbsWeexActivity, changes
      // nothing but still reports success.
      if(!TextUtils.isEmpty(anchors)) {
        if (mWXSDKInstance.getContext() instanceof AbsWeexActivity) {
          AbsWeexActivity weexActivity = (AbsWeexActivity) mWXSDKInstance.getContext();
          String[] anchorArray = anchors.split(",");
          // split drops trailing empty strings, so "a,b" yields two anchors while ",," yields none
          // and takes this failure branch.
          if(anchorArray.length == 0) {
            result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg","设置 anchor 错误，anchor 长度不能为 0");
            if (callback != null) {
              callback.invoke(result);
            }
            return;
          }
          for(int i=0; i < anchorArray.length; i++) {
            weexActivity.addAnchor(anchorArray[i]);
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      result = new HashMap<>();
      result.put("result", "failed");
      result.put("msg","parse exception");
      if (callback != null) {
        callback.invoke(result);
      }
      return;
    }

    result = new HashMap<>();
    result.put("result", "success");
    if (callback != null) {
      callback.invoke(result);
    }
  }

  @JSMethod(uiThread = true)
  public void open(String param, JSCallback callback) {
    //等同 push
    push(param, callback);
  }

  @JSMethod(uiThread = true)
  public void close(String param, JSCallback callback) {
    Map<String, Object> result;

    // With no parameter the current activity finishes at once; parsed JSON without an anchor does
    // the same in the inner else branch.
    if (!TextUtils.isEmpty(param)) {
      //指定某个页面 (页面锚点)

      try {
        com.alibaba.fastjson.JSONObject obj = JSON.parseObject(param);
        String anchor = obj.getString("anchor");

        if(!TextUtils.isEmpty(anchor)) {
          // The current activity is not finished here; the event only carries the anchor name to
          // whichever subscribers handle FinishActivityEvent.
          EventBus.getDefault().post(new FinishActivityEvent(anchor));
        } else {
          Activity activity = (Activity) mWXSDKInstance.getContext();
          activity.finish();
        }

      } catch (Exception e) {
        e.printStackTrace();
        result = new HashMap<>();
        result.put("result", "failed");
        result.put("msg","parse exception");
        if (callback != null) {
          callback.invoke(result);
        }
        return;
      }
    } else {
      Activity activity = (Activity) mWXSDKInstance.getContext();
      activity.finish();
    }

    result = new HashMap<>();
    result.put("result", "success");
    if (callback != null) {
      callback.invoke(result);
    }
  }

  @JSMethod(uiThread = true)
  public void push(String param, JSCallback callback) {

    // The reply starts as success and failures only add a msg, so a failed route still answers
    // with result "success" plus msg "route error:...".
    Map<String, Object>       result = new HashMap<>();
    result.put("result", "success");

    Log.e(TAG, "push:------------ " + param);

    try {
      com.alibaba.fastjson.JSONObject obj = JSON.parseObject(param);
      String   url      = obj.getString("route");
      String animatedStr = obj.getString("animated");
      // Animation stays on unless the value is exactly the string "false", so a missing value also
      // animates.
      boolean animated = !"false".equals(animatedStr);
      String finish_current_context_param = obj.getString("finishCurrentContext");
      boolean is_finish = false;
      if("true".equals(finish_current_context_param)) {
        is_finish = true;
        if(needShowAlert(url)) {
           // 由目标路由负责关闭当前页面
           url += (url.contains("?") ? "&" : "?") + "finish_current_context=true";
           is_finish = false;
        }
      }
      // An empty route skips navigation, but the finish step below still runs if it was requested.
      if (!TextUtils.isEmpty(url)) {
        boolean state = Route.routeString(mWXSDKInstance.getContext(), url, animated);
        if (!state) {
          result.put("msg", "route error:" + param);
        }
      }
      // Finishing comes after the Route.routeString call, so navigation is started before the
      // current activity is closed.
      if (is_finish) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        activity.finish();
      }
    } catch (Exception e) {
      result.put("msg", "route error:" + e.getMessage());
      e.printStackTrace();
    }
    if (callback != null) {
      callback.invoke(result);
    }
  }

  @JSMethod(uiThread = true)
  public void pop(String param, JSCallback callback) {
    //等同 close
    close(param, callback);
  }

  /**
   * 是否可以使用警告弹窗告知用户
   */
  public boolean needShowAlert(String url) {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if("baichuan".equals(host)) {
          return true;
      }

      if("jd".equals(host)) {
          return true;
      }

      if("native".equals(host)) {
          // 需要特殊处理的 native 路由类型
          String type = uri.getQueryParameter("_tpl_type");
          if (type == null) {
              return false;
          }
          switch (type) {
              case "open_wechat_mini_program":
              case "open_app":
              case "open_app_package_name":
              case "rating_app":
              case "wechat_subscribe_message":
              case "change_taobao_account":
                  return true;
              default:
                  break;
          }
      }

      return false;
  }

}
