/*
 * Shows native toasts and dialogs on the host Activity for script calls, and answers each call
 * through the promise with JSON. Every entry point parses its parameter string first; null or
 * unparseable input produces an error callback and nothing is shown. toast reuses one Toast
 * instance. alert, confirm and prompt each build an AlertDialog that only its own buttons can
 * resolve, then register it with tracking. destroy dismisses the most recently tracked dialog if
 * it is still showing.
 */
package com.galdanex.fanli.hippy.module.modal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * 系统弹框，包含 toast，alert，confirm，prompt 四个方法
 */
@HippyNativeModule(name = "xllModalModule")
public class XLModalModule extends HippyNativeModuleBase {

    public static final String TAG = "XLModalModule";

    public static final String MESSAGE = "message";         //弹框消息
    public static final String DURATION = "duration";       //toast持续时长
    public static final String TITLE = "title";             //弹框标题
    public static final String OK_TITLE = "okTitle";       //"确定"按钮的文案
    public static final String CANCEL_TITLE = "cancelTitle";       //"取消"按钮的文案
    public static final String DEFAULT = "default";       //输入框默认文案
    public static final String RESULT = "result";       //按钮点击结果
    public static final String DATA = "data";       //弹框回调数据
    public static final String OK = "OK";       //确定 点击
    public static final String CANCEL = "Cancel";       //取消 点击

    /**
     * Cast from the engine's global context in the constructor; every Toast and dialog is created
     * on it.
     */
    private Activity mActivity;
    /**
     * Created on the first toast call and reused afterwards, so a new message replaces the text of
     * the current toast.
     */
    private Toast toast;
    /**
     * Most recently shown dialog, or null once that dialog has been dismissed; read by destroy.
     */
    private Dialog activeDialog;

