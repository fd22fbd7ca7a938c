/*
 * Shows every image on the device in a grid with sticky group headers, filling it page by page
 * through MediaQueryManager. fetchLoadResult queries the first page into imageList and turns it
 * into ERROR, EMPTY or SUCCEED. onLoadFinished and createErrorView then put that list into the
 * adapter, and onDataLoaded appends each later page and asks for the next one, starting at the
 * adapter count. The ViewCallback methods drive selection mode on the TopBarHolder taken from
 * HomeActivity: onRefresh enters it, onDismiss leaves it, onShow selects all and onHide clears the
 * selection. The static needReload flag, which PhotoFolderFragment sets after a delete, makes
 * updateViews start a background reload.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.update.AdManager;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.ImageGalleryActivity;
import com.pelnemex.airmorenew.ui.widget.AdBarLayout;
import com.pelnemex.airmorenew.ui.widget.LoadingPage.LoadResult;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.adapter2.GroupedFileAdapter;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.ViewCallback;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.ViewModeSwitcher;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.ImageModel;

import java.util.List;

import common.base.event.callback.CategoryListener;

public class PhotoAllFragment extends PageLoadDelegate implements ViewCallback {
	private String TAG = "PhotoAllGridDlg";

	public ViewModeSwitcher filterBar;

	public PullLayout pullLayout;

	public StickyGridHeadersGridView gridView;

	public AdBarLayout adLayout;

	public GroupedFileAdapter adapter;

	private List<ImageModel> imageList;

	private Activity activity;
	private ScrollCallback listener;
	public TopBarHolder tabController;
	// 是否要重新加载图片
	public static boolean needReload = false;

	/**
	 * Cancels pending page loads, empties the old list and queries from index 0. Both reloadAsync
	 * (on a worker thread) and the page loader call it. A query exception is only logged, so the
	 * result depends on the earlier list: with no earlier list imageList stays null and gives
	 * ERROR, but on a reload the cleared earlier list remains and gives EMPTY.
	 */
	@Override
	public LoadResult fetchLoadResult() {
		cancelLoad();
		if (imageList != null) {
			imageList.clear();
		}

		try {
			imageList = MediaQueryManager.getInstance().getImagePage(getHostActivity(), 0,
					true, true);

		} catch (Exception e) {
			Logger.error(e, TAG + " load");
		}

		if (imageList == null) {
			return LoadResult.ERROR;
		}
		if (imageList.size() <= 0) {
			return LoadResult.EMPTY;
		}

		return LoadResult.SUCCEED;
	}

	/**
	 * Replaces the adapter contents with imageList whatever resultState is, so an ERROR or EMPTY
	 * result leaves an empty grid.
	 */
	@Override
	public void onLoadFinished(LoadResult resultState) {
		if (adapter != null) {

			adapter.clearAll();

			adapter.addItems(imageList);

			adapter.notifyDataSetChanged();
		}
		updateViews(false);

		// 更新已选数量
		updateSelectionCount();
	}

	/**
	 * Next page from startIndex, with the same flags as the first query in fetchLoadResult.
	 */
	@Override
	protected List loadData(int startIndex) {
		return MediaQueryManager.getInstance().getImagePage(getHostActivity(), startIndex,
				true, true);
	}

	@Override
	protected void onDataLoaded(List list) {
		// A page that arrives after the page is closed is dropped.
		if (isClosed()) {
			return;
		}
		if (isPageLoaded()) {
			// A null or empty page ends the chain, because requestData is called only after a
			// non-empty page.
			if (list != null && list.size() > 0) {
				adapter.addItems(list);
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				// The next page starts where the adapter ends: with 60 items shown, loading
				// continues at index 60.
				requestData(adapter.getCount());
			}
		}
	}

	/**
	 * In selection mode a tap only refreshes the counts. Otherwise the view's R.id.tag_data tag
	 * holds the item position, and the gallery opens at that position over the adapter's items,
	 * but only while the activity is alive.
	 */
	private CategoryListener<View> thumbClickListener = new CategoryListener<View>() {
		@Override
		public void onChanged(View item) {
			if (adapter.isGroupSelectable()) {
				updateSelectionCount();
			} else if (item != null) {
				int index = (int) item.getTag(R.id.tag_data);
				if (activity != null && !activity.isFinishing()) {
					ImageGalleryActivity.setImageList(adapter.getItems(), index);
					Intent intent = new Intent(activity,
							ImageGalleryActivity.class);
					ImageGalleryActivity.start(activity, intent);
				}
			}
		}
	};

	// 对列表内容相关的操作 ＝＝＝＝＝＝＝

	public void exitEditModeIfEmpty() {
		// Leaves selection mode through onDismiss when the page is loaded and selection mode is
		// on.
		if (isPageLoaded() && adapter.isGroupSelectable()) {
			onDismiss();
		}
	}

	/**
	 * Does nothing when nothing is selected. The dialog confirms and reports the files it actually
	 * deleted, and an empty report shows a failure toast. In both cases onHide clears the
	 * selection and onDismiss leaves selection mode. An emptied grid falls back to the page
	 * states, and AlbumListFragment.pendingLoad asks the album list to reload.
	 */
	public void deleteSelected() {

		final List<ImageModel> selected = adapter.getSelectedItems();
		if (selected.size() > 0) {
			FileDeleteDialog dialog = new FileDeleteDialog(getHostActivity());
			dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
				@Override
				public void onDeleted(List<FileBase> resultList) {
					if (resultList.size() > 0) {

						adapter.removeItems(resultList);
					} else {
						ToastUtil.showDeleteFailed(getHostActivity());
					}
					onHide();
					onDismiss();

					if (adapter.getCount() == 0) {

						showPageState();
					}
					// 删除图片 相册加载新数据
					AlbumListFragment.pendingLoad = true;
				}
			});
			dialog.deleteWithConfirm(selected, true);
		}
	}

	/**
	 * Acts only while tab 1 of the tab controller is showing. Unless force is set, it also waits
	 * until nothing is selected, so it never resets the count in the middle of a selection. The
	 * select button appears only when the adapter has items, and a pending needReload is handled
	 * here once and then cleared.
	 */
	public void updateViews(boolean force) {

		// 当前页面不可见
		if (tabController == null) {
			return;
		}
		if (tabController.getTab() != 1) {
			return;
		}

		// 刷新跟不显示数目
		if (force || tabController.getSelectedCount() == 0) {
			tabController.setSelectedCount(0);
			tabController.setListener(this);
			int total = 0;
			if (adapter == null) {

				tabController.setSelectVisible(false);
			} else {
				total = adapter.getCount();
				tabController.setSelectVisible(total > 0);
			}

			// 重新加载图片
			if (needReload) {
				reloadAsync();
				needReload = false;
			}
			// 显示广告栏
			AdManager.getInstance().bindAdBar(activity, adLayout);
		}

	}

	/**
	 * Uses tabController and listener, which initViews assigns, so it must not run before
	 * initViews. Counts reach the top bar and the scroll callback only in selection mode: for
	 * example, 3 of 40 selected gives updateSelectState(3, 40).
	 */
	public void updateSelectionCount() {
		if (adapter == null) {
			return;
		}
		// 更新已选数量
		int selectedCount = adapter.getSelectedCount();

		int total = adapter.getCount();
		// 当前处于可选状态
		if (adapter.isGroupSelectable()) {
			tabController.updateSelectState(selectedCount, total);
			listener.onScrollTo(selectedCount, total);
		}

		// 设置工作栏统计文本

		String desc = activity.getString(R.string.photo_count,
				String.valueOf(adapter.getCount()));
	}

	/**
	 * Used when the grid becomes empty, after a removal or a failed reload.
	 */
	public void showPageState() {
		showLoadingPage();
		showRetryPage();
	}

	/**
	 * Removes the item from the adapter's selected and item lists directly, then notifies the
	 * adapter. Removing the last item switches to the page states.
	 */
	public void removeItem(ImageModel item) {
		if (item == null) {
			return;
		}
		if (adapter == null) {
			return;
		}

		if (adapter.getSelectedItems().contains(item)) {
			adapter.getSelectedItems().remove(item);
		}

		if (adapter.getItems().contains(item)) {
			adapter.getItems().remove(item);
		}
		adapter.notifyDataSetChanged();

		// 更新已选数量
		updateSelectionCount();
		if (adapter.getCount() == 0) {
			showPageState();
		}

	}

	// 父页面切换的回调===================================

	@Override
	public void onShow() {
		// Select-all callback: every group is selected and the top bar shows the all-selected
		// state.
		if (isPageLoaded()) {
			adapter.selectAllGroups();

			updateSelectionCount();
			// 选择全部
			tabController.showAllSelected();
		}
	}

	/**
	 * Clears the current selection but stays in selection mode.
	 */
	@Override
	public void onHide() {
		if (isPageLoaded()) {
			// 撤销上次的选择
			adapter.clearSelection();

			updateSelectionCount();
			// "选择"模式

			tabController.showSelecting();
		}
	}

	/**
	 * Enters selection mode. Pull-to-refresh is turned off so that dragging does not start a
	 * reload while items are being picked.
	 */
	@Override
	public void onRefresh() {
		// "选择"状态
		if (isPageLoaded()) {
			// 禁止下拉刷新
			pullLayout.setScroll(false);
			// 设置可选　
			adapter.setGroupSelectable(true);
			updateSelectionCount();

			tabController.showSelecting();
			// 收起顶bar缩回

			listener.onScrollEnd();
		}
	}

	/**
	 * Leaves selection mode: pull-to-refresh comes back, the adapter stops taking selections and
	 * any selection is dropped.
	 */
	@Override
	public void onDismiss() {
		if (isPageLoaded()) {
			pullLayout.setScroll(true);
			adapter.setGroupSelectable(false);
			adapter.clearSelection();

			// 正常显示
			tabController.showTabWithSelect();
			// 弹出顶bar
			listener.onScrollStart();
		}
	}

	/**
	 * The host must be both a ScrollCallback and a HomeActivity, or these casts throw. The fields
	 * are set before super.initViews() so they are ready if it builds the views, since
	 * createErrorView creates the adapter with activity.
	 */
	@Override
	public void initViews() {
		activity = getHostActivity();
		listener = ((ScrollCallback) getHostActivity());
		tabController = ((HomeActivity) getHostActivity()).getTransferPage();
		super.initViews();
	}

	/**
	 * Runs fetchLoadResult on the default executor and posts the adapter update to the main
	 * thread. On SUCCEED, paging continues from the new count. Otherwise selection mode is left
	 * and the page states are shown. finishRefresh ends the pull animation in both cases.
	 */
	private void reloadAsync() {

		TaskExecutor.getDefault().execute(new Runnable() {
			@Override
			public void run() {
				final LoadResult result = fetchLoadResult();
				// Checked after the slow query, so a page that closed in the meantime is not
				// touched.
				if (isClosed() || !isPageLoaded()) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {

						adapter.clearAll();
						adapter.addItems(imageList);

						adapter.notifyDataSetChanged();
						pullLayout.finishRefresh(0);

						if (result == LoadResult.SUCCEED) {
							requestData(adapter.getCount());
						} else {
							onDismiss();
							showPageState();
						}
						updateViews(false);
						// 更新已选数量
						updateSelectionCount();

					}
				});
			}
		});
	}

	/**
	 * Inflates the grid layout, puts the ad bar into the pull layout just before its last child,
	 * connects the adapter and all listeners, and starts paged loading from the adapter's current
	 * count.
	 */
	@Override
	protected View createErrorView() {
		View contentView = layoutInflater.inflate(R.layout.fragment_all_photo,
				null);
		pullLayout = ButterKnife.findById(contentView, R.id.pull_layout);
		gridView = ButterKnife.findById(pullLayout, R.id.gv_grid);

		gridView.setStickyHeaderIsTranscluent(true);
		adLayout = new AdBarLayout(getHostActivity());
		// 广告栏
		pullLayout.addView(adLayout, pullLayout.getChildCount() - 1);
		adapter = new GroupedFileAdapter<ImageModel>(activity);
		adapter.addItems(imageList);

		adapter.setSelectionListener(thumbClickListener);
		PauseOnScrollListener scrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		gridView.setOnScrollListener(scrollListener);
		gridView.setAdapter(adapter);

		// 打开图片相册查看
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The gallery gets the list and position, and also the adapter itself. The
				// isSelected extra tells it whether selection mode is on.
				ImageGalleryActivity.setImageList(adapter.getItems(), position);
				ImageGalleryActivity.setSourceAdapter(adapter);
				Intent intent = new Intent(activity, ImageGalleryActivity.class);
				intent.putExtra("isSelected", adapter.isGroupSelectable());
				ImageGalleryActivity.start(activity, intent);
			}
		});

		// 增加头标题栏点击
		gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(AdapterView<?> parent, View header,
					long groupId) {
				// The header's R.id.tag_data tag holds the long key of its group. toggleGroup runs
				// only in selection mode, so header taps do nothing otherwise.
				long date = (long) header.getTag(R.id.tag_data);
				// 当前界面可以选择的时候
				if (adapter.isGroupSelectable()) {

					// 同时选中或取消选中不同的项
					adapter.toggleGroup(date);
				}
			}
		});

		// The three switcher buttons map to group levels 3, 2 and 1, and the bar starts at level
		// 3.
		filterBar = new ViewModeSwitcher(pullLayout);
		filterBar.firstView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBar.setLevel(3);
				adapter.setGroupLevel(3);
			}
		});
		filterBar.secondView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBar.setLevel(2);
				adapter.setGroupLevel(2);
			}
		});
		filterBar.thirdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBar.setLevel(1);
				adapter.setGroupLevel(1);
			}
		});
		filterBar.setLevel(3);

		pullLayout.setPullDownType(2);
		pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadAsync();
			}
		});

		// 加载图片列表
		requestData(adapter.getCount());
		return contentView;
	}
}
