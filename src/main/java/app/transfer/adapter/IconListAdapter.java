/*
 * Binds Integer items to UpdateHeadItem holders. Each item is used as a drawable resource id and
 * set as the image of the holder's icon view.
 */
package app.transfer.adapter;

import app.transfer.fragment.UpdateHeadItem;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;

public class IconListAdapter extends BaseDataAdapter<Integer, UpdateHeadItem> {

    @Override
    protected Class<UpdateHeadItem> getPresenterClass() {
        return UpdateHeadItem.class;
    }

    @Override
    protected void bindItem(int position, UpdateHeadItem holder) {
        Integer item = (Integer) getItem(position);
        setIcon(holder,item);
    }

    private void setIcon(UpdateHeadItem holder,int resId){
        holder.iconView.setImageResource(resId);
    }

}
