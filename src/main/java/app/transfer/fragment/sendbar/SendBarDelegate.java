/*
 * Connects the cancel and send buttons of a bottom bar to one ViewClickListener, and shows or
 * hides the bar, optionally with a slide.
 */
package app.transfer.fragment.sendbar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.transfer.fragment.listener.ViewClickListener;

import com.airmore.R;

/**
 * The bar at the bottom of a received-files list with "cancel" and "send" for the selected items.
 */
public class SendBarDelegate implements View.OnClickListener {
    private final View barView;
    /**
     * May be null; clicks are then dropped.
     */
    private ViewClickListener clickListener;

    public SendBarDelegate(View barView) {
        this.barView = barView;
        barView.findViewById(R.id.tv_cancelSendFile).setOnClickListener(this);
        barView.findViewById(R.id.tv_sendFile).setOnClickListener(this);
    }

    public void setClickListener(ViewClickListener listener) {
        clickListener = listener;
    }

    public void setVisible(boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Returning early when the bar is already in the wanted state means no animation replays.
        if (barView.getVisibility() == visibility) {
            return;
        }
        barView.setVisibility(visibility);
        if (animate) {
            // Showing slides from one bar height below (y 1) up to place (y 0); hiding goes from 0
            // to 1. The visibility is set before the slide starts.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, visible ? 1 : 0, Animation.RELATIVE_TO_SELF, visible ? 0 : 1);
            animation.setDuration(200);
            barView.startAnimation(animation);
        }
    }

    // nothing is selected any more: the bar goes away
    public void reset() {
        setVisible(false, true);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Both buttons arrive here; the listener gets the view that was clicked.
            clickListener.onClick(v);
        }
    }
}
