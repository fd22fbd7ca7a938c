/*
 * Binds one music or file row: name, size, artist, thumbnail, a radio-style select button and a
 * play indicator. initView measures the radio button, keeps its width and collapses it to zero.
 * bindData then widens it at once in edit mode, or animates it open or shut when allSelected
 * flips, and uses expanded to start an animation only on a change. The play indicator appears only
 * when MusicServiceClient's current track matches this row's id, source type and, when given,
 * source name.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.ui.widget.GifView;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileBase;

import android.animation.ValueAnimator;
import lib.app.mvp.view.BaseView;
import app.core.view.util.ViewHelper;

public class MusicItemHolder extends BaseView {
    public ImageView radioView;
    public ImageView iconView;
    public TextView nameView;
    public TextView singerView;
    public TextView sizeView;
    private GifView playStateView;
    private Activity activity;
    private ViewGroup.LayoutParams iconParams;
    private int iconWidth;
    /**
     * Whether the radio button is currently open; it keeps repeated binds from restarting the same
     * animation.
     */
    private boolean expanded = false;

    @Override
    public int getLayoutId() {
        return com.airmore.R.layout.list_item_music;
    }

    @Override
    public void initView() {
        super.initView();
        activity = getActivity();
        radioView = (ImageView) findView(com.airmore.R.id.iv_radio);
        iconView = (ImageView) findView(com.airmore.R.id.iv_item_icon);
        nameView = (TextView) findView(com.airmore.R.id.tv_item_name);
        singerView = (TextView) findView(com.airmore.R.id.tv_item_singer);
        sizeView = (TextView) findView(com.airmore.R.id.tv_item_size);
        playStateView = (GifView) findView(com.airmore.R.id.giv_play_state);

        // keep the radio button's measured width, then collapse it
        ViewHelper.measure(radioView);
        // This measured width is the target width every later expansion uses.
        iconWidth = radioView.getMeasuredWidth();
        iconParams = radioView.getLayoutParams();
        iconParams.width = 0;
        radioView.setLayoutParams(iconParams);
    }


    /**
     * Edit mode takes priority and opens the button without animation. Otherwise only a change in
     * allSelected against expanded animates the width over 200 ms, from 0 to iconWidth or back.
     */
    public void bindData(int position, FileBase fileBase, int sourceType, String sourceName, boolean allSelected, boolean editable) {
        if (editable) {
            expanded = true;
            iconParams.width = iconWidth;
            radioView.setLayoutParams(iconParams);
        } else if (allSelected && !expanded) {
            expanded = true;
            ValueAnimator animator = ValueAnimator.ofInt(0, iconWidth);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    iconParams.width = (int) animation.getAnimatedValue();
                    radioView.setLayoutParams(iconParams);
                }
            });
            animator.start();
        } else if (!allSelected && expanded) {
            expanded = false;
            ValueAnimator animator = ValueAnimator.ofInt(iconWidth, 0);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    iconParams.width = (int) animation.getAnimatedValue();
                    radioView.setLayoutParams(iconParams);
                }
            });
            animator.start();
        }
        nameView.setText(fileBase.mShowName);
        sizeView.setText(FileSizeFormatter.format(activity, fileBase.mSize));
        // path stays null unless the artist is known, so unknown-artist and non-audio rows always
        // get the default icon.
        String path = null;
        if (fileBase instanceof AudioModel) {
            AudioModel model = (AudioModel) fileBase;
            if (TextUtils.isEmpty(model.mArtistName) || "<unknown>".equals(model.mArtistName)) {
                singerView.setText(com.airmore.R.string.music_singer);
            } else {
                singerView.setText(model.mArtistName);
                path = fileBase.mPath;
            }
        }
        updatePlayState(position, fileBase, sourceType, sourceName);
        if (TextUtils.isEmpty(path)) {
            iconView.setImageResource(com.airmore.R.mipmap.music_df);
            iconView.setTag(null);
        } else {
            // The icon's tag is compared with path, and the load is skipped when they are equal.
            if (!path.equals(iconView.getTag())) {
                iconView.setImageResource(com.airmore.R.mipmap.music_df);
                SimpleImageLoader.getInstance().displayImage(path, iconView, ThumbnailManager.getInstance().getThumbnailOptions());
            }
        }
    }

    public void setSelectedState(boolean isSelected) {
        radioView.setSelected(isSelected);
    }

    /**
     * The id comes from mID when it is all digits, e.g. "42" gives 42, and otherwise falls back to
     * position. A null sourceName matches any source; a non-null one must equal the current
     * track's sourcePath.
     */
    private void updatePlayState(int position, FileBase fileBase, int sourceType, String sourceName) {
        if (fileBase instanceof AudioModel) {
            int id;
            if (!TextUtils.isEmpty(fileBase.mID)
                    && TextUtils.isDigitsOnly(fileBase.mID)) {
                id = Integer.valueOf(fileBase.mID);
            } else {
                id = position;
            }
            MusicInfo musicInfo = MusicServiceClient.getInstance().getCurrentMusic();

            if (musicInfo!=null&&(musicInfo.id == id)
                    && musicInfo.type == sourceType) {
                if (sourceName != null && !sourceName.equals(musicInfo.sourcePath)) {
                    hidePlayState();
                } else {
                    showPlayState();
                }
            } else {
                hidePlayState();
            }

        }
    }

    private void showPlayState() {
        playStateView.setVisibility(View.VISIBLE);
        // Play state 3 shows the animation paused; any other state plays it.
        if (MusicServiceClient.getInstance().getPlayState() == 3) {
            playStateView.setPaused(true);
        } else {
            playStateView.setPaused(false);
        }
        // The name is marked selected while this row's track is current, and hidePlayState clears
        // it.
        nameView.setSelected(true);
    }

    private void hidePlayState() {
        playStateView.setVisibility(View.GONE);
        nameView.setSelected(false);
    }
}
