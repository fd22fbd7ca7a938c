/*
 * Inflates the title-bar layout into this RelativeLayout and lets callers set the back button's
 * click handler and the title text.
 */
package com.pelnemex.airmorenew.ui.widget.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;

/**
 * A screen's title bar: a back button and a title.
 */
public class TitleBarView extends RelativeLayout {
    private final View backView;
    private final TextView titleView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
