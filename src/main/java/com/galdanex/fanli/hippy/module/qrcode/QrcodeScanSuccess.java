/*
 * Event carrying one scan's decoded text, or null on closing.
 */
package com.galdanex.fanli.hippy.module.qrcode;

public class QrcodeScanSuccess {
    public final String data;

    public QrcodeScanSuccess(final String data) {
        this.data = data;
    }
}
