package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import b.c.a.k;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.common.time.DateFormatter;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.VideoModel;

public class VideoItemHolder extends b.a.d.c.a_2 {
    public ImageView radioView;
    public ImageView iconView;
    public TextView nameView;
    public TextView durationView;
    public TextView sizeView;

    private boolean expanded = false;
    private Activity activity;

    private int radioWidth;
    private ViewGroup.LayoutParams radioParams;

    @Override
    public void g() {
        super.g();
        activity = p();
        radioView = (ImageView) o(R.id.iv_radio);
        iconView = (ImageView) o(R.id.iv_item_icon);
        nameView = (TextView) o(R.id.tv_item_name);
        durationView = (TextView) o(R.id.tv_item_duration);
        sizeView = (TextView) o(R.id.tv_item_size);

        // The radio starts collapsed; its measured width is kept for expanding it later
        b.a.d.b.a_2.b(radioView);
        radioWidth = radioView.getMeasuredWidth();
        radioParams = radioView.getLayoutParams();
        radioParams.width = 0;
        radioView.setLayoutParams(radioParams);
    }

    @Override
    public int q() {
        return R.layout.list_item_video;
    }

    public void w(FileBase fileBase, boolean showRadio, boolean isAnim) {
        if (isAnim) {
            radioParams.width = radioWidth;
            radioView.setLayoutParams(radioParams);
        } else if (showRadio && !expanded) {
            expanded = true;
            k animator = k.y(0, radioWidth);
            animator.A(200);
            animator.D(new DecelerateInterpolator());
            animator.n(new k.g() {
                @Override
                public void e(k animation) {
                    radioParams.width = (Integer) animation.u();
                    radioView.setLayoutParams(radioParams);
                }
            });
            animator.G();
        } else if (!showRadio && expanded) {
            expanded = false;
            k animator = k.y(radioWidth, 0);
            animator.A(200);
            animator.D(new DecelerateInterpolator());
            animator.n(new k.g() {
                @Override
                public void e(k animation) {
                    radioParams.width = (Integer) animation.u();
                    radioView.setLayoutParams(radioParams);
                }
            });
            animator.G();
        }
        nameView.setText(fileBase.mShowName);
        sizeView.setText(FileSizeFormatter.format(activity, fileBase.mSize));

        String imagePath = null;
        if (fileBase instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) fileBase;
            durationView.setText(DateFormatter.formatDuration(videoModel.mDuration));
            imagePath = fileBase.mPath;

        }
        if (TextUtils.isEmpty(imagePath)) {
            iconView.setImageResource(R.mipmap.video_df);
        } else {
            if (!imagePath.equals((String) iconView.getTag())) {
                iconView.setImageResource(R.mipmap.video_df);
                SimpleImageLoader.getInstance().displayImage(imagePath, iconView, ThumbnailManager.getInstance().getImageOptions());
            }
        }
    }

    public void x(boolean isSelect) {
        radioView.setSelected(isSelect);
    }


}
