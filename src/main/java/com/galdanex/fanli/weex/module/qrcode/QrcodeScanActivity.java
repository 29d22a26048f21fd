/*
 * Runs a full-screen QR scanner that returns the decoded text to its caller through the activity
 * result, reading either the live camera feed or an image picked from the gallery. The scanner
 * view reports back through the delegate methods: a successful decode puts the text under the
 * "result" extra and finishes, while a change in light edits the hint under the scan box. Spotting
 * starts in onCreate after a short delay, again in onStart and after any returned activity result,
 * and stops in onStop, so the camera runs only while the screen is shown. The toolbar buttons
 * close the screen, switch the flashlight, or go through a camera permission check before opening
 * the picker.
 */
package com.galdanex.fanli.weex.module.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.R;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.weex.module.image.Glide4Engine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class QrcodeScanActivity extends AppCompatActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = QrcodeScanActivity.class.getSimpleName();
    private ZXingView mZXingView;
    /**
     * Flashlight buttons: exactly one of the two is visible at a time, and onClick swaps them
     * right after the torch is switched.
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
        mZXingView.setDelegate(this);
        findViewById(R.id.select_picture).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        openFlashlight = (LinearLayout) findViewById(R.id.open_flashlight);
        closeFlashlight = (LinearLayout) findViewById(R.id.close_flashlight);
        openFlashlight.setOnClickListener(this);
        closeFlashlight.setOnClickListener(this);

        // Spotting is started here after a 200 ms delay posted on the view's queue, in addition to
        // the call in onStart.
        mZXingView.postDelayed(() -> mZXingView.startSpotAndShowRect(), 200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the screen is hidden, including while the gallery or
        // crop screen is in front. onStart and onActivityResult start spotting again.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * A null result still finishes with RESULT_OK, but the intent carries no "result" extra, so a
     * caller reading that extra gets null.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        Intent intent = new Intent();
        if (result != null) {
            intent.putExtra("result", result);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        String tipText = mZXingView.getScanBoxView().getTipText();
        // The suffix starts with a newline so it sits on its own line, and the contains check
        // keeps it from being appended twice when darkness is reported repeatedly.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cutting at the suffix's index restores the earlier text, e.g. "Scan" plus the
                // suffix becomes "Scan" again.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_picture:
                // Camera permission is requested before the gallery opens; the picker runs only
                // when every requested permission is granted, otherwise a long toast is shown and
                // nothing else happens.
                PermissionX.init(this)
                        .permissions(Manifest.permission.CAMERA)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason((scope, deniedList) -> {
                            scope.showRequestReasonDialog(deniedList, "“惠购网”需要访问您的相机，为了帮您扫描二维码或者拍摄照片修改头像等功能", "同意", "不同意");
                        })
                        .onForwardToSettings((scope, deniedList) -> {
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
            case R.id.btn_back:
                finish();
                break;
            case R.id.open_flashlight:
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
     * Opens a single-image gallery picker with preview, configured with a crop step whose output
     * is capped at 800 by 800 pixels.
     */
    private void selectImage() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(Glide4Engine.createGlideEngine())
                .setMaxSelectNum(1)
                .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                    UCrop ucrop = UCrop.of(srcUri, destinationUri, dataSource);
                    ucrop.withMaxResultSize(800, 800);
                    // The crop screen is launched from the picker's fragment with the request code
                    // it supplies, so its result goes back to that fragment rather than to this
                    // activity.
                    ucrop.start(fragment.getActivity(),fragment,requestCode);
                })
                .isPreviewImage(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 依次优先使用压缩图、裁剪图，最后用原图路径解析二维码
                        if (result.get(0).getCompressPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getCompressPath());
                        } else if (result.get(0).getCutPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getCutPath());
                        } else if (result.get(0).getOriginalPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getOriginalPath());
                        } else if (result.get(0).getRealPath() != null) {
                            mZXingView.decodeQRCode(result.get(0).getRealPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Called when the picker or another started screen returns; spotting restarts whatever the
     * request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mZXingView.startSpotAndShowRect();
    }
}
