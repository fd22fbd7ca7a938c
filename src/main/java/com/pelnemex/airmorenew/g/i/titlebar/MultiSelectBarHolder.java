/*
 * Drives a title bar for selection screens. It looks up the bar's views under rl_title_bar and
 * forwards each button tap to one PlayerCallback method. Three layout states switch which buttons
 * show: setSelectionMode shows the back button with an optional select button, showNormalMode
 * offers select-all with cancel, and showAllSelectedMode swaps select-all for cancel-all.
 * updateSelectState picks between the last two from counts. The callback is read at tap time, so
 * setActionListener may be called before or after construction, and taps before it is set do
 * nothing.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.listener.PlayerCallback;

public class MultiSelectBarHolder {

    private RelativeLayout titleRoot;
    private RelativeLayout leftBar;
    private RelativeLayout rightBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView cancelLeftButton;
    private TextView selectAllButton;
    private TextView cancelAllButton;
    private TextView selectButton;
    private TextView cancelButton;

    /**
     * Read on every tap rather than captured by the listeners, so replacing it takes effect at
     * once; while null, all six buttons do nothing.
     */
    private PlayerCallback actionListener;

    public MultiSelectBarHolder(View root) {
        root.getContext();
        initViews(root);
    }

    /**
     * Children are looked up inside the bar and its left and right groups, so each id only needs
     * to be unique within its group. Buttons map to callbacks as follows: select calls onNext, the
     * right cancel and left cancel call onPrevious, back calls onStop, select-all calls onPlay,
     * and cancel-all calls onPause.
     */
    private void initViews(View root) {
        titleRoot = (RelativeLayout) ButterKnife.findById(root, R.id.rl_title_bar);
        leftBar = (RelativeLayout) ButterKnife.findById(titleRoot, R.id.rl_left);
        rightBar = (RelativeLayout) ButterKnife.findById(titleRoot, R.id.rl_right);
        titleText = (TextView) ButterKnife.findById(titleRoot, R.id.tv_title);
        backButton = (ImageView) ButterKnife.findById(leftBar, R.id.iv_back);
        cancelLeftButton = (ImageView) ButterKnife.findById(leftBar, R.id.iv_left_cancel);
        selectAllButton = (TextView) ButterKnife.findById(leftBar, R.id.tv_select_all);
        cancelAllButton = (TextView) ButterKnife.findById(leftBar, R.id.tv_cancel_all);
        selectButton = (TextView) ButterKnife.findById(rightBar, R.id.tv_select);
        cancelButton = (TextView) ButterKnife.findById(rightBar, R.id.tv_cancel);

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNext();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPrevious();
                }
            }
        });

        cancelLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPrevious();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onStop();
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPlay();
                }
            }
        });

        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPause();
                }
            }
        });
    }

    /**
     * Replaces the listener installed in initViews, so after this call the back button no longer
     * reaches actionListener.onStop. The null check only matters if the lookup found no view.
     */
    public void setBackClickListener(View.OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    public void setActionListener(PlayerCallback listener) {
        actionListener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so the select button gives up its space in the right group.
     */
    public void setSelectVisible(boolean visible) {
        selectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * All-selected mode needs at least one item and a selected count reaching the total. For
     * example, 5 of 5 (or 6 of 5) gives showAllSelectedMode, while 3 of 5 or 0 of 0 gives
     * showNormalMode.
     */
    public void updateSelectState(int selectedCount, int totalCount) {
        setSelectVisible(totalCount > 0);
        if (totalCount > 0 && selectedCount >= totalCount) {
            showAllSelectedMode();
        } else {
            showNormalMode();
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Left-group extras are INVISIBLE, keeping their space so the title does not shift. With show
     * false the whole right group is hidden, and its select and cancel children keep whatever
     * visibility they had before.
     */
    public void setSelectionMode(boolean show) {
        leftBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        cancelLeftButton.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        cancelAllButton.setVisibility(View.INVISIBLE);
        if (show) {
            rightBar.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            rightBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets all eight views explicitly so the result does not depend on the previous mode. It
     * differs from showAllSelectedMode only in which of select-all and cancel-all is visible.
     */
    public void showNormalMode() {
        leftBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        cancelLeftButton.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        cancelAllButton.setVisibility(View.INVISIBLE);
        selectButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void showAllSelectedMode() {
        leftBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        cancelLeftButton.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        cancelAllButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
