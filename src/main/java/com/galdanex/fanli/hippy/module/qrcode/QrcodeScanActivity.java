/*
 * Shows a ZXing camera preview with a scan frame and decodes codes either from live frames or from
 * one image picked from the gallery, and both routes end in onScanQRCodeSuccess. The camera
 * follows visibility: onStart opens it and starts spotting, onStop closes it, and onDestroy
 * releases the view. The darkness callback edits the frame's hint text, and two buttons switch the
 * torch on and off while swapping which of them is shown. Picking an image first needs the camera
 * permission, then goes through an optional crop before the file is decoded.
 */
package com.galdanex.fanli.hippy.module.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.R;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.weex.module.image.Glide4Engine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Scanner screen. It hands a decoded result to subscribers through EventBus as QrcodeScanSuccess
 * and then finishes; when it closes for good it posts a QrcodeScanSuccess with null data, so a
 * scan left without a code is answered too. It sets no activity result.
 */
public class QrcodeScanActivity extends AppCompatActivity implements QRCodeView.Delegate, View.OnClickListener {

    private final static String TAG = QrcodeScanActivity.class.getSimpleName();
    /**
     * The scanner view, set in onCreate; every lifecycle method and callback below uses it, so
     * none of them may run before onCreate has assigned it.
     */
    private ZXingView mZXingView;
    /**
     * Torch buttons: each click in onClick makes one of this pair visible and the other invisible,
     * so only the button for the opposite action is shown.
     */
    private LinearLayout openFlashlight;
    private LinearLayout closeFlashlight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));
        setContentView(R.layout.qrcode_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mZXingView = findViewById(R.id.zxingview);
        // Registers this activity as the delegate, so decoded text, brightness changes and
        // camera-open errors arrive at the callbacks below.
        mZXingView.setDelegate(this);
        findViewById(R.id.select_picture).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        openFlashlight = findViewById(R.id.open_flashlight);
        closeFlashlight = findViewById(R.id.close_flashlight);
        openFlashlight.setOnClickListener(this);
        closeFlashlight.setOnClickListener(this);

        // Posted on the view, so it runs on the main thread 200 ms later, in addition to the call
        // made in onStart.
        mZXingView.postDelayed(() -> {
            mZXingView.startSpotAndShowRect();
        }, 200);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera must be open before spotting starts; this pairs with stopCamera in onStop, so
        // each return to the screen reopens it.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the screen stops being visible. onStart restarts it, as
        // do the delayed start in onCreate and onActivityResult.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        // isFinishing is true after finish() or back, and false when the system destroys the
        // screen to recreate it, so a rotation posts nothing.
        if (isFinishing()) {
            EventBus.getDefault().post(new QrcodeScanSuccess(null));
        }
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        // Posted before finish(), so a subscriber receives the decoded text before the null event
        // that onDestroy sends later.
        EventBus.getDefault().post(new QrcodeScanSuccess(result));
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The hint sits at the end of the scan box's tip text. For a tip "X", darkness gives "X"
        // plus the newline and the hint, a second dark report changes nothing because of the
        // contains check, and brightness cuts the text back to "X".
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Everything from the hint onward is dropped, including any text that was added
                // after it.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // An open error is only logged; the screen stays open and nothing is posted until it
        // closes.
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        // Any click from a view whose id is not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.select_picture:
                // The gallery opens only when the camera permission is granted; on refusal a long
                // toast is shown and no picker starts.
                PermissionX
                        .init(this)
                        .permissions(Manifest.permission.CAMERA)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason((scope, deniedList) -> {
                            // Because explainReasonBeforeRequest is set, this rationale dialog
                            // comes before the system prompt.
                            scope.showRequestReasonDialog(deniedList, "“惠购网”需要访问您的相机，为了帮您扫描二维码或者拍摄照片修改头像等功能", "同意", "不同意");
                        })
                        .onForwardToSettings((scope, deniedList) -> {
                            // Reached for permissions the system will no longer prompt for; the
                            // dialog points the user to the app's settings page.
                            scope.showForwardToSettingsDialog(deniedList, "“惠购网”需要访问您的相机，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意");
                        })
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                selectImage();
                            } else {
                                Toast.makeText(this, "您没有”惠购网”访问相机的权限。", Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.open_flashlight:
                // INVISIBLE rather than GONE keeps the hidden button's space in the layout, so the
                // visible one does not move.
                mZXingView.openFlashlight();
                closeFlashlight.setVisibility(View.VISIBLE);
                openFlashlight.setVisibility(View.INVISIBLE);
                break;
            case R.id.close_flashlight:
                mZXingView.closeFlashlight();
                closeFlashlight.setVisibility(View.INVISIBLE);
                openFlashlight.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the gallery for a single image, with preview and an optional UCrop step. The chosen
     * file is decoded by the scanner view, whose result arrives at onScanQRCodeSuccess exactly
     * like a camera scan.
     */
    private void selectImage() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(Glide4Engine.createGlideEngine())
                .setMaxSelectNum(1)
                .setCropEngine(new CropFileEngine() {
                    @Override
                    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                        // The crop output is capped at 800 by 800 pixels.
                        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource)
                                .withMaxResultSize(800, 800);
                        // Started from the picker's fragment with the picker's request code, so
                        // the crop result goes back to the picker.
                        uCrop.start(fragment.getActivity(), fragment, requestCode);
                    }
                })
                .isPreviewImage(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Decode the first available path of the selected image
                        if (result.get(0).getCompressPath() != null) {
                            // The paths are tried in this order: compressed, cropped, original,
                            // real. If all four are null, no decode runs.
                            mZXingView.decodeQRCode(result.get(0).getCompressPath());
                        } else if (result.get(0).getCutPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getCutPath());
                        } else if (result.get(0).getOriginalPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getOriginalPath());
                        } else if (result.get(0).getRealPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getRealPath());
                        }
                    }

                    // Cancelling the picker posts nothing and keeps this screen open.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Spotting restarts after any returned result, whatever the request code or result code.
        mZXingView.startSpotAndShowRect();
    }
}
