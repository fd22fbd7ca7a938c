/*
 * A row view for one artist, album or other song group: bindItem sets the selection radio's width,
 * the arrow, the title, the song count and the cover icon from a MusicCategoryModel. onInit
 * measures the radio's natural width once and collapses it to zero. bindItem then either snaps the
 * radio to full width or animates it open or shut, and keeps track of the running animation in
 * widthAnimator and animating.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.melvovan.odbc.model.AudioAlbumModel;

import android.animation.ValueAnimator;
import lib.app.mvp.view.BaseView;
import app.core.view.util.ViewHelper;

public class MusicCategoryItemView extends BaseView {

    public ImageView radioView;
    private ViewGroup.LayoutParams layoutParams;

    public ImageView iconView;

    public TextView nameView;

    public TextView countView;

    public ImageView arrowView;

    /**
     * The radio's natural width, measured once in onInit; it is the target width of the opening
     * animation.
     */
    private int radioWidth;

    private ValueAnimator widthAnimator;

    /**
     * True while the radio is open or opening, so that repeated binds do not restart the
     * animation.
     */
    private boolean animating = false;

    private Activity activity;

    @Override
    public void onInit() {
        super.onInit();

        activity = getActivity();

        radioView = (ImageView) findView(R.id.iv_radio);
        iconView = (ImageView) findView(R.id.iv_item_icon);

        arrowView = (ImageView) findView(R.id.iv_arrow);
        nameView = (TextView) findView(R.id.tv_item_name);
        countView = (TextView) findView(R.id.tv_item_count);

        ViewHelper.measure(radioView);
        radioWidth = radioView.getMeasuredWidth();

        layoutParams = radioView.getLayoutParams();
        // The radio starts collapsed to zero width, so it stays hidden until selection mode opens
        // it.
        layoutParams.width = 0;

        radioView.setLayoutParams(layoutParams);
    }

    public void bindItem(AudioAlbumModel audioAlbumModel, int type, boolean showRadio, boolean adapterSwitched, boolean isClickHeader) {
        // Right after the adapter is switched, the radio is set to full width at once with no
        // animation, and the arrow is shown.
        if (adapterSwitched) {
            layoutParams.width = radioWidth;
            radioView.setLayoutParams(layoutParams);

            arrowView.setVisibility(View.VISIBLE);

        } else {
            // Opens the radio from 0 to radioWidth over 200 ms, slowing down toward the end;
            // closing cancels any running animation and sets the width straight back to 0.
            if (showRadio && !animating) {
                animating = true;
                ValueAnimator animator = ValueAnimator.ofInt(0, radioWidth);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        layoutParams.width = (int) valueAnimator.getAnimatedValue();
                        radioView.setLayoutParams(layoutParams);
                    }
                });
                animator.start();
                widthAnimator = animator;

            } else if (!showRadio && animating) {
                animating = false;
                if (widthAnimator != null) {
                    ValueAnimator runningAnimator = widthAnimator;
                    widthAnimator = null;

                    runningAnimator.cancel();
                }

                layoutParams.width = 0;
                radioView.setLayoutParams(layoutParams);
            }

            // The arrow is hidden for header clicks and whenever the radio is shown.
            if (isClickHeader) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(showRadio ? View.GONE : View.VISIBLE);
            }
        }

        boolean isFavorite = false;
        String url = null;

        if (audioAlbumModel instanceof MusicCategoryModel) {
            MusicCategoryModel model = (MusicCategoryModel) audioAlbumModel;

            // Type 2 shows the album name, type 1 the artist name, with "<unknown>" replaced by a
            // string resource, and type 5 the show name, where "My Favorite" becomes the localized
            // favorite label and the heart icon; other types show the show name. Models that are
            // not a MusicCategoryModel leave the texts unchanged and get no cover.
            if (type == 2) {
                if ("Music".equals(model.mAlbumName)) {
                    nameView.setText(model.mAlbumName);
                } else {
                    nameView.setText(model.mAlbumName);
                }
            } else if (type == 1) {
                if ("<unknown>".equals(model.mArtistName)) {
                    nameView.setText(R.string.unknown_singer);
                } else {
                    nameView.setText(model.mArtistName);
                }
            } else if (type == 5) {
                if ("My Favorite".equals(model.mShowName)) {
                    isFavorite = true;
                    nameView.setText(activity.getString(R.string.songMenu_favorite));
                } else {
                    nameView.setText(model.mShowName);
                }
            } else {
                nameView.setText(model.mShowName);
            }

            String countLabel = activity.getString(R.string.music_count, String.valueOf(audioAlbumModel.mCount));
            countView.setText(countLabel);

            // Groups whose artist is "<unknown>" never get a cover image.
            if (!"<unknown>".equals(model.mArtistName)) {
                url = model.mCoverPath;
            }
        }

        // With no cover, the placeholder is shown and the tag is cleared; a cover is loaded only
        // when its url differs from the view's tag.
        if (TextUtils.isEmpty(url)) {
            setLoveIcon(isFavorite);
            iconView.setTag(null);

        } else if (!url.equals(iconView.getTag())) {
            setLoveIcon(isFavorite);

            SimpleImageLoader.getInstance().displayImage(url, iconView, ThumbnailManager.getInstance().getUrlThumbLoader());
        }
    }

    /**
     * Shows the heart icon for the favorites group and the plain group icon otherwise.
     */
    private void setLoveIcon(boolean isLove) {
        if (isLove) {
            iconView.setImageResource(R.mipmap.song_love_df);
        } else {
            iconView.setImageResource(R.mipmap.song_ctg_df);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_music_category;
    }

    public void setSelectedState(boolean selected) {
        radioView.setSelected(selected);
    }
}
