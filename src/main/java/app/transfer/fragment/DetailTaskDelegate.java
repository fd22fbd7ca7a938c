/*
 * Screen delegate for a list of download records, shown either as a grid of finished files or as a
 * list of in-progress ones. After initWidget, the owner installs one of the two adapters through
 * setGridAdapter or setDowningListAdapter; that adapter reports selection changes to
 * adapterCallback, which updates the select-all label and the send bar. The selection itself lives
 * in AllDataManager's shared list, so select-all, cancel and send each clear or refill that list
 * and then redraw whichever adapters exist. Sending copies the selection into SendFileManager and
 * runs sendAllFiles on a new thread, and only while at least one device is connected.
 */
package app.transfer.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.connect.manager.ConnectedDeviceManager;
import app.transfer.SendFileManager;
import app.transfer.adapter.grid.DownloadGridAdapter;
import app.transfer.adapter.grid.OtherFileAdapter;
import app.transfer.dialog.NormalDialog;
import app.transfer.fragment.listener.SelectionListener;
import app.transfer.fragment.listener.ViewClickListener;
import app.transfer.fragment.sendbar.SendBarDelegate;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailTaskDelegate extends BaseActivity implements View.OnClickListener {
    private RelativeLayout photoAlbumLayout;
    private RelativeLayout photoItemLayout;
    private RelativeLayout loadingLayout;
    private TextView titleView;

    private GridViewWithHeaderAndFooter gridView;
    private ListView albumListView;
    /**
     * Read from the intent's "FileType" extra, defaulting to 12. Value 1 selects the photo pull
     * layout, and select-all copies the value into AllDataManager.selectionCount.
     */
    public int fileType;

    /**
     * Either adapter may be set; wherever both are, getSelectedFiles reads only this one.
     */
    private OtherFileAdapter downingAdapter;
    private DownloadGridAdapter finishedAdapter;
    private TextView selectAllView;
    LayoutInflater inflater;
    public SendBarDelegate sendBar;
    public PullLayout refreshLayout;

    // updates the select-all label and the send bar when the selection changes
    SelectionListener adapterCallback = new SelectionListener() {
        @Override
        public void onNotAllSelected() {
            selectAllView.setText(R.string.home_all);
        }

        @Override
        public void onAllSelected() {
            selectAllView.setText(R.string.cancel);
        }

        @Override
        public void onNoneSelected() {
            // Only the none-selected event touches the send bar; the other two events change just
            // the label.
            sendBar.reset();
        }

        @Override
        public void onSelectionChanged() {
        }
    };

    /**
     * Called after the selection has been copied into SendFileManager, so clearing the shared list
     * here does not empty what is about to be sent.
     */
    private void onSendFinished() {
        refreshSelection();
    }

    /**
     * Clears the shared selection and redraws both adapters so their check marks disappear. It
     * then resets the label and hides the send bar. selectAllView must already be bound by
     * initWidget.
     */
    public void refreshSelection() {
        AllDataManager.getInstance().clearAllSelection();

        if (downingAdapter != null) {
            downingAdapter.notifyDataSetChanged();
        }

        if (finishedAdapter != null) {
            finishedAdapter.notifyDataSetChanged();
        }

        selectAllView.setText(R.string.home_all);
        sendBar.setVisible(false, true);
    }

    /**
     * Returns every item of the active adapter whose saved file still exists on disk; selection
     * state plays no part. Example: an adapter of 3 records, one of whose files was deleted,
     * yields 2. With no adapter set the list is empty.
     */
    public List<DownloadInfo> getSelectedFiles() {
        List<DownloadInfo> list = new ArrayList<>();

        if (this.downingAdapter != null) {
            // getItems is cast unchecked to DownloadInfo, so the adapter must hold only
            // DownloadInfo items.
            List<DownloadInfo> adapterList = (List<DownloadInfo>) this.downingAdapter.getItems();
            for (DownloadInfo info : adapterList) {
                if (new File(info.getSavePath()).exists()) {
                    list.add(info);
                }
            }
        } else {
            if (this.finishedAdapter != null) {
                List<DownloadInfo> adapterList = (List<DownloadInfo>) this.finishedAdapter.getItems();
                for (DownloadInfo info : adapterList) {
                    if (new File(info.getSavePath()).exists()) {
                        list.add(info);
                    }
                }
            }
        }

        return list;
    }

    public DownloadGridAdapter getFinishedAdapter() {
        return finishedAdapter;
    }

    public RelativeLayout getLoadingLayout() {
        if (loadingLayout == null) {
            loadingLayout = (RelativeLayout) findView(R.id.rl_loading);
        }
        return loadingLayout;
    }

    public TextView getSelectAllView() {
        if (selectAllView == null) {
            selectAllView = (TextView) findView(R.id.tv_allSelect);
        }
        return selectAllView;
    }

    /**
     * True only when at least one listed file exists and the shared selection contains every one
     * of them. Extra entries in the selection do not matter: 2 existing files with a selection of
     * those 2 plus 1 more gives true. An empty list gives false, so the label never flips to
     * cancel on an empty screen.
     */
    public boolean isAllSelected() {
        List<DownloadInfo> allFiles = this.getSelectedFiles();
        if (allFiles.size() == 0) {
            return false;
        }

        return AllDataManager.getInstance().getSelectedFiles().containsAll(allFiles);
    }

    /**
     * Shows the grid container and hides the list container. It uses fields bound in initWidget,
     * so it must be called after it.
     */
    public void setGridAdapter(DownloadGridAdapter adapter, AdapterView.OnItemClickListener itemClickListener) {
        Log.d("DetailTaskDelegate", "setGridAdapter");
        photoItemLayout.setVisibility(View.VISIBLE);
        photoAlbumLayout.setVisibility(View.GONE);

        finishedAdapter = adapter;
        finishedAdapter.setSelectionListener(adapterCallback);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Mirror of setGridAdapter: shows the list container, hides the grid and routes selection
     * events of the in-progress adapter to the same callback.
     */
    public void setDowningListAdapter(OtherFileAdapter adapter, AdapterView.OnItemClickListener clickListener) {
        Log.d("DetailTaskDelegate", "setDowningListAdapter");
        this.downingAdapter = adapter;
        this.downingAdapter.setSelectionListener(adapterCallback);

        photoItemLayout.setVisibility(View.GONE);
        photoAlbumLayout.setVisibility(View.VISIBLE);

        albumListView.setAdapter(adapter);
        albumListView.setOnItemClickListener(clickListener);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        inflater = LayoutInflater.from(getActivity());
        fileType = getActivity().getIntent().getIntExtra("FileType", 12);
        titleView = (TextView) findView(R.id.tv_title);
        titleView.setText(R.string.file_list);
        findView(R.id.iv_back).setOnClickListener(this);

        // Scrolling is switched off on both pull layouts; refreshLayout then keeps the photo one
        // for type 1 and the album one for any other type.
        PullLayout pullLayout = (PullLayout) findView(R.id.pl_album);
        pullLayout.setScroll(false);
        pullLayout = (PullLayout) findView(R.id.pl_photo);
        pullLayout.setScroll(false);
        refreshLayout = (PullLayout) findView(fileType == 1 ? R.id.pl_photo : R.id.pl_album);

        photoAlbumLayout = (RelativeLayout) findView(R.id.photo_album_layout);
        photoItemLayout = (RelativeLayout) findView(R.id.photo_item_layout);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading);
        gridView = (GridViewWithHeaderAndFooter) findView(R.id.gv_item);
        // Each list gets its own freshly inflated footer, since one View cannot be added to two
        // parents. Passing false keeps the footer from being selectable.
        View footView = inflater.inflate(R.layout.footview, null);
        gridView.addFooterView(footView, null, false);

        albumListView = (ListView) findView(R.id.lv_album);
        footView = inflater.inflate(R.layout.footview, null);
        albumListView.addFooterView(footView, null, false);

        sendBar = new SendBarDelegate(findView(R.id.layout_send));
        sendBar.setClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    // Cancel drops the whole selection and hides the send bar.
                    case R.id.tv_cancelSendFile:
                        refreshSelection();
                        break;
                    case R.id.tv_sendFile:
                        // Counts the selected DownloadInfo entries whose file is missing. Entries
                        // of other types are not counted, so a selection that mixes in other types
                        // never matches the full size below.
                        int fileCount = 0;
                        for (Object insItem : AllDataManager.getInstance().getSelectedFiles()) {
                            if (insItem instanceof DownloadInfo) {
                                DownloadInfo selectInstance = (DownloadInfo) insItem;

                                if (!new File(selectInstance.getSavePath()).exists()) {
                                    fileCount++;
                                }
                            }
                        }
                        // The warning dialog appears only when every selected entry is missing: 2
                        // selected and both deleted gives 2 == 2. An empty selection gives 0 == 0,
                        // so it also shows the dialog. When the dialog appears, nothing is sent.
                        if (fileCount == AllDataManager.getInstance().getSelectedFiles().size()) {
                            DialogBean dialogInfo = new DialogBean(
                                    getActivity().getString(R.string.file_not_exist_title),
                                    getActivity().getString(R.string.file_not_exist_tips),
                                    getActivity().getString(R.string.iKnow),
                                    "", true,
                                    new NormalDialog.Callback() {
                                        @Override
                                        public boolean shouldDismissOnConfirm() {
                                            return true;
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                            NormalDialog normalDialog = new NormalDialog(
                                    getActivity() ,
                                    dialogInfo);
                            normalDialog.show();

                            return;
                        }

                        // With no connected device nothing happens and the selection stays in
                        // place. The copy into SendFileManager must come before onSendFinished,
                        // which clears the shared list.
                        if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0) {
                            SendFileManager.getInstance().getFileList().clear();
                            SendFileManager.getInstance().getFileList().addAll(AllDataManager.getInstance().getSelectedFiles());
                            onSendFinished();

                            // sendAllFiles runs off the main thread, reading the list filled just
                            // above.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SendFileManager.getInstance().sendAllFiles();
                                }
                            }).start();
                        }
                        break;
                }
            }
        });

        selectAllView = (TextView) findView(R.id.tv_allSelect);
        // Starts hidden; nothing in this class makes it visible again.
        selectAllView.setVisibility(View.INVISIBLE);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read before the selection is cleared, because after clearing
                // isAllSelected would always be false.
                boolean currentAllSelected = isAllSelected();
                List<DownloadInfo> fileList = getSelectedFiles();

                AllDataManager.getInstance().clearAllSelection();

                // Toggles: if every existing file was selected, the tap deselects all and hides
                // the send bar. Otherwise it selects every existing file of the active adapter and
                // shows the bar.
                if (currentAllSelected) {
                    selectAllView.setText(R.string.home_all);
                    sendBar.setVisible(false, true);
                } else {
                    AllDataManager.getInstance().selectionCount = fileType;
                    if (downingAdapter != null) {
                        // Both branches add the same list, which getSelectedFiles already built
                        // from whichever adapter is active.
                        AllDataManager.getInstance().getSelectedFiles().addAll(fileList);
                    } else if (finishedAdapter != null) {
                        AllDataManager.getInstance().getSelectedFiles().addAll(fileList);
                    }

                    selectAllView.setText(R.string.cancel);
                    sendBar.setVisible(true, true);
                }

                // Both adapters are redrawn so their check marks follow the new shared selection.
                if (downingAdapter != null) {
                    downingAdapter.notifyDataSetChanged();
                }

                if (finishedAdapter != null) {
                    finishedAdapter.notifyDataSetChanged();
                }
            }
        });

        findView(R.id.layout_back).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The back icon click is passed to the listener together with the view, so the listener
        // can tell which control was tapped.
        if (categoryListener != null) categoryListener.onChanged(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detailtask;
    }
}
