/*
 * Inflates the update header row and exposes its single icon view for callers to fill.
 */
package app.transfer.fragment;

import android.widget.ImageView;

import lib.app.mvp.view.BaseView;
import com.airmore.R;

public class UpdateHeadItem extends BaseView {

    public ImageView iconView;

    @Override
    public void initViews() {
        super.initViews();
        iconView =(ImageView) findView(R.id.iv_icon);
    }

    @Override
    public int getLayoutId() {
        return R.layout.update_head_item;
    }
}
