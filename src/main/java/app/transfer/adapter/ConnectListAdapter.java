/*
 * Binds ConnectInfo rows to ConnectItemDelegate holders. Each row shows the entry's display name
 * and loads its portrait through the shared ImageLoader. The head view's tag remembers which
 * portrait was last requested, so a recycled holder only starts a new load when the portrait
 * changes.
 */
package app.transfer.adapter;

import android.text.TextUtils;
import android.util.Log;

import app.radar.image.ThumbnailDownloader;
import app.connect.model.ConnectInfo;
import app.file.util.Md5Util;
import app.transfer.fragment.ConnectItemDelegate;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConnectListAdapter extends BaseDataAdapter<ConnectInfo, ConnectItemDelegate> {

    @Override
    protected Class<ConnectItemDelegate> getPresenterClass() {
        return ConnectItemDelegate.class;
    }

    @Override
    protected void bindItem(int position, ConnectItemDelegate holder) {
        if (getItem(position) != null && getItem(position) instanceof ConnectInfo) {
            ConnectInfo bindModel = (ConnectInfo) getItem(position);
            if (bindModel != null) {
                bindItemView(holder, bindModel);
            }
        }
    }

    private void bindItemView(ConnectItemDelegate holder,final ConnectInfo bindModel) {
        holder.setName(bindModel.showName);
        Log.d("ConnectListAdapter", "viewBindModel setTextAttribute portrait:" + bindModel.portrait);

        // The key from Md5Util.md5File for the portrait is compared with the tag, along with the
        // raw portrait string.
        String md5=Md5Util.md5File(bindModel.portrait);
        // The image reloads only when the tag is unset or matches neither key. For example, a tag
        // equal to this portrait's md5 value skips the call. The tag stores the md5 value, or the
        // raw portrait string when that value is empty.
        if (holder.headView.getTag() == null ||
                (!holder.headView.getTag().toString().equals(md5) &&
                        !holder.headView.getTag().toString().equals(bindModel.portrait))) {
            ImageLoader.getInstance()
                    .displayImage(bindModel.portrait, holder.headView, ThumbnailDownloader.createOptions(99));
            holder.headView.setTag(TextUtils.isEmpty(md5)?bindModel.portrait:md5);
        }

    }
}
