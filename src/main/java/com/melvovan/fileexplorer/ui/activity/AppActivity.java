/*
 * Lists the APK files found by a FileScanner type query and lets the user select them and delete,
 * copy, cut or share the selection. getStateSource fills and filters allItems, and getContentView
 * binds that list to a ListView through an adapter. The row check views and the operation bar both
 * edit the shared selectedItems list. Most list changes end with message 513 on the handler, which
 * dismisses the progress dialog, refreshes the adapter and recomputes the title count and
 * operation bar. Deletion goes through a confirm dialog and the FileManager instance, whose
 * completion callback posts that same message after a delay.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.date.TimeFormatter;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.common.file.ThumbCache;
import com.melvovan.mediastore.data.query.FileScanner;
import com.melvovan.mediastore.model.FileInfo;
import com.melvovan.fileexplorer.ResourceIds.DrawableId;
import com.melvovan.fileexplorer.ResourceIds.LayoutId;
import com.melvovan.fileexplorer.ResourceIds.StringId;
import com.melvovan.fileexplorer.ResourceIds.StyleId;
import com.melvovan.fileexplorer.ResourceIds.ViewId;
import com.melvovan.fileexplorer.file.FileItem;
import com.melvovan.fileexplorer.file.FileManager;
import com.melvovan.fileexplorer.util.Constants;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ImageLoaders.ImageLoader;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.bar.OperationBar;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.widget.PageStateView;
import com.melvovan.fileexplorer.ui.widget.PageStateView.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppActivity extends CommonActivity implements OnClickListener {

	private TextView titleLeftView;
	private TextView titleRightView;
	private OperationBar operationBar;
	private ProgressDialog progressDialog;
	private ConfirmDialog confirmDialog;
	private BaseGridAdapter<FileInfo> adapter;
	private ListView listView;
	/**
	 * Dispatches operation bar clicks by view id; an id that matches none of the five branches is
	 * ignored.
	 */
	private OnClickListener operationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int resId = v.getId();
			if (resId == ViewId.ll_operation_delete) // 删除
			{
				showConfirmDialog();
			} else if (resId == ViewId.ll_operation_copy) // 复制
			{
				copySelected();
			} else if (resId == ViewId.ll_operation_cut) // 移动
			{
				cutSelected();
			} else if (resId == ViewId.ll_operation_share) // 分享
			{
				shareSelected();
			} else if (resId == ViewId.ll_operation_select_all) {
				toggleSelectAll();
			}
		}
	};
	private FileManager fileOperator; // 文件操作
	/**
	 * The adapter is built over this same list, so entries removed here disappear from the rows
	 * once message 513 calls notifyDataSetChanged.
	 */
	private List<FileInfo> allItems = new ArrayList<FileInfo>(); // 所有项
	/**
	 * Holds the same FileInfo objects as allItems; contains and remove on it compare with
	 * FileInfo's equals, so a duplicate entry would need two taps to clear.
	 */
	private List<FileInfo> selectedItems = new ArrayList<FileInfo>(); // 已选的项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileOperator = FileManager.getInstance();
		initStateLayout();
		initLayouts();
		initDialogs();
		// initStateLayout and initLayouts read titleLayout and operationLayout, so they come after
		// super.onCreate; refresh is called last, once the title views, operation bar and dialogs
		// used by the list callbacks exist.
		refresh();
	}

	@Override
	protected void onResume() {
		fileOperator.setContext(appContext);
		// The manager comes from getInstance, so its context and listener are set again on every
		// resume to point it at this screen; onFinished waits 500 ms and then posts 513, which
		// dismisses the progress dialog shown by a delete.
		fileOperator.setListener(new FileManager.Listener() {
			@Override
			public void onFinished() {
				// 延迟500毫秒后刷新界面
				handler.sendEmptyMessageDelayed(513, 500);
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a still-showing progress dialog from outliving
		// the activity's window.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected View getTitleView() {
		return inflateView(LayoutId.title_layout2);
	}

	@Override
	protected View getOperationView() {
		return inflateView(LayoutId.operation_layout);
	}

	/**
	 * The left title works as a back button, and the right title shows the selected/total count
	 * and clears the selection when tapped.
	 */
	private void initStateLayout() {
		titleLeftView = (TextView) titleLayout.findViewById(ViewId.tv_title_left);
		titleRightView = (TextView) titleLayout.findViewById(ViewId.tv_title_right);
		titleLeftView.setText(StringId.apk_titil_name);

		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
	}

	private void initLayouts() {
		operationBar = new OperationBar(operationLayout);
		operationBar.setOnOperationClickListener(operationClickListener);
	}

	private void initDialogs() {
		// The progress dialog ignores back presses and outside touches, so it stays up until
		// message 513 dismisses it.
		progressDialog = new ProgressDialog(AppActivity.this);
		progressDialog.setTitle(StringId.ing);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		confirmDialog = new ConfirmDialog(AppActivity.this, StyleId.TranslucentDialog);
		// If nothing converts, the dialog only closes. When delete returns true, the progress
		// dialog is shown and the selected entries are removed from allItems right away, without
		// waiting for onFinished. When it returns false, both lists stay as they were and no
		// refresh is posted here.
		confirmDialog.setOnConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItems.size() > 0) {
					List<FileItem> files = FileItemConverter.convert(selectedItems);
					if (files == null || files.size() == 0) // 没有可删除的文档
					{
						confirmDialog.dismiss();
						return;
					}
					boolean res = fileOperator.delete(files);
					if (res && progressDialog != null) {
						progressDialog.show();
						allItems.removeAll(selectedItems);
						selectedItems.clear();
					}
				}
				confirmDialog.dismiss();
			}
		});
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 513: // 刷新界面
			{
				dismissProgress();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				updateCountText();
				updateSelectionBar();
			}
			break;
			default:
				break;
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewId.tv_title_left) {
			finishWithAnimation();
		} else if (id == ViewId.tv_title_right) {
			// Clearing the selection leaves allItems untouched, so a header of 4/12 becomes 0/12
			// and the operation bar hides.
			selectedItems.clear();
			operationBar.uncheckSelectAll();
			handler.sendEmptyMessage(513);
		}
	}

	private void showConfirmDialog() {
		if (confirmDialog != null) {
			confirmDialog.show();
		}
	}

	/**
	 * The success toast is shown before fileOperator.copy runs. The selection is then cleared, a
	 * refresh is posted and onClipboardChanged is called. The failure toast appears when the
	 * converter returns null or an empty list, for example with nothing selected.
	 */
	private void copySelected() {
		List<FileItem> files = FileItemConverter.convert(selectedItems);
		if (files != null && files.size() != 0) {
			showToast(StringId.copy_success, Toast.LENGTH_SHORT);
			fileOperator.copy(files);
			selectedItems.clear();
			handler.sendEmptyMessage(513);
			onClipboardChanged();
		} else {
			showToast(StringId.copy_failed, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Same flow as copySelected but calls fileOperator.cut; the selection is cleared even though
	 * the files stay listed until they are pasted elsewhere.
	 */
	private void cutSelected() {
		List<FileItem> files = FileItemConverter.convert(selectedItems);
		if (files != null && files.size() != 0) {
			showToast(StringId.cut_success, Toast.LENGTH_SHORT);
			fileOperator.cut(files);
			selectedItems.clear();
			handler.sendEmptyMessage(513);
			onClipboardChanged();
		} else {
			showToast(StringId.cut_failed, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Shares the selected paths as they are, even an empty list, and leaves the selection in
	 * place.
	 */
	private void shareSelected() {
		List<String> files = new ArrayList<String>();
		for (FileInfo item : selectedItems) {
			files.add(item.path);
		}
		FileOpenUtils.shareFiles(appContext, files);
	}

	/**
	 * The selection is always cleared first, so the checkbox alone decides the result. Checked
	 * gives an empty selection; unchecked gives every item. Example: 7 of 10 selected with the box
	 * unchecked becomes 10/10.
	 */
	private void toggleSelectAll() {
		selectedItems.clear();
		if (operationBar.isSelectAllChecked()) // 如果已全选
		{
			operationBar.uncheckSelectAll();
		} else {
			operationBar.checkSelectAll();
			selectedItems.addAll(allItems);
		}
		handler.sendEmptyMessage(513);
	}

	@Override
	protected PageStateView.State getStateSource() {
		List<FileInfo> files = new FileScanner(appContext, false).queryByType(FileScanner.FileType.Apk);
		if (files == null || files.size() == 0) {
			return PageStateView.State.EMPTY;
		}

		// Appends the scan results to allItems, then drops entries whose path is missing or is not
		// a regular file and hands those paths to MediaScanner.scanFiles. Example: 5 found with 2
		// gone leaves 3 and returns SUCCEED; if all 5 are gone it returns EMPTY.
		allItems.addAll(files);
		List<FileInfo> invalidItems = new ArrayList<>();
		List<String> invalidPaths = new ArrayList<>();
		// 是否有文件不存在
		for (FileInfo item : allItems) {
			File file = new File(item.path);
			if (!file.exists() || !file.isFile()) {
				invalidItems.add(item);
				invalidPaths.add(item.path);
			}
		}
		if (invalidItems.size() > 0) {
			allItems.removeAll(invalidItems);
			MediaScanner.scanFiles(appContext, invalidPaths.toArray(new String[invalidPaths.size()]), true);
		}
		if (allItems.size() == 0) {
			return State.EMPTY;
		} else {
			return State.SUCCEED;
		}
	}

	@Override
	protected View getContentView() {
		// Builds the list view, attaches the adapter over allItems and sets the header count and
		// operation bar for the starting selection.
		View view = inflateView(LayoutId.list_layout);
		listView = (ListView) view.findViewById(ViewId.lv_listview);
		initAdapter();
		listView.setAdapter(adapter);

		updateCountText();
		updateSelectionBar();

		return view;
	}

	private void initAdapter() {
		adapter = new BaseGridAdapter<FileInfo>(this, allItems, LayoutId.list_apk_item) {
			@Override
			public void convert(ViewHolder holder, final FileInfo item) {
				holder.setText(ViewId.tv_item_name, item.name);
				holder.setText(ViewId.tv_item_size, Formatter.formatFileSize(context, item.size));
				holder.setText(ViewId.tv_item_time, TimeFormatter.format(item.modifiedTime));
				ImageView checkView = (ImageView) holder.getView(ViewId.iv_item_check);
				// The check state is recomputed from selectedItems on every bind, so a reused row
				// view shows this item's state and not a previous one's.
				checkView.setSelected(selectedItems.contains(item));
				checkView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove returns false when the item was absent, so it is added instead,
						// and one tap toggles it. Only this row's check view, the count and the
						// bar are updated; the adapter is not refreshed.
						if (!selectedItems.remove(item)) {
							selectedItems.add(item);
						}
						holder.getView(ViewId.iv_item_check).setSelected(selectedItems.contains(item));
						updateCountText();
						updateSelectionBar();
					}
				});
				// Tapping the rest of the row opens the file through FileOpenUtils and does not
				// change the selection.
				holder.getView(ViewId.ll_item_layout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FileOpenUtils.openFile(context, item.path);
					}
				});

				final ImageView iconView = (ImageView) holder.getView(ViewId.iv_item_icon);
				// The icon view's tag is compared with the item path. Only when they differ is the
				// placeholder set and a thumbnail load started, so a row already tagged with this
				// path is left as it is.
				String path = (String) iconView.getTag();
				if (!item.path.equals(path)) {
					iconView.setImageResource(DrawableId.icon_app_small);
					if (!TextUtils.isEmpty(item.path)) {
						holder.loadImage(ViewId.iv_item_icon, item.path, thumbnailLoader);
					}
				}
			}
		};
	}

	// 更新Title的数量
	private void updateCountText() {
		// Example: 3 selected out of 10 shows "3/10".
		titleRightView.setText(selectedItems.size() + "/" + allItems.size());
	}

	// 更新操作栏的全选按钮的状态
	private void updateSelectionBar() {
		// The bar is shown only while something is selected. Select-all is checked only when the
		// counts match, so 10 of 10 checks it and 9 of 10 unchecks it.
		if (selectedItems.size() > 0) {
			operationLayout.setVisibility(View.VISIBLE);
			if (selectedItems.size() == allItems.size()) {
				operationBar.checkSelectAll();
			} else {
				operationBar.uncheckSelectAll();
			}
		} else {
			operationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Thumbnails are cached in a file under Constants.THUMB_DIR, with a path built from the source
	 * path and the requested width and height. On a cache miss a thumbnail is created and saved at
	 * quality 100 before it is returned. If creation fails it returns null and nothing is cached.
	 * On a hit the cached file is decoded.
	 */
	private ImageLoader thumbnailLoader = new ImageLoader() {
		@Override
		public Bitmap loadBitmap(String path, int width, int height) {
			Bitmap bitmap;
			String thumbPath = ThumbCache.getThumbPath(path, width + "", height + "", Constants.THUMB_DIR, true);
			File file = new File(thumbPath);
			// 缓存中没有缩略图时重新生成并保存
			if (!file.exists()) {
				bitmap = BitmapUtils.createThumbnail(appContext, path, width, height);
				if (bitmap == null) {
					return null;
				}
				BitmapUtils.saveBitmap(bitmap, thumbPath, 100);
			} else {
				bitmap = BitmapFactory.decodeFile(thumbPath, null);
			}
			return bitmap;
		}
	};
}
