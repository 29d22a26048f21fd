/*
 * Declares how a screen shows a wait dialog, with default, resource or literal text, and how it
 * hides it.
 */
package com.galdanex.ui.dialog;

public interface DialogControl {

    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(int resid);

    WaitDialog showWaitDialog(String text);

    void hideWaitDialog();
}
