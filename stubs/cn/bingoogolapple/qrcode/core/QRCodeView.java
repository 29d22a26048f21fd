// Stand-in for bga-qrcode's scanner view (cn.bingoogolapple.qrcode.core.QRCodeView), a camera
// device. There is no camera here: what the camera sees is the plain state cameraContent (a test
// may set the text of a code held in front of it). With none, starting the camera reports
// onScanQRCodeOpenCameraError, as on a device without a usable camera. Like a scanner, it stops
// spotting once it has handed over a result, until the camera is stopped and started again.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    /** Text of the code in front of the camera; null = no camera / nothing to see. */
    public static String cameraContent;

    protected Delegate mDelegate;
    private boolean spotted;
    private final ScanBoxView scanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startSpotAndShowRect() {
        if (mDelegate == null || spotted) {
            return;
        }
        if (cameraContent == null) {
            mDelegate.onScanQRCodeOpenCameraError();
        } else {
            spotted = true;
            mDelegate.onScanQRCodeSuccess(cameraContent);
        }
    }

    // no camera and no torch here: nothing to start or switch; once stopped, the next start spots again
    public void startCamera() {
    }

    public void stopCamera() {
        spotted = false;
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the image file at path and hands the text (null if none found) to the delegate. */
    public void decodeQRCode(String path) {
        String result = decodeFile(path);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    protected abstract String decodeFile(String path);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
