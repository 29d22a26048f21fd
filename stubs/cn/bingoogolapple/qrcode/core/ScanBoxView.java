// Stand-in for bga-qrcode's scan box overlay (cn.bingoogolapple.qrcode.core.ScanBoxView): holds
// the tip text shown under the scan box.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    private String tipText = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }
}
