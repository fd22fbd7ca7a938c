/*
 * Binds one album-folder row in a photo dialog list, showing the folder name, image count and
 * cover thumbnail, and collapsing or expanding a radio icon by animating its layout width.
 * bindViews must run before bindData: it measures the icon's natural width, keeps its layout
 * params and zeroes the width, which bindData and its animators then reuse along with the expanded
 * flag.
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
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import android.animation.ValueAnimator;
import app.core.view.util.ViewHelper;
import lib.app.mvp.view.BaseView;

/**
 * 相册对话框文件夹
 */
public class FolderItemHolder extends BaseView {

    public ImageView radioIcon, coverIcon, arrowIcon;
    public TextView nameText, countText;
    /**
     * Natural width of the radio icon, measured once in bindViews; the end value of the expand
     * animation and the start value of the collapse animation.
     */
    private int imageWidth;
    /**
     * The radio icon's own params object, changed in place by bindData and both animators; each
     * change is applied through setLayoutParams.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Records whether the icon was animated open, so repeated binds with the same listDisplay
     * value start no new animation.
     */
    private boolean expanded = false;
    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_photo;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        activity = getActivity();
        radioIcon = (ImageView) findView(R.id.iv_radio);
        coverIcon = (ImageView) findView(R.id.iv_item_icon);
        arrowIcon = (ImageView) findView(R.id.iv_arrow);
        nameText = (TextView) findView(R.id.tv_item_name);
        countText = (TextView) findView(R.id.tv_item_count);

        //策略:先测量宽度,再设为0,选择模式动态变为原宽度
        ViewHelper.measure(radioIcon);
        imageWidth = radioIcon.getMeasuredWidth();
        layoutParams = radioIcon.getLayoutParams();
        layoutParams.width = 0;
        radioIcon.setLayoutParams(layoutParams);
    }

    public void bindData(ImageFolderModel folder, boolean listDisplay, boolean radioVisible) {
        // This branch sets full width at once without animating and leaves expanded unchanged, so
        // a later bind with radioVisible false and listDisplay true can still animate from 0.
        if (radioVisible) {
            layoutParams.width = imageWidth;
            radioIcon.setLayoutParams(layoutParams);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            // Example: with imageWidth 48, the first bind with listDisplay true animates the width
            // from 0 to 48 over 200 ms, and a second such bind does nothing because expanded is
            // already true.
            if (listDisplay && !expanded) {
                expanded = true;
                ValueAnimator animator = ValueAnimator.ofInt(0, imageWidth);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        layoutParams.width = val;
                        radioIcon.setLayoutParams(layoutParams);
                    }
                });
                animator.start();
            } else if (!listDisplay && expanded) {
                expanded = false;
                ValueAnimator animator = ValueAnimator.ofInt(imageWidth, 0);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        layoutParams.width = val;
                        radioIcon.setLayoutParams(layoutParams);
                    }
                });
                animator.start();
            }
            arrowIcon.setVisibility(listDisplay ? View.GONE : View.VISIBLE);
        }

        nameText.setText(folder.mShowName);
        countText.setText(activity.getString(R.string.album_count, String.valueOf(folder.mCount)));
        String imagePath = folder.mCoverPath;
        if (TextUtils.isEmpty(imagePath)) {
            coverIcon.setImageResource(R.mipmap.album_df);
        } else {
            // The tag holds the path last requested for this view, so rebinding the same folder
            // skips the reload; the default-image branch leaves the tag unchanged.
            if (!imagePath.equals(coverIcon.getTag())) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), coverIcon, ThumbnailManager.getInstance().getAlbumOptions());
                coverIcon.setTag(imagePath);
            }
        }
    }

    public void setChecked(boolean checked) {
        radioIcon.setSelected(checked);
    }

}
