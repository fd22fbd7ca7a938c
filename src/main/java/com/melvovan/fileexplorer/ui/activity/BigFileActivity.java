/*
 * Lists files larger than 10 MB, taken from a FileScanner size query, and lets the user select
 * them and delete, copy, cut or share the selection. getStateSource fills and filters allItems,
 * and getContentView binds the list through an adapter that uses type icons. The check views and
 * the operation bar edit the shared selectedItems list, and most list changes end with message 513
 * on the handler. That message dismisses progress, refreshes the adapter and recomputes the count
 * and bar, and FileManager's completion callback posts it after a delete.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.common.date.TimeFormatter;
import com.pelnemex.common.file.MediaScanner;
import com.melvovan.mediastore.data.query.FileScanner;
import com.melvovan.mediastore.model.FileInfo;
import com.melvovan.fileexplorer.ResourceIds.LayoutId;
import com.melvovan.fileexplorer.ResourceIds.StringId;
import com.melvovan.fileexplorer.ResourceIds.StyleId;
import com.melvovan.fileexplorer.ResourceIds.ViewId;
import com.melvovan.fileexplorer.file.FileItem;
import com.melvovan.fileexplorer.file.FileManager;
import com.melvovan.fileexplorer.file.FileIcons;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.bar.OperationBar;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.widget.PageStateView.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigFileActivity extends CommonActivity implements OnClickListener
{
	private TextView titleLeftView;
	private TextView titleRightView;
	private OperationBar operationBar;
	private ProgressDialog progressDialog;
	private ConfirmDialog confirmDialog;
	private BaseGridAdapter<FileInfo> adapter;
	private ListView listView;
	
	/**
	 * Routes operation bar clicks by view id; an id that matches none of the five branches does
	 * nothing.
	 */
	private OnClickListener operationClickListener = new OnClickListener()
	{	
		@Override
		public void onClick(final View v)
		{
			final int resId = v.getId();
			if (resId == ViewId.ll_operation_delete) // 删除
			{
				showConfirmDialog();
			}
			else if (resId == ViewId.ll_operation_copy) // 复制
			{
				copySelected();
			}
			else if (resId == ViewId.ll_operation_cut) // 移动
			{
				cutSelected();
			}
			else if (resId == ViewId.ll_operation_share) // 分享
			{
				shareSelected();
			}
			else if (resId == ViewId.ll_operation_select_all)
			{
				toggleSelectAll();
			}
		}
	};

	private FileManager fileOperator; // 文件操作
	/**
	 * The adapter is built over this list, so removals here show in the rows after the next 513
	 * refresh.
	 */
	private List<FileInfo> allItems = new ArrayList<FileInfo>(); // 所有项
	/**
	 * Holds the same FileInfo objects as allItems; membership is checked with FileInfo's equals.
	 */
	private List<FileInfo> selectedItems = new ArrayList<FileInfo>(); // 已选的项
	/**
	 * 10485760 = 10 × 1024 × 1024 bytes; it is passed as a string argument of the size query.
	 */
	private long minFileSize = 10485760L; // 最小文件大小(10MB)
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fileOperator = FileManager.getInstance();
		initStateLayout();
		initLayouts();
		initDialogs();
		// The title and operation layouts are read after super.onCreate, and refresh runs last,
		// once the views and dialogs used by the callbacks are built.
		refresh();
	}

	@Override
	protected void onResume()
	{
		fileOperator.setContext(appContext);
		// The manager comes from getInstance, so its context and listener are set again on every
		// resume; a finished operation posts 513 after 500 ms, which also closes the delete
		// progress dialog.
		fileOperator.setListener(new FileManager.Listener()
		{	
			@Override
			public void onFinished()
			{
				// 延迟500毫秒后刷新界面
				handler.sendEmptyMessageDelayed(513, 500);
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Closes a still-showing progress dialog before the activity's window goes away.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected View getTitleView()
	{
		return inflateView(LayoutId.title_layout2);
	}

	@Override
	protected View getOperationView()
	{
		return inflateView(LayoutId.operation_layout);
	}

	/**
	 * The left title is the back action, and the right title shows the selected/total count and
	 * clears the selection when tapped.
	 */
	private void initStateLayout()
	{
		titleLeftView = (TextView) titleLayout.findViewById(ViewId.tv_title_left);
		titleRightView = (TextView) titleLayout.findViewById(ViewId.tv_title_right);
		titleLeftView.setText(StringId.bigfile_titil_name);
		
		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
	}

	private void initLayouts()
	{
		operationBar = new OperationBar(operationLayout);
		operationBar.setOnOperationClickListener(operationClickListener);
	}

	private void initDialogs()
	{
		// The progress dialog cannot be cancelled by back or by an outside touch, so only message
		// 513 closes it.
		progressDialog = new ProgressDialog(BigFileActivity.this);
		progressDialog.setTitle(StringId.ing);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		confirmDialog = new ConfirmDialog(BigFileActivity.this, StyleId.TranslucentDialog);
		// If the selection converts to nothing, the dialog just closes. On a true result from
		// delete, progress is shown and the selected entries leave allItems at once. On false, the
		// lists are untouched and no refresh is posted from here.
		confirmDialog.setOnConfirmClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (selectedItems.size() > 0)
				{
					final List<FileItem> files = FileItemConverter.convert(selectedItems);
					if (files == null || files.size() == 0) // 没有可删除的文档
					{
						confirmDialog.dismiss();
						return;
					}
					final boolean res = fileOperator.delete(files);
					if (res && progressDialog != null)
					{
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
	protected void onMessage(final Message msg)
	{
		// Only what == 513 is handled here; other values go to the superclass alone.
		super.onMessage(msg);
		switch (msg.what)
		{
		case 513: // 刷新界面
		{
			dismissProgress();
			if (adapter != null)
			{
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

	private void dismissProgress()
	{	
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(final View v)
	{
		final int viewId = v.getId();
		if (viewId == ViewId.tv_title_left)
		{
			finishWithAnimation();
		}
		else if (viewId == ViewId.tv_title_right)
		{
			// 取消所有选择
			selectedItems.clear();
			operationBar.uncheckSelectAll();
			// 更新所有项及选中状态
			handler.sendEmptyMessage(513);
		}
	}

	private void showConfirmDialog()
	{
		if (confirmDialog != null)
		{
			confirmDialog.show();
		}
	}

	/**
	 * The success toast is shown before fileOperator.copy, and then the selection is cleared, a
	 * refresh is posted and onClipboardChanged is called. An empty or null conversion, such as
	 * nothing selected, shows the failure toast instead.
	 */
	private void copySelected()
	{
		final List<FileItem> files = FileItemConverter.convert(selectedItems);
		if (files == null || files.size() == 0)
		{
			showToast(StringId.copy_failed, Toast.LENGTH_SHORT);
		}
		else
		{
			showToast(StringId.copy_success, Toast.LENGTH_SHORT);
			fileOperator.copy(files);
			selectedItems.clear();
			handler.sendEmptyMessage(513);
			onClipboardChanged();
		}
	}
	/**
	 * Mirrors copySelected with fileOperator.cut; the files stay in allItems.
	 */
	private void cutSelected()
	{
		final List<FileItem> files = FileItemConverter.convert(selectedItems);
		if (files == null || files.size() == 0)
		{
			showToast(StringId.cut_failed, Toast.LENGTH_SHORT);
		}
		else
		{
			showToast(StringId.cut_success, Toast.LENGTH_SHORT);
			fileOperator.cut(files);
			selectedItems.clear();
			handler.sendEmptyMessage(513);
			onClipboardChanged();
		}
	}

	/**
	 * Passes the selected paths to FileOpenUtils.shareFiles without clearing the selection, and
	 * does so even when nothing is selected.
	 */
	private void shareSelected()
	{
		final List<String> files = new ArrayList<String>();
		for (final FileInfo item : selectedItems)
		 {
			 files.add(item.path);
		 }
		FileOpenUtils.shareFiles(appContext, files);
	}
	
	/**
	 * Clearing first lets the checkbox decide alone: checked ends with nothing selected, unchecked
	 * ends with all items selected. Example: 3 of 8 selected with the box unchecked becomes 8/8.
	 */
	private void toggleSelectAll()
	{
		selectedItems.clear();
		if (operationBar.isSelectAllChecked()) // 如果已全选
		{
			operationBar.uncheckSelectAll();
		}
		else
		{
			operationBar.checkSelectAll();
			selectedItems.addAll(allItems);
		}
		handler.sendEmptyMessage(513);
	}

	@Override
	protected State getStateSource()
	{
		// The query keeps only files strictly larger than 10485760 bytes, ordered by "_size desc"
		// so the largest come first; a file of exactly 10485760 bytes is left out.
		final List<FileInfo> files = new FileScanner(appContext, false).query(null, "_size > ?", new String[] {minFileSize + ""},"_size desc ");
		if (files == null || files.size() == 0)
		{
			return State.EMPTY;
		}

		// Results are appended to allItems. Entries whose path no longer exists or is not a
		// regular file are then removed, and their paths are passed to MediaScanner.scanFiles.
		// Example: 4 found with 1 gone gives 3 items and SUCCEED.
		allItems.addAll(files);
		
		final List<FileInfo> invalidItems = new ArrayList<>();
		final List<String> invalidPaths = new ArrayList<>();
		// 是否有文件不存在
		for (final FileInfo item : allItems)
		{
			final File file = new File(item.path);
			if (!file.exists() || !file.isFile())
			{
				invalidItems.add(item);
				invalidPaths.add(item.path);
			}
		}
		if (invalidItems.size() > 0)
		{
			allItems.removeAll(invalidItems);
			MediaScanner.scanFiles(appContext, invalidPaths.toArray(new String[invalidPaths.size()]), true);
		}
		if (allItems.size() == 0)
		{
			return State.EMPTY;
		}
		else
		{
			return State.SUCCEED;
		}
	}

	@Override
	protected View getContentView()
	{
		// Inflates the list, attaches the adapter over allItems and sets the starting count and
		// bar state.
		final View view = inflateView(LayoutId.list_layout);
		listView = (ListView) view.findViewById(ViewId.lv_listview);
		initAdapter();
		listView.setAdapter(adapter);
		
		updateCountText();
		updateSelectionBar();
		
		return view;
	}

	private void initAdapter()
	{
		adapter = new BaseGridAdapter<FileInfo>(this, allItems, LayoutId.list_doc_item)
		{
			@Override
			public void convert(final ViewHolder holder, final FileInfo item)
			{
				// Binds one row: name, formatted size, modified time and a type icon chosen from
				// the path.
				holder.setText(ViewId.tv_item_name, item.name);
				holder.setText(ViewId.tv_item_size, Formatter.formatFileSize(context, item.size));
				holder.setText(ViewId.tv_item_time, TimeFormatter.format(item.modifiedTime));
				// 图标
				holder.setImage(ViewId.iv_item_icon, FileIcons.getIcon(item.path));
				
				final ImageView checkView = (ImageView) holder.getView(ViewId.iv_item_check); 
				// The check state is recomputed from selectedItems on each bind, so a reused row
				// view matches its current item.
				checkView.setSelected(selectedItems.contains(item));
				checkView.setOnClickListener(new OnClickListener()
				{	
					@Override
					public void onClick(final View v)
					{
						// A failed remove means the item was not selected, so it is added, and
						// each tap flips its state. Only this row's check view, the count and the
						// bar are updated.
						if (!selectedItems.remove(item))
						{
							selectedItems.add(item);
						}
						holder.getView(ViewId.iv_item_check).setSelected(selectedItems.contains(item));
						
						updateCountText();
						updateSelectionBar();
					}
				});
				
				// A tap on the row body opens the file and does not change the selection.
				holder.getView(ViewId.ll_item_layout).setOnClickListener(new OnClickListener()
				{	
					@Override
					public void onClick(final View v)
					{
						FileOpenUtils.openFile(context, item.path);
					}
				});
			}
		};
	}

	// 更新Title的数量
	private void updateCountText()
	{
		// Example: 2 of 15 selected shows "2/15".
		titleRightView.setText(selectedItems.size() + "/" + allItems.size());
	}

	// 更新操作栏的全选按钮的状态
	private void updateSelectionBar()
	{
		// The bar is visible only with a non-empty selection. Select-all is checked only when
		// every item is selected, so 15 of 15 checks it and 14 of 15 unchecks it.
		if (selectedItems.size() > 0)
		{
			operationLayout.setVisibility(View.VISIBLE);
			if (selectedItems.size() == allItems.size())
			{
				operationBar.checkSelectAll();
			}
			else
			{
				operationBar.uncheckSelectAll();
			}
		}
		else
		{
			operationLayout.setVisibility(View.GONE);
		}
	}
}
