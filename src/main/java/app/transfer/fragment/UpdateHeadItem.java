package app.transfer.fragment;

import android.widget.ImageView;

import app.base.view.BaseDelegate;
import com.airmore.R;

public class UpdateHeadItem extends BaseDelegate {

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
