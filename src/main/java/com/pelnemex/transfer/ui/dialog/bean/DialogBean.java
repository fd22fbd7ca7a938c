/*
 * Value holder for building a NormalDialog: the title, content and two button labels, a flag for
 * hiding the cancel button, and the callback. The constructor fills all six public fields in
 * argument order.
 */
package com.pelnemex.transfer.ui.dialog.bean;

import app.transfer.dialog.NormalDialog;

/**
 * NormalDialog 的标题、内容、按钮文字与回调
 */
public class DialogBean {
    public String title;
    public String content;
    public String sureText;
    public String cancelText;
    public boolean hideCancel;
    public NormalDialog.Callback callback;

    public DialogBean(String title, String content, String sureText, String cancelText, boolean hideCancel,
                      NormalDialog.Callback callback) {
        this.title = title;
        this.content = content;
        this.sureText = sureText;
        this.cancelText = cancelText;
        this.hideCancel = hideCancel;
        this.callback = callback;
    }
}
