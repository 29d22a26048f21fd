/*
 * Lets a screen show a WaitDialog with default, resource or given text, and hide it.
 */
package com.galdanex.fanli.ui.dialog;

public interface DialogControl {

    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(int resId);

    WaitDialog showWaitDialog(String text);

    void hideWaitDialog();
}
