/*
 * Exposes a JS-callable scan method to Weex pages that opens QrcodeScanActivity and reports the
 * scanned text back as a map. scan first makes sure camera permission is held, requesting it with
 * explanation dialogs when needed, then openScanActivity starts the scanner and keeps a callback
 * in a field until onActivityResult delivers the "result" extra. Replies are {result: success,
 * data: text} or {result: failed}.
 */
package com.galdanex.fanli.weex.module.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import java.util.HashMap;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLQrcodeModule extends WXModule {
    private static final String TAG = "qrcodeModule";
    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    private static final int REQUEST_CODE = 12345;
    /**
     * Holds only the most recent scan's callback; a second scan before the first returns replaces
     * it.
     */
    private ScanQrcodeCallback scanQrcodeCallback;

    @JSMethod(uiThread = true)
    public void scan(JSCallback callback) {
        if (PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.CAMERA)) {
            openScanActivity(callback);
        } else {
            // The Weex instance's context must be a FragmentActivity here for the permission
            // request to be built.
            PermissionX.init((FragmentActivity)mWXSDKInstance.getContext())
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
                            openScanActivity(callback);
                        } else {
                            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“惠购网”访问相机权限。", Toast.LENGTH_LONG).show();
                            if (callback != null) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("result", "failed");
                                callback.invoke(map);
                            }
                        }
                    });
        }
    }

    private void openScanActivity(JSCallback callback) {
        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(new Intent(mWXSDKInstance.getContext(), QrcodeScanActivity.class), REQUEST_CODE);
        // Setting the field just after the launch still comes before any reply, because the
        // scanner's result arrives through onActivityResult on a later turn of the UI thread.
        scanQrcodeCallback = result -> {
            if (callback != null) {
                // A null result, as when the scanner returned no "result" extra, maps to failed.
                if (result != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", "success");
                    map.put("data", result);
                    callback.invoke(map);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", "failed");
                    callback.invoke(map);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with this request code reaches the callback; other result codes, such as
        // the scanner's back button finishing without setting a result, call nothing.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            if (scanQrcodeCallback != null && data != null) {
                scanQrcodeCallback.onResult(data.getStringExtra("result"));
            }
        }
    }

    public interface ScanQrcodeCallback {
        void onResult(String result);
    }
}
