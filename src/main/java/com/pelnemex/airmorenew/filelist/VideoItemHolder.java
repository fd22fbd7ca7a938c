/*
 * Shows one video row with its name, formatted size, duration, a thumbnail and a selection radio
 * that can slide open or shut. initViews measures the radio's natural width, keeps it, then
 * collapses the radio to zero width. Each bind call compares the wanted radio state with the
 * expanded flag and resizes the radio only on a change, either at once or over an animation. It
 * then fills in the text and the thumbnail. setChecked changes only the radio's selected state.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.ValueAnimator;
import app.core.view.util.ViewHelper;
import lib.app.mvp.view.BaseView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.common.date.DateFormatter;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.VideoModel;

public class VideoItemHolder extends BaseView {
    public ImageView radioView;
    public ImageView iconView;
    public TextView nameView;
    public TextView durationView;
    public TextView sizeView;

    /**
     * True once the radio has been sent to full width, even while that animation is still running;
     * bind compares it with showRadio so repeated binds with the same state do not restart an
     * animation.
     */
    private boolean expanded = false;
    private Activity activity;

    private int radioWidth;
    /**
     * Shared by both animators and the instant path; each width change writes into this object and
     * reapplies it.
     */
    private ViewGroup.LayoutParams radioParams;

    @Override
    public void initViews() {
        super.initViews();
        activity = getActivity();
        radioView = (ImageView) findView(R.id.iv_radio);
        iconView = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        durationView = (TextView) findView(R.id.tv_item_duration);
        sizeView = (TextView) findView(R.id.tv_item_size);

        // The radio starts collapsed; its measured width is kept for expanding it later
        ViewHelper.measure(radioView);
        radioWidth = radioView.getMeasuredWidth();
        radioParams = radioView.getLayoutParams();
        radioParams.width = 0;
        radioView.setLayoutParams(radioParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_video;
    }

    /**
     * If isAnim is true, the radio jumps to full width with no animation, whatever showRadio says.
     * Otherwise, with expanded false and showRadio true, the width animates from 0 to radioWidth
     * over 200 ms. A second bind with the same values changes nothing.
     */
    public void bind(FileBase fileBase, boolean showRadio, boolean isAnim) {
        if (isAnim) {
            expanded = true;
            radioParams.width = radioWidth;
            radioView.setLayoutParams(radioParams);
        } else if (showRadio && !expanded) {
            expanded = true;
            ValueAnimator animator = ValueAnimator.ofInt(0, radioWidth);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the interpolated width and reapplies the params so the row
                    // lays out again at that width.
                    radioParams.width = (Integer) animation.getAnimatedValue();
                    radioView.setLayoutParams(radioParams);
                }
            });
            animator.start();
        } else if (!showRadio && expanded) {
            expanded = false;
            ValueAnimator animator = ValueAnimator.ofInt(radioWidth, 0);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radioParams.width = (Integer) animation.getAnimatedValue();
                    radioView.setLayoutParams(radioParams);
                }
            });
            animator.start();
        }
        nameView.setText(fileBase.mShowName);
        sizeView.setText(FileSizeFormatter.format(activity, fileBase.mSize));

        // Stays null for anything that is not a VideoModel, so those rows get the default icon and
        // no duration text is set.
        String imagePath = null;
        if (fileBase instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) fileBase;
            durationView.setText(DateFormatter.formatDuration(videoModel.mDuration));
            imagePath = fileBase.mPath;

        }
        if (TextUtils.isEmpty(imagePath)) {
            iconView.setImageResource(R.mipmap.video_df);
        } else {
            // When the icon's tag already equals this path, the image is left alone and not
            // reloaded. Otherwise the placeholder is shown first so a recycled row does not show
            // the previous file's thumbnail while the loader works.
            if (!imagePath.equals(iconView.getTag())) {
                iconView.setImageResource(R.mipmap.video_df);
                SimpleImageLoader.getInstance().displayImage(imagePath, iconView, ThumbnailManager.getInstance().getImageOptions());
            }
        }
    }

    public void setChecked(boolean isSelect) {
        radioView.setSelected(isSelect);
    }


}
