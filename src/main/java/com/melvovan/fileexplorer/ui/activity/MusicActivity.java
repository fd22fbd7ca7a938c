/*
 * Lists audio files from MediaScanner and lets the user open, multi-select, delete, copy, cut,
 * share or select all of them, with row thumbnails cached as files in the cache directory.
 * getStateSource fills musicFiles and drops entries whose file is gone, and getContentView wraps
 * that same list in the adapter. Selection lives in selectedFiles and is shared by the row
 * checkboxes, the operation bar, the "selected/total" counter and the file operations. Message 513
 * is the common refresh path: it closes the progress dialog and redraws the list, counter and
 * bottom bar. It is sent after selection changes, and 500 ms after FileManager reports a change.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.time.TimeFormatter;
import com.pelnemex.common.file.MediaScanUtils;
import com.pelnemex.common.file.ThumbCache;
import com.melvovan.media.model.MediaFile;
import com.melvovan.media.provider.audio.MediaScanner;
import com.melvovan.fileexplorer.ResourceIds;
import com.melvovan.fileexplorer.core.FileItem;
import com.melvovan.fileexplorer.core.FileManager;
import com.melvovan.fileexplorer.core.FileManager.Listener;
import com.melvovan.fileexplorer.util.Constants;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ImageLoaders.ImageLoader;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.operation.OperationBar;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.widget.PageStateView.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends CommonActivity implements
		View.OnClickListener {
	private TextView titleLeftView;
	private TextView selectionCounterView;
	private ListView listView;

	private OperationBar selectionController;

	private ProgressDialog progressDialog;
	private ConfirmDialog confirmDialog;
	private BaseGridAdapter<MediaFile> musicAdapter;

	private FileManager taskManager;
	/**
	 * Routes operation-bar buttons by view id; any other id is ignored.
	 */
	private View.OnClickListener operationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.ViewId.ll_operation_delete) {
				showDeleteDialog();
			} else if (id == ResourceIds.ViewId.ll_operation_copy) {
				copySelected();
			} else if (id == ResourceIds.ViewId.ll_operation_cut) {
				cutSelected();
			} else if (id == ResourceIds.ViewId.ll_operation_share) {
				shareSelected();
			} else if (id == ResourceIds.ViewId.ll_operation_select_all) {
				selectAll();
			}
		}

	};

	private List<MediaFile> musicFiles = new ArrayList<MediaFile>();
	private List<MediaFile> selectedFiles = new ArrayList<MediaFile>();

	/**
	 * data is the media id as a decimal string, built in bindView as "" + file.id, and is parsed
	 * back with Long.valueOf. The cache file path is derived from the id and the requested width
	 * and height, so each size gets its own entry. When nothing is cached, the bitmap is loaded
	 * and saved to that path. If loading returns null, nothing is written, so the next request
	 * tries again.
	 */
	private ImageLoader thumbLoader = new ImageLoader() {

		@Override
		public Bitmap loadBitmap(String data, int width, int height) {
			Bitmap result = null;

			String thumbPath = ThumbCache.getThumbPath(data, "" + width,
					"" + height, Constants.CACHE_DIR, true);
			File thumbFile = new File(thumbPath);
			if (!thumbFile.exists()) {
				result = BitmapUtils.loadThumbnail(appContext,
						Long.valueOf(data).longValue(), width, height);
				if (result == null) {
					return null;
				} else {
					BitmapUtils.saveBitmap(result, thumbPath, 50);
				}
			} else {
				result = BitmapFactory.decodeFile(thumbPath, null);
			}

			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = FileManager.getInstance();

		initStateLayout();
		initLayouts();
		initDialogs();
		refresh();
	}

	@Override
	protected void onResume() {
		taskManager.register(appContext);
		taskManager.addListener(new Listener() {

			@Override
			public void onChanged() {
				// The refresh is posted 500 ms later through the handler instead of running in
				// this callback.
				handler.sendEmptyMessageDelayed(513, 500);
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected View initScreenSize() {
		return inflateView(ResourceIds.LayoutId.title_layout2);
	}

	@Override
	protected View getOperationView() {
		return inflateView(ResourceIds.LayoutId.operation_layout);
	}

	private void initStateLayout() {
		titleLeftView = (TextView) titleLayout
				.findViewById(ResourceIds.ViewId.tv_title_left);
		selectionCounterView = (TextView) titleLayout
				.findViewById(ResourceIds.ViewId.tv_title_right);

		titleLeftView.setText(ResourceIds.StringId.music_titil_name);
		titleLeftView.setOnClickListener(this);
		selectionCounterView.setOnClickListener(this);
	}

	private void initLayouts() {
		selectionController = new OperationBar(operationLayout);
		selectionController.setClickListener(operationClickListener);
	}

	private void initDialogs() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(ResourceIds.StringId.ing);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		confirmDialog = new ConfirmDialog(this,
				ResourceIds.StyleId.TranslucentDialog);
		confirmDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedFiles.size() > 0) {
					List<FileItem> linkedList = FileItemConverter
							.convert(selectedFiles);
					if (linkedList == null || linkedList.size() == 0) {
						confirmDialog.dismiss();
						return;
					}
					// Only when deleteFiles accepts the job are the entries removed from
					// musicFiles and the selection cleared. The progress dialog then stays up
					// until the next 513 message, such as the one the FileManager listener posts.
					if (taskManager.deleteFiles(linkedList)) {
						if (progressDialog != null) {
							progressDialog.show();
							musicFiles.removeAll(selectedFiles);
							selectedFiles.clear();
						}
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
		case 513: // refresh list and selection state
			dismissProgress();
			if (musicAdapter != null) {
				musicAdapter.notifyDataSetChanged();
			}
			updateCountText();
			updateBottomBar();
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
		if (v.getId() == ResourceIds.ViewId.tv_title_left) {
			finishWithAnimation();
		} else if (v.getId() == ResourceIds.ViewId.tv_title_right) {
			// Tapping the counter clears the whole selection.
			selectedFiles.clear();
			selectionController.deselectAll();
			handler.sendEmptyMessage(513);
		}
	}

	// --------------------------------------------------------
	// Click
	private void showDeleteDialog() {
		if (confirmDialog != null) {
			confirmDialog.show();
		}
	}

	private void copySelected() {
		List<FileItem> linkedList = FileItemConverter.convert(selectedFiles);
		if (linkedList == null || linkedList.size() == 0) {
			showToast(ResourceIds.StringId.copy_failed, Toast.LENGTH_SHORT);
			return;
		}
		// The success toast is shown before copyFiles is called, once the conversion yields at
		// least one item.
		showToast(ResourceIds.StringId.copy_success, Toast.LENGTH_SHORT);
		taskManager.copyFiles(linkedList);
		selectedFiles.clear();
		handler.sendEmptyMessage(513);
		// After queuing the copy and clearing the selection, control passes to
		// openStorageForPaste.
		openStorageForPaste();
	}

	private void cutSelected() {
		List<FileItem> linkedList = FileItemConverter.convert(selectedFiles);
		if (linkedList == null || linkedList.size() == 0) {
			showToast(ResourceIds.StringId.cut_failed, Toast.LENGTH_SHORT);
			return;
		}
		showToast(ResourceIds.StringId.cut_success, Toast.LENGTH_SHORT);
		taskManager.cutFiles(linkedList);
		selectedFiles.clear();
		handler.sendEmptyMessage(513);
		openStorageForPaste();
	}

	private void shareSelected() {
		List<String> shareList = new ArrayList<String>();
		for (MediaFile e : selectedFiles) {
			shareList.add(e.path);
		}
		FileOpenUtils.shareFiles(appContext, shareList);
	}

	/**
	 * Toggles the selection. If the bar already reports everything selected, the selection is
	 * emptied; otherwise every listed file is added. Example: with 3 of 5 selected the bar is not
	 * all-selected, so the selection becomes all 5.
	 */
	private void selectAll() {
		selectedFiles.clear();
		if (selectionController.isAllSelected()) {
			selectionController.deselectAll();
		} else {
			selectionController.selectAll();
			selectedFiles.addAll(musicFiles);
		}
		handler.sendEmptyMessage(513);
	}

	@Override
	protected State getStateSource() {
		// Runs the media query, then checks each path on disk. Example: 4 results with one file
		// since deleted leaves 3 listed, and the missing path is passed to
		// MediaScanUtils.scanFiles. If every file is missing, the state becomes EMPTY even though
		// the scan returned rows.
		MediaScanner mediaScanner = new MediaScanner(
				appContext, false);
		List<MediaFile> list = mediaScanner.scanMedia();
		State state = State.SUCCEED;
		if (list == null || list.size() == 0) {
			state = State.EMPTY;
		} else {
			musicFiles.addAll(list);
			List<MediaFile> removedList = new ArrayList<MediaFile>();
			List<String> removedPath = new ArrayList<String>();
			for (MediaFile e : musicFiles) {
				File file = new File(e.path);
				if (file.exists() && file.isFile()) {
					continue;
				}
				removedList.add(e);
				removedPath.add(e.path);
			}

			if (removedList.size() > 0) {
				musicFiles.removeAll(removedList);
				String[] paths = removedPath.toArray(new String[removedPath
						.size()]);
				MediaScanUtils.scanFiles(appContext, paths, true);
			}

			if (musicFiles.size() == 0) {
				state = State.EMPTY;
			}
		}
		return state;
	}

	@Override
	protected View getContentView() {
		View view = inflateView(ResourceIds.LayoutId.list_layout);
		listView = (ListView) view.findViewById(ResourceIds.ViewId.lv_listview);
		initListAdapter();
		listView.setAdapter(musicAdapter);
		updateCountText();
		updateBottomBar();
		return view;
	}

	private void initListAdapter() {
		// The adapter is given musicFiles itself, so removals in the delete handler show up on the
		// next notifyDataSetChanged.
		musicAdapter = new BaseGridAdapter<MediaFile>(this, musicFiles,
				ResourceIds.LayoutId.list_music_item) {
			@Override
			public void bindView(final ViewHolder holder, final MediaFile file) {
				holder.setText(ResourceIds.ViewId.tv_item_name, file.title);
				String textSize = context.getString(ResourceIds.StringId.music_item_size)
						+ Formatter.formatFileSize(context, file.size);
				holder.setText(ResourceIds.ViewId.tv_item_size, textSize);

				String textArtist = context.getString(ResourceIds.StringId.music_item_singer)
						+ file.artist;
				holder.setText(ResourceIds.ViewId.tv_item_singer, textArtist);

				String textDuration = context.getString(ResourceIds.StringId.music_item_time)
						+ TimeFormatter.formatDuration(file.duration);
				holder.setText(ResourceIds.ViewId.tv_item_time, textDuration);

				ImageView checkBox = (ImageView) holder
						.getView(ResourceIds.ViewId.iv_item_check);
				checkBox.setSelected(MusicActivity.this.selectedFiles
						.contains(file));
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove returns false when the file was not selected, so one tap adds it
						// and the next removes it.
						if (!MusicActivity.this.selectedFiles.remove(file)) {
							MusicActivity.this.selectedFiles.add(file);
						}
						holder.getView(ResourceIds.ViewId.iv_item_check).setSelected(
								MusicActivity.this.selectedFiles.contains(file));
						MusicActivity.this.updateCountText();
						MusicActivity.this.updateBottomBar();
					}
				});

				View itemLayout = holder
						.getView(ResourceIds.ViewId.ll_item_layout);
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileOpenUtils.openFile(context, file.path);
					}
				});

				ImageView iconImageView = (ImageView) holder
						.getView(ResourceIds.ViewId.iv_item_icon);
				String thumb = (String) iconImageView.getTag();
				String imageThumb = "" + file.id;
				// A row already tagged with this item's id is left as is, so a recycled row
				// showing the right image is not reset to the default icon.
				if (!imageThumb.equals(thumb)) {
					iconImageView
							.setImageResource(ResourceIds.DrawableId.icon_music_small);
					// Rows whose artist is "<unknown>" keep the default music icon and never load
					// a thumbnail.
					if (!TextUtils.isEmpty(imageThumb)
							&& !"<unknown>".equals(file.artist)) {
						holder.loadImage(ResourceIds.ViewId.iv_item_icon, imageThumb,
								thumbLoader);
					}
				}
			}
		};
	}

	private void updateCountText() {
		// Shows "selected/total", for example "2/10".
		selectionCounterView.setText(selectedFiles.size() + "/"
				+ musicFiles.size());
	}

	private void updateBottomBar() {
		// The operation bar is shown only while something is selected. Its select-all state
		// follows whether the selection count equals the list size, so selectAll can later decide
		// which way to toggle.
		if (selectedFiles.size() > 0) {
			operationLayout.setVisibility(View.VISIBLE);

			if (selectedFiles.size() == musicFiles.size()) {
				selectionController.selectAll();
			} else {
				selectionController.deselectAll();
			}
		} else {
			operationLayout.setVisibility(View.GONE);
		}
	}
}
