/*
 * Builds the popup from popup_update_head, with a grid of eight fixed head images fed to
 * IconListAdapter. setUiBeforShow then binds the clicks to the AvatarListener: the photo and album
 * options call the listener and dismiss, while a grid tap reports the tapped position and leaves
 * the popup open. With a null listener, the two options only dismiss and grid taps do nothing.
 */
package app.ui.avatar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.transfer.adapter.IconListAdapter;
import app.transfer.fragment.UpdateHeadItem;
import app.transfer.fragment.listener.AvatarListener;

import com.airmore.R;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.flyco.dialog.widget.popup.base.BasePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像的弹窗：拍照、从相册选取或选择预设头像
 */
public class AvatarPickerPopup extends BasePopup<AvatarPickerPopup> {
    AvatarListener listener;
    private GridView gridView;
    private TextView takePhotoView, fromAlbumView;

    public AvatarPickerPopup(Context context, AvatarListener listener) {
        super(context);
        this.listener = listener;
        // Tapping outside the popup closes it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreatePopupView() {
        // setUiBeforShow uses the views found here, so it relies on this method having run first.
        View inflate = View.inflate(mContext, R.layout.popup_update_head, null);
        gridView = inflate.findViewById(R.id.gv_head);
        // The list order is the position reported by selectHead: position 0 is user_head_ten and
        // position 7 is user_head_seventeen.
        List<Integer> iconList = new ArrayList<>();
        iconList.add(R.mipmap.user_head_ten);
        iconList.add(R.mipmap.user_head_eleven);
        iconList.add(R.mipmap.user_head_twelve);
        iconList.add(R.mipmap.user_head_thirteen);
        iconList.add(R.mipmap.user_head_fourteen);
        iconList.add(R.mipmap.user_head_fifteen);
        iconList.add(R.mipmap.user_head_sixteen);
        iconList.add(R.mipmap.user_head_seventeen);
        BaseDataAdapter<Integer, UpdateHeadItem> iconListAdapter = new IconListAdapter();
        iconListAdapter.addItems(iconList);
        gridView.setAdapter(iconListAdapter);
        takePhotoView = inflate.findViewById(R.id.tv_take_photo);
        fromAlbumView = inflate.findViewById(R.id.tv_from_album);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.takePhoto();
                }
                dismiss();
            }
        });
        fromAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.fromAlbum();
                }
                dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the grid position, an index into the icon list above, not a resource id.
                if (listener != null) listener.selectHead(position);
            }
        });
    }

}
