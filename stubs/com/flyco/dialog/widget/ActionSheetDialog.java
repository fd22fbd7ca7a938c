/*
 * Builds the whole sheet in onCreateView from the fields the chained setters fill, so those
 * setters only take effect if they run before the dialog first creates its view; setUiBeforShow
 * does nothing here.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Stands in for FlycoDialog's com.flyco.dialog.widget.ActionSheetDialog (FlycoDialog_Lib, served by no registry):
 * a sheet at the bottom of the screen with an optional title, a list of items and a cancel button.
 * A tap on an item goes to the OnOperItemClickL; cancel closes the sheet.
 */
public class ActionSheetDialog extends BaseDialog<ActionSheetDialog> {
    private final String[] items;
    private float cornerRadius = 5;
    private int[] padding = new int[4];
    private LayoutAnimationController layoutAnimation;
    private int lvBgColor = Color.WHITE;
    private int itemTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private String cancelText = "取消";
    private boolean isTitleShow = true;
    private OnOperItemClickL onOperItemClickL;

    // animateView: the view the library scales behind the sheet; the app passes none
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        // The animateView argument is dropped here, so no view behind the sheet is animated.
        super(context);
        this.items = items;
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding[0], padding[1], padding[2], padding[3]);

        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(roundRect(lvBgColor, cornerRadius * density));
        if (isTitleShow) {
            // The title is always the fixed text "提示" in gray, and this stub has no setter for its
            // text or color, unlike the library, whose title can be set.
            sheet.addView(itemView("提示", Color.GRAY));
        }
        ListView listView = new ListView(mContext);
        listView.setAdapter(new ArrayAdapter<String>(mContext, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView != null ? setText((TextView) convertView, getItem(position))
                        : itemView(getItem(position), itemTextColor);
            }
        });
        listView.setLayoutAnimation(layoutAnimation);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(listView);
        root.addView(sheet);

        TextView cancelView = itemView(cancelText, cancelTextColor);
        cancelView.setBackground(roundRect(lvBgColor, cornerRadius * density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (8 * density);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancelView, params);
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }

    private TextView itemView(String text, int color) {
        TextView view = new TextView(mContext);
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(17);
        view.setTextColor(color);
        return setText(view, text);
    }

    private TextView setText(TextView view, String text) {
        view.setText(text);
        return view;
    }

    private GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public ActionSheetDialog cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ActionSheetDialog padding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController layoutAnimation) {
        this.layoutAnimation = layoutAnimation;
        return this;
    }

    public ActionSheetDialog lvBgColor(int lvBgColor) {
        this.lvBgColor = lvBgColor;
        return this;
    }

    public ActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public ActionSheetDialog cancelText(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public ActionSheetDialog cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }
}
