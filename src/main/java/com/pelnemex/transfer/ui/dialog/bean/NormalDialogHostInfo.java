/*
 * Carries four dialog strings to the dialog host screen inside an Intent. The parcel stores the
 * values by position only, so writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.pelnemex.transfer.ui.dialog.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * NormalDialogHostActivity 显示的对话框文字，随 Intent 传递
 */
public class NormalDialogHostInfo implements Parcelable {
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;

    public NormalDialogHostInfo(String title, String message, String confirmText, String cancelText) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(confirmText);
        dest.writeString(cancelText);
    }

    public static final Creator<NormalDialogHostInfo> CREATOR = new Creator<NormalDialogHostInfo>() {
        @Override
        public NormalDialogHostInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls fill title,
            // message, confirmText and cancelText in the order they were written. Reordering
            // either side swaps the texts, and null strings come back as null.
            return new NormalDialogHostInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NormalDialogHostInfo[] newArray(int size) {
            return new NormalDialogHostInfo[size];
        }
    };
}
