/*
 * Binds one search result row. setupViews finds the swipeable row, its content, icon and name, a
 * time and size line, two secondary texts, and the uninstall and delete buttons revealed by
 * swiping. setIcon chooses a bitmap from a numeric type code, and setName sets the name text.
 * setIcon decodes resources through getActivity, so it needs the view's activity to be available.
 */
package com.pelnemex.airmorenew.activity;

import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.FileIconResolver;
import com.pelnemex.airmorenew.ui.widget.SwipeMenuLayout;

/**
 * Row view for the search result list.
 */

public class SearchItemDelegate extends BaseView {
    public SwipeMenuLayout swipeLayout;
    public RelativeLayout contentLayout;

    // File icon (type-dependent resource)
    public ImageView iconView;

    // File name
    public TextView nameView;

    // Metadata row: time and size
    public RelativeLayout subLine;
    public TextView timeView;
    public TextView sizeView;

    // Secondary line holding the extra info texts
    public LinearLayout subLinePanel;

    // Secondary info texts
    public TextView sub1View;
    public TextView sub2View;

    // Swipe-revealed buttons
    public Button uninstallButton;
    public Button deleteButton;

    @Override
    public int getLayoutId() {
        return R.layout.search_item;
    }

    @Override
    public void setupViews() {
        super.setupViews();

        swipeLayout = (SwipeMenuLayout) findView(R.id.sml_item_layout);
        contentLayout = (RelativeLayout) findView(R.id.rl_item_content);
        iconView = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        subLine = (RelativeLayout) findView(R.id.rl_sub_line);
        timeView = (TextView) findView(R.id.tv_item_time);
        sizeView = (TextView) findView(R.id.tv_item_size);
        subLinePanel = (LinearLayout) findView(R.id.ll_sub_line);
        sub1View = (TextView) findView(R.id.tv_item_sub1);
        sub2View = (TextView) findView(R.id.tv_item_sub2);
        uninstallButton = (Button) findView(R.id.btn_uninstall);
        deleteButton = (Button) findView(R.id.btn_delete);
    }

    /**
     * Set the file icon based on the file-type code.
     */
    public void setIcon(int type) {
        // Type 0 is handled first and goes straight to the resolver, decoding a new bitmap on each
        // call.
        if (type == 0) {
            iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
                    FileIconResolver.getIconResource(0)));
            return;
        }
        // Codes 3 to 11 leave the switch and reach the resolver lookup below; for example, type 7
        // ends in getIconResource(7). Code 18 uses the default app drawable and 30 the contact
        // icon. Any other code, such as 2 or 12, returns without setting an image, so the
        // ImageView keeps whatever it showed before, including an icon left from a reused row.
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                break;
            case 18:
                iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.app_df));
                return;
            case 30:
                iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
                        R.mipmap.contact_icon));
                return;
            default:
                return;
        }
        iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
                FileIconResolver.getIconResource(type)));
    }

    public void setName(String name) {
        nameView.setText(name);
    }
}
