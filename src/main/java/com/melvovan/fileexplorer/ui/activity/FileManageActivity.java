/*
 * Builds the file manager home screen: a grid of eight entry tiles that open storage and category
 * screens, and a storage bar with per-category sizes and total and usable space. getStateSource
 * builds the tile list and a StorageManager, and getContentView then binds views to them, so it
 * depends on getStateSource having run first. getContentView shows "--" placeholders and starts a
 * background scan; when the scan finishes it posts message 257, and onMessage calls
 * initStateLayout on the handler to fill in the real sizes. A separate thread started in onCreate
 * prunes old files from the cache directory.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.common.file.SdCardUtils;
import com.melvovan.fileexplorer.ResourceIds;
import com.melvovan.fileexplorer.core.StorageManager;
import com.melvovan.fileexplorer.core.StorageManager.CategorySize;
import com.melvovan.fileexplorer.core.StorageManager.FileCategory;
import com.melvovan.fileexplorer.core.StorageManager.StorageInfo;
import com.melvovan.fileexplorer.util.Constants;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.widget.CategoryBar;
import com.melvovan.fileexplorer.ui.widget.PageStateView.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileManageActivity extends CommonActivity implements
		View.OnClickListener {
	private TextView titleLeftView;
	private ImageView titleRightView;

	private CategoryBar categoryBar;
	private TextView totalMemoryView;
	private TextView lastMemoryView;

	private GridView gridView;
	private List<CategoryItem> categories;

	private StorageManager storageManager;

	/**
	 * Maps each FileCategory to its segment index in categoryBar; filled by initCategoryBar and
	 * read by updateCategoryBar.
	 */
	private HashMap<FileCategory, Integer> categoryIndexes = new HashMap<FileCategory, Integer>();
	private View mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayouts();
		refresh();
		startCacheCleanup();
	}

	private void initLayouts() {
		titleLeftView = (TextView) titleLayout
				.findViewById(ResourceIds.ViewId.tv_title_left);
		titleRightView = (ImageView) titleLayout
				.findViewById(ResourceIds.ViewId.iv_title_right);
		titleRightView.setVisibility(View.INVISIBLE);

		titleLeftView.setText(ResourceIds.StringId.file_manage_titil_name);
		titleLeftView.setOnClickListener(this);
	}

	@Override
	protected View initScreenSize() {
		return inflateView(ResourceIds.LayoutId.title_layout);
	}

	@Override
	protected View getOperationView() {
		return null;
	}

	// Deletes cached files older than 12 hours
	private void startCacheCleanup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long cur = System.currentTimeMillis();
				File file = new File(Constants.CACHE_DIR);
				if (file.exists()) {
					File[] files = file.listFiles();
					if (files != null) {
						int count = files.length;
						for (int i = 0; i < count; ++i) {
							File f = files[i];
							long lastModified = f.lastModified();
							if (cur - lastModified > 12 * 60 * 60 * 1000) {
								f.delete();
							}
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.ViewId.tv_title_left) {
			finishWithAnimation();
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 257: // storage scan finished
			initStateLayout();
			break;
		default:
			break;
		}
	}

	@Override
	protected State getStateSource() {
		// Both values must be set here because getContentView hands categories to the grid adapter
		// and the scan thread calls storageManager.
		categories = buildCategories();
		storageManager = new StorageManager(this);
		return State.SUCCEED;
	}

	@Override
	protected View getContentView() {
		mainView = inflateView(ResourceIds.LayoutId.file_manage_main);
		bindViews(mainView);
		// Placeholders go up first so the screen shows "--" until the scan thread reports back.
		resetMemoryLabels();
		startStorageScan();
		initCategoryBar();
		return mainView;
	}

	private void initCategoryBar() {
		// Icons are added in the bar's segment order. Segment i is later addressed by the position
		// of a category in StorageManager.CATEGORIES, so this icon order must match that array's
		// order.
		int categoryIconIds[] = { ResourceIds.DrawableId.category_bar_video,
				ResourceIds.DrawableId.category_bar_music,
				ResourceIds.DrawableId.category_bar_picture,
				ResourceIds.DrawableId.category_bar_document,
				ResourceIds.DrawableId.category_bar_other };

		for (int i = 0, count = categoryIconIds.length; i < count; i++) {
			categoryBar.addCategory(categoryIconIds[i]);
		}

		for (int i = 0, count = StorageManager.CATEGORIES.length; i < count; i++) {
			categoryIndexes.put(StorageManager.CATEGORIES[i], i);
		}
	}

	private void bindViews(View parent) {
		this.categoryBar = (CategoryBar) parent
				.findViewById(ResourceIds.ViewId.category_bar);
		this.totalMemoryView = (TextView) parent
				.findViewById(ResourceIds.ViewId.total_memery);
		this.lastMemoryView = (TextView) parent
				.findViewById(ResourceIds.ViewId.last_memery);
		gridView = (GridView) parent.findViewById(ResourceIds.ViewId.gv_gridview);
		gridView.setAdapter(new BaseGridAdapter<CategoryItem>(appContext,
				categories, ResourceIds.LayoutId.file_manage_item) {

			@Override
			public void bindView(ViewHolder holder, CategoryItem item) {
				holder.setImageResource(ResourceIds.ViewId.iv_icon, item.iconRes);
				holder.setText(ResourceIds.ViewId.tv_name,
						context.getString(item.titleRes));
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Positions follow the tile order built in buildCategories: 0 internal storage, 1
				// second SD card, 2 apps, 3 photos, 4 music, 5 video, 6 documents, 7 big files.
				switch (position) {
				case 0:
					List<String> internalPathList = SdCardUtils
							.getSdCardPaths();
					// Internal storage opens only when at least one SD card path is reported; with
					// none, the tap does nothing.
					if (internalPathList.size() > 0) {
						intent = new Intent(appContext, StorageActivity.class);
						startActivityWithAnimation(intent);
					}
					break;
				case 1:
					SdCardUtils.getSecondSdCardPaths();
					List<String> path = SdCardUtils.getSecondSdCardPaths();
					if (path.size() > 0) {
						intent = new Intent(appContext, StorageActivity.class);
						// Same StorageActivity as position 0, told through this extra to show the
						// second card; with no second card a toast is shown instead.
						intent.putExtra("isSecondSdcard", true);
						startActivityWithAnimation(intent);
					} else {
						showToast(ResourceIds.StringId.no_sdcard, Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					intent = new Intent(appContext, AppActivity.class);
					startActivityWithAnimation(intent);
					break;
				case 3:
					intent = new Intent(appContext,
							PhotoFolderActivity.class);
					startActivityWithAnimation(intent);
					break;
				case 4:
					intent = new Intent(appContext, MusicActivity.class);
					startActivityWithAnimation(intent);
					break;
				case 5:
					intent = new Intent(appContext, VideoActivity.class);
					startActivityWithAnimation(intent);
					break;
				case 6:
					intent = new Intent(appContext, DocActivity.class);
					startActivityWithAnimation(intent);
					break;
				case 7:
					intent = new Intent(appContext, BigFileActivity.class);
					startActivityWithAnimation(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	private void resetMemoryLabels() {
		// Passing -1 makes updateCategoryLabel show "--" for every category, including Other.
		for (FileCategory category : StorageManager.CATEGORIES) {
			updateCategoryLabel(category, -1);
		}
		totalMemoryView.setText(getString(ResourceIds.StringId.file_manage_storage,
				"--"));
		lastMemoryView.setText(getString(ResourceIds.StringId.file_manage_usable, "--"));
	}

	private void startStorageScan() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				storageManager.scan();
				// Message 257 is handled in onMessage, so the UI update runs on the handler thread
				// rather than this worker thread.
				handler.sendEmptyMessage(257);
			}
		}).start();
	}

	public void initStateLayout() {
		long totalBytes = 0;
		// With no storage info, the bar's full value, the totals and the Other figure are all left
		// unchanged, so they keep their "--" placeholders.
		StorageInfo info = StorageManager.getStorageInfo();
		if (info != null) {
			totalBytes = info.totalBytes;
			categoryBar.setFullValue(totalBytes);
			totalMemoryView.setText(getString(
					ResourceIds.StringId.file_manage_storage,
					Formatter.formatFileSize(appContext, totalBytes)));
			lastMemoryView.setText(getString(
					ResourceIds.StringId.file_manage_usable,
					Formatter.formatFileSize(appContext, info.usableBytes)));
		}

		long categorizedBytes = 0;
		for (FileCategory category : StorageManager.CATEGORIES) {
			CategorySize categoryInfo = storageManager.getCategorySizes().get(
					category);

			// Other is skipped here because it is computed below from the totals rather than taken
			// from the scan.
			if (category == FileCategory.Other) {
				continue;
			}

			updateCategoryLabel(category, categoryInfo.size);
			updateCategoryBar(category, categoryInfo.size);
			categorizedBytes += categoryInfo.size;
		}

		if (info != null) {
			// Other is whatever used space the named categories do not explain. Example: total 32
			// GB, usable 10 GB, named categories 7 GB gives 32 - 10 - 7 = 15 GB for Other.
			long otherBytes = totalBytes - info.usableBytes - categorizedBytes;
			updateCategoryLabel(FileCategory.Other, otherBytes);
			updateCategoryBar(FileCategory.Other, otherBytes);
		}

		// The bar is redrawn once, after all segment values are set, and only while visible.
		if (categoryBar.getVisibility() == View.VISIBLE) {
			categoryBar.redraw();
		}
	}

	private void updateCategoryBar(FileCategory category, long size) {
		// Unboxing needs the category to be present in categoryIndexes, so initCategoryBar must
		// have run before this is called.
		int index = categoryIndexes.get(category);
		categoryBar.updateValue(index, size);
	}

	/**
	 * A negative size shows "--" instead of a formatted size. Categories with no case keep both
	 * ids at 0 and leave every label unchanged.
	 */
	private void updateCategoryLabel(FileCategory category, long size) {
		int sizeId = 0;
		int labelId = 0;

		switch (category) {
		case Music:
			sizeId = ResourceIds.ViewId.tv_music_size;
			labelId = ResourceIds.StringId.file_manage_music_data;
			break;
		case Video:
			sizeId = ResourceIds.ViewId.tv_vedio_size;
			labelId = ResourceIds.StringId.file_manage_video_data;
			break;
		case Picture:
			sizeId = ResourceIds.ViewId.tv_photo_size;
			labelId = ResourceIds.StringId.file_manage_pic_data;
			break;
		case Doc:
			sizeId = ResourceIds.ViewId.tv_doc_size;
			labelId = ResourceIds.StringId.file_manage_document_data;
			break;
		case Other:
			sizeId = ResourceIds.ViewId.tv_other_size;
			labelId = ResourceIds.StringId.file_manage_others_data;
			break;
		default:
			break;
		}

		if (sizeId != 0 && labelId != 0) {
			setTextById(
					sizeId,
					getString(labelId,
							size < 0 ? "--" : Formatter.formatFileSize(appContext,
									size)));
		}
	}

	private void setTextById(int id, String text) {
		// Looks the view up in mainView on each call, so mainView must already be inflated by
		// getContentView.
		TextView textView = (TextView) mainView.findViewById(id);
		textView.setText(text);
	}

	private List<CategoryItem> buildCategories() {
		// icons and titles are parallel arrays. The loop runs over titles.length, so icons needs
		// at least as many entries, and the order here fixes the grid positions used in the click
		// handler.
		Integer[] icons = { ResourceIds.DrawableId.icon_in, ResourceIds.DrawableId.icon_sd,
				ResourceIds.DrawableId.icon_apk_manage, ResourceIds.DrawableId.icon_picture,
				ResourceIds.DrawableId.icon_music, ResourceIds.DrawableId.icon_video,
				ResourceIds.DrawableId.icon_file, ResourceIds.DrawableId.icon_big_file };
		Integer[] titles = { ResourceIds.StringId.storage_titil_name,
				ResourceIds.StringId.sdcard_titil_name, ResourceIds.StringId.apk_titil_name,
				ResourceIds.StringId.photo_titil_name, ResourceIds.StringId.music_titil_name,
				ResourceIds.StringId.video_titil_name, ResourceIds.StringId.doc_titil_name,
				ResourceIds.StringId.bigfile_titil_name };

		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < titles.length; i++) {
			CategoryItem data = new CategoryItem();
			data.iconRes = icons[i];
			data.titleRes = titles[i];
			categoryItems.add(data);
		}
		return categoryItems;
	}

	/**
	 * One grid tile, holding the drawable and string resource ids shown by the adapter.
	 */
	class CategoryItem {
		public int iconRes;
		public int titleRes;
	}
}
