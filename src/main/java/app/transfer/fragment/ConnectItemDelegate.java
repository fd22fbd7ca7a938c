/*
 * Row view for one connected entry: initWidget binds the name text and head image from
 * connect_item, and setName writes into that text.
 */
package app.transfer.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;

import com.airmore.R;

public class ConnectItemDelegate extends BaseView {
    public TextView nameView;
    public ImageView headView;

    @Override
    public void initWidget() {
        super.initWidget();
        nameView = (TextView) findView(R.id.tv_text);
        headView = (ImageView)findView(R.id.iv_user_head);
    }

    /**
     * nameView is only bound inside initWidget, so calling this earlier fails.
     */
    public void setName(String name){
        nameView.setText(name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.connect_item;
    }
}
