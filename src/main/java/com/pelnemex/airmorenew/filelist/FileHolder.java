/*
 * Holds the views of one row in a categorized file list and fills them from a FileBase: name,
 * modified date, formatted size and icon, plus a radio marker shown during selection. bindViews
 * must run before bindData or setChecked, since those use the views it finds.
 */
package com.pelnemex.airmorenew.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.melvovan.odbc.model.FileBase;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.common.date.DateFormatter;

import lib.app.mvp.view.BaseView;

/**
 * 分类文件列表的一行
 */
public class FileHolder extends BaseView {
    public ImageView radio;
    public ImageView icon;
    public TextView nameText;
    public TextView dateText;
    public TextView sizeText;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_folder;
    }

    @Override
    public void bindViews() {
        // The base class binds first; the five row views are looked up after that.
        super.bindViews();
        radio = (ImageView) findView(R.id.iv_radio);
        icon = (ImageView) findView(R.id.iv_item_icon);
        nameText = (TextView) findView(R.id.tv_item_name);
        dateText = (TextView) findView(R.id.tv_item_date);
        sizeText = (TextView) findView(R.id.tv_item_size);
    }

    public void bindData(FileBase item, boolean allSelected, boolean editable, int iconRes, SimpleImageLoader.ImageLoadOptions options) {
        // The radio shows while all items are selected or the list is editable, and is gone
        // otherwise.
        radio.setVisibility(allSelected || editable ? View.VISIBLE : View.GONE);
        nameText.setText(item.mShowName);
        // mModifiedDate is multiplied by 1000 to get milliseconds, with 1000L keeping the product
        // in long arithmetic.
        dateText.setText(DateFormatter.format(item.mModifiedDate * 1000L, "yyyy/MM/dd"));
        sizeText.setText(FileSizeFormatter.format(getActivity(), item.mSize));
        // The resource icon is set first; with options, the loader may then put the image at mPath
        // into the same view.
        icon.setImageResource(iconRes);
        if (options != null) {
            SimpleImageLoader.getInstance().displayImage(item.mPath, icon, options);
        }
    }

    public void setChecked(boolean checked) {
        // The checked state lives in the radio's selected flag, not in a field of this class.
        radio.setSelected(checked);
    }
}
