/*
 * Hippy native module "xllQrcodeModule" exposing scan to JS. scan checks the camera permission on
 * the UI thread, starts QrcodeScanActivity and stores a callback bound to the promise. The
 * scanner's EventBus event then resolves that promise with result "success" and data, or with
 * result "failed" and msg. The module registers on EventBus when constructed and unregisters in
 * destroy.
 */
package com.galdanex.fanli.hippy.module.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.runtime.builtins.JSObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@HippyNativeModule(name = "xllQrcodeModule")
public class XLQrcodeModule extends HippyNativeModuleBase {

    private static final String TAG = XLQrcodeModule.class.getSimpleName();
    /**
     * Request code for startActivityForResult; nothing in this module reads an activity result by
     * it.
     */
    private static final int REQUEST_CODE = 12345;
    /**
     * The engine's global context, cast to Activity, so construction throws ClassCastException if
     * that context is not an Activity; scan casts it further to FragmentActivity for PermissionX.
     */
    private Activity mActivity;
    /**
     * Answer for the scan in progress; null when none is waiting. openScanActivity sets it, and
     * onEventMainThread clears it after it answers once.
     */
    private ScanQrcodeCallback scanQrcodeCallback;

    public interface ScanQrcodeCallback {
        void onResult(String result);
    }

    public XLQrcodeModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
        // Needed so events posted by the scanner reach onEventMainThread; destroy undoes it.
        EventBus.getDefault().register(this);
    }

    @HippyMethod(name = "scan")
    public void scan(int code, Promise promise) {
        // The permission check, the dialogs and the activity start all run on the UI thread, so
        // the promise is also answered from there.
        mActivity.runOnUiThread(() -> {
            // Already granted: the scanner opens at once, with no dialogs.
            if (PermissionX.isGranted(mActivity, Manifest.permission.CAMERA)) {
                openScanActivity(promise);
            } else {
                PermissionX
                        .init((FragmentActivity) mActivity)
                        .permissions(Manifest.permission.CAMERA)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason((scope, deniedList) -> {
                            scope.showRequestReasonDialog(deniedList, "“惠购网”想访问您的相机，为了帮您扫描二维码或者拍摄照片修改头像等功能", "同意", "不同意");
                        })
                        .onForwardToSettings((scope, deniedList) -> {
                            scope.showForwardToSettingsDialog(deniedList, "“惠购网”想访问您的相机，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意");
                        })
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                openScanActivity(promise);
                            } else {
                                Toast.makeText(mActivity, "您没有给“惠购网”访问相机权限。", Toast.LENGTH_LONG).show();
                                // On denial no scanner opens and the promise gets result "failed"
                                // with msg "permission denied".
                                callbackWithErrorMessage(promise, "permission denied");
                            }
                        });
            }
        });
    }

    private void openScanActivity(Promise promise) {
        Intent intent = new Intent(mActivity, QrcodeScanActivity.class);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
        // A scan still waiting is answered "failed" before a second scan takes its place.
        if (scanQrcodeCallback != null) {
            scanQrcodeCallback.onResult(null);
        }
        // Installed after the start is requested. This runs on the main thread and the scanner's
        // events are delivered there too, so no event can arrive before the callback exists.
        scanQrcodeCallback = result -> {
            if (result != null) {
                // Scanning "abc" resolves {result: "success", data: "abc"}; only PromiseImpl
                // promises are resolved.
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(new JSObject() {{
                        set("result", "success");
                        set("data", result);
                    }});
                }
            } else {
                // A null result, from the scanner closing without a code or from a newer scan
                // replacing this one, resolves as failed with an empty msg.
                callbackWithErrorMessage(promise, "");
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QrcodeScanSuccess event) {
        // Runs on the main thread. One answer per scan: the callback is dropped once it has
        // answered, so the null the scanner posts on closing after a scanned code is ignored.
        if (scanQrcodeCallback != null) {
            scanQrcodeCallback.onResult(event.data);
            scanQrcodeCallback = null;
        }
    }

    /**
     * Resolves {result: "failed", msg}. Promises that are not PromiseImpl are left unanswered.
     */
    private void callbackWithErrorMessage(final Promise promise, final String msg) {
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(new JSObject() {{
                set("result", "failed");
                set("msg", msg);
            }});
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this the bus no longer delivers scanner events here, and any pending callback is
        // left unanswered.
        EventBus.getDefault().unregister(this);
    }
}