    public XLModalModule(HippyEngineContext context) {
        super(context);

        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * 显示 toast
     * @param callbackId
     * @param param         参数 JSON 字符串
     * @param promise       执行结果的回调
     */
    @HippyMethod(name = "toast")
    public void toast(int callbackId, String param, Promise promise) {

        JSONObject paramObj;
        try {
            paramObj = JSONObject.parseObject(param);
            if (paramObj == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        String message = paramObj.getString(MESSAGE);
        // Any "duration" of 3 or less, or no "duration" key, keeps the short length; for example 5
        // gives LENGTH_LONG and 3 gives LENGTH_SHORT.
        int duration = Toast.LENGTH_SHORT;
        if (paramObj.containsKey(DURATION)) {
            int temp = paramObj.getInteger(DURATION);
            if (temp > 3) {        //大于 3 时使用长时长
                duration = Toast.LENGTH_LONG;
            }
        }
        if (toast == null) {
            toast = Toast.makeText(mActivity, message, duration);
        } else {
            toast.setDuration(duration);
            toast.setText(message);
        }

        // Gravity is set on every call, because the reused instance is shown again here.
        toast.setGravity(Gravity.CENTER, 0,0);      //显示在屏幕中间
        toast.show();
    }

    /**
     * 显示 alert 弹框
     * @param callbackId
     * @param param         参数 JSON 字符串
     * @param promise       执行结果的回调
     */
    @HippyMethod(name = "alert")
    public void alert(int callbackId, String param, Promise promise) {
        JSONObject paramObj;
        try {
            paramObj = JSONObject.parseObject(param);
            if (paramObj == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String title = paramObj.getString(TITLE);
        String message = paramObj.getString(MESSAGE);
        String okTitle = paramObj.getString(OK_TITLE);
        String cancelTitle = paramObj.getString(CANCEL_TITLE);

        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        // If neither label is given, the dialog falls back to a single positive button with the
        // default label.
        if (StringUtils.isEmpty(okTitle) && StringUtils.isEmpty(cancelTitle)) {      //两个都为null或空时
            okTitle = "确定";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if(!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // A button is added only for a non-empty label, so passing just cancelTitle gives a dialog
        // with only a negative button.
        if(!StringUtils.isEmpty(okTitle)) {
            final String okTitleFinal = okTitle;
            builder.setPositiveButton(okTitle, (dialog,which) -> {
                dialog.dismiss();
                // The reply carries the clicked button's label text, so the caller tells the
                // buttons apart by the labels it passed or the defaults.
                CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                    {
                        put("button",okTitleFinal);
                    }
                });
            });
        }

        if(!StringUtils.isEmpty(cancelTitle)) {
            final String cancelTitleFinal = cancelTitle;
            builder.setNegativeButton(cancelTitle, (dialog,which) -> {
                dialog.dismiss();
                CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                    {
                        put("button",cancelTitleFinal);
                    }
                });
            });
        }

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; the promise is resolved only from a button
        // click.
        dialog.setCanceledOnTouchOutside(false);    //点弹框外部不消失
        dialog.show();
        tracking(dialog);

    }

    /**
     * 显示 confirm 弹框
     * @param callbackId
     * @param param         参数 JSON 字符串
     * @param promise       执行结果的回调
     */
    @HippyMethod(name = "confirm")
    public void confirm(int callbackId, String param, Promise promise) {
        JSONObject paramObj;
        try {
            paramObj = JSONObject.parseObject(param);
            if (paramObj == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String title = paramObj.getString(TITLE);
        String message = paramObj.getString(MESSAGE);
        // "确定"和 "取消" 按钮文案都没传时，按钮文案使用默认文案
        String okTitle = paramObj.getString(OK_TITLE);
        String cancelTitle = paramObj.getString(CANCEL_TITLE);
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        // Any label left empty is filled in below, so confirm always shows both a positive and a
        // negative button.
        if(StringUtils.isEmpty(okTitle) && StringUtils.isEmpty(cancelTitle)) {
            okTitle = "确定";
        }

        if(StringUtils.isEmpty(okTitle)) {
            okTitle = "确定";
        }
        if(StringUtils.isEmpty(cancelTitle)) {
            cancelTitle = "取消";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if(!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        final String okTitleFinal = okTitle;
        builder.setPositiveButton(okTitle, (dialog,which) -> {
            dialog.dismiss();
            CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                {
                    put("button",okTitleFinal);
                }
            });
        });

        final String cancelTitleFinal = cancelTitle;
        // The cancel button also resolves with success; only the "button" label shows which choice
        // was made.
        builder.setNegativeButton(cancelTitle, (dialog,which) -> {
            dialog.dismiss();
            CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                {
                    put("button",cancelTitleFinal);
                }
            });
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);    //点弹框外部不消失
        dialog.show();
        tracking(dialog);
    }

    /**
     * 显示 prompt 弹框
     * @param callbackId
     * @param param         参数 JSON 字符串
     * @param promise       执行结果的回调
     */
    @HippyMethod(name = "prompt")
    public void prompt(int callbackId, String param, Promise promise) {
        JSONObject paramObj;
        try {
            paramObj = JSONObject.parseObject(param);
            if (paramObj == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String title = paramObj.getString(TITLE);
        String message = paramObj.getString(MESSAGE);
        String okTitle = paramObj.getString(OK_TITLE);
        String cancelTitle = paramObj.getString(CANCEL_TITLE);
        String defaultValue = paramObj.getString(DEFAULT);
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        if(StringUtils.isEmpty(okTitle) && StringUtils.isEmpty(cancelTitle)) {      //两个都为null或空时
            okTitle = "确定";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if(!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // 提供一个输入框
        final EditText editText = new EditText(mActivity);
        // Prefills the input with the "default" parameter; the user can edit it before pressing a
        // button.
        editText.setText(defaultValue);
        builder.setView(editText);
        // Unlike alert, each missing label gets its default here, so prompt always has both
        // buttons.
        if(TextUtils.isEmpty(okTitle)) {
            okTitle = "确定";
        }
        if(TextUtils.isEmpty(cancelTitle)) {
            cancelTitle = "取消";
        }
        final String okTitleFinal = okTitle;
        final String cancelTitleFinal = cancelTitle;
        builder.setPositiveButton(okTitle, (dialog,which) -> {
            dialog.dismiss();
            CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                {
                    put("button",okTitleFinal);
                    // Both buttons report the input's text as it is at click time, so a cancel
                    // still returns whatever was typed.
                    put("value",editText.getText().toString());
                }
            });
        }).setNegativeButton(cancelTitle, (dialog,which) -> {
            dialog.dismiss();
            CallBackUtil.callbackWithSuccess(mContext, promise, new JSONObject() {
                {
                    put("button",cancelTitleFinal);
                    put("value",editText.getText().toString());
                }
            });
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);    //点弹框外部不消失
        dialog.show();
        tracking(dialog);
    }

    /**
     * Records the dialog as active and clears the record when it is dismissed, but only if it is
     * still the recorded dialog. If dialog A is followed by dialog B, A's later dismissal leaves B
     * recorded.
     */
    private void tracking(Dialog dialog) {
        activeDialog = dialog;
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activeDialog == dialog) activeDialog = null;
            }
        });

    }

    @Override
    public void destroy() {
        // Only the most recently tracked dialog is dismissed here; the isShowing check skips a
        // dialog that is no longer on screen.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }
}
