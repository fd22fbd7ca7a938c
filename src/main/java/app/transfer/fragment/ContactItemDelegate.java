/*
 * Row view built from contact_item: initWidget binds three text fields and two images. setName
 * fills the name, and showDefaultIcon puts the contact icon into the image slot called videoView.
 */
package app.transfer.fragment;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;

import com.airmore.R;

public class ContactItemDelegate extends BaseView {
    public TextView nameView, sizeView, timeView;
    public ImageView videoView, checkView;

    @Override
    public void initWidget() {
        super.initWidget();
        nameView = (TextView) findView(R.id.tv_videoName);
        sizeView = (TextView) findView(R.id.tv_videoSize);
        timeView = (TextView) findView(R.id.tv_videoTime);
        videoView = (ImageView) findView(R.id.iv_video);
        checkView = (ImageView) findView(R.id.iv_check);
        findView(R.id.line);
    }

    public void showDefaultIcon() {

        // Decodes the bitmap from the activity's Resources on every call, so getActivity must
        // already return the hosting activity.
        videoView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.contact_icon));
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item;
    }
}
