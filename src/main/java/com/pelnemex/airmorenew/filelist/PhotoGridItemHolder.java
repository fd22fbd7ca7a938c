/*
 * Holds the views of one photo grid cell and binds a FileBase to them. The check mark shows in
 * editing mode or when the item is checked, and the thumbnail loads from the file path through
 * Universal Image Loader.
 */
package com.pelnemex.airmorenew.filelist;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.melvovan.odbc.model.FileBase;

import lib.app.mvp.view.BaseView;

public class PhotoGridItemHolder extends BaseView {

	public ImageView gridIcon;

	public ImageView radioView;

	public View fogLayer;

	@Override
	public void initViews() {
		super.initViews();
		gridIcon = (ImageView) findView(R.id.grid_icon);
		radioView = (ImageView) findView(R.id.iv_radio);
		fogLayer = findView(R.id.rl_fog_layer);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.grid_item_photo;
	}

	/**
	 * The ImageView's tag remembers the last URL requested for it, so a recycled cell bound again
	 * to the same path does not start a new load. An empty URL shows the placeholder instead.
	 */
	public void bind(FileBase data, boolean bchecked, boolean bEditing) {
		if (!bEditing && !bchecked) {
			radioView.setVisibility(View.GONE);
		} else {
			radioView.setVisibility(View.VISIBLE);
		}

		fogLayer.setVisibility(View.INVISIBLE);

		String url = ImageDownloader.Scheme.FILE.wrap(data.mPath);
		if (TextUtils.isEmpty(url)) {
			gridIcon.setImageResource(R.mipmap.photo_df);
		} else if (!url.equals(gridIcon.getTag())) {

			// 避免重复加载
			ImageLoader.getInstance().displayImage(url, gridIcon,
					ThumbnailManager.getInstance().getPhotoOptions(), null);
			gridIcon.setTag(url);
		}
	}

	/**
	 * Only changes the selected state of the check mark. Whether it is visible is decided in bind.
	 */
	public void setChecked(boolean bchecked) {
		radioView.setSelected(bchecked);
	}
}
