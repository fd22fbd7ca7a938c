/*
 * A bar that starts hidden and stays hidden: loadAd and dismiss both set it to GONE, and
 * setLoadingListener only stores the listener.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 媒体列表顶部的广告条。这里是个简单的替身：广告服务不给出广告，loadAd之后广告条仍然隐藏
 */
public class AdBarLayout extends FrameLayout {
    private AdBarListener listener;

    public AdBarLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setLoadingListener(AdBarListener listener) {
        this.listener = listener;
    }

    /**
     * The url is not read, and the bar is hidden whatever is passed.
     */
    public void loadAd(String url) {
        // no ad is answered: nothing to show
        setVisibility(GONE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public interface AdBarListener {
        void onAdClick(String adUrl);

        void onClose();

        void onStateChanged(boolean isCountDownStart);
    }
}
