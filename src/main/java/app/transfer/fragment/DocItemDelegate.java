/*
 * Binds one document list row: initWidget looks up its text and image widgets in the doc_item
 * layout named by getLayoutId, and setName writes the title.
 */
package app.transfer.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;

import com.airmore.R;

public class DocItemDelegate extends BaseView {

    /**
     * Public, so callers set size, time, thumbnail and check state directly; only the name has a
     * setter.
     */
    public TextView nameView, sizeView, timeView;
    public ImageView thumbView, checkView, videoImageView;

    @Override
    public void initWidget() {
        super.initWidget();

        RelativeLayout videoLayout = (RelativeLayout) findView(R.id.video_layout);
        nameView = (TextView) findView(R.id.tv_videoName);
        videoImageView = (ImageView)findView(R.id.video_img);
        sizeView = (TextView) findView(R.id.tv_videoSize);
        timeView = (TextView) findView(R.id.tv_videoTime);
        thumbView = (ImageView) findView(R.id.iv_video);
        checkView = (ImageView) findView(R.id.iv_check);
    }

    /**
     * nameView is assigned only in initWidget, so calling this earlier dereferences null.
     */
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.doc_item;
    }
}
