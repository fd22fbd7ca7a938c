/*
 * Lists the document files found on the device and lets the user select, delete, copy, cut or
 * share them. The state view calls getStateSource, which fills allItems from the file scanner, and
 * getContentView, which builds a list whose adapter reads both allItems and the selected subset.
 * Selection changes end by updating the count text and the bottom bar, either directly or through
 * message 513, which onMessage treats as a list refresh. onResume registers a FileManager listener
 * that posts that message half a second after a change. The same message also closes the progress
 * dialog shown during a delete.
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

import com.pelnemex.common.time.TimeFormatter;
import com.pelnemex.common.media.MediaScanner;
import com.melvovan.files.load.media.FileScanner;
import com.melvovan.files.load.media.FileScanner.FileType;
import com.melvovan.files.model.FileInfo;
import com.melvovan.fileexplorer.ResourceIds.LayoutId;
import com.melvovan.fileexplorer.ResourceIds.StringId;
import com.melvovan.fileexplorer.ResourceIds.StyleId;
import com.melvovan.fileexplorer.ResourceIds.ViewId;
import com.melvovan.fileexplorer.core.FileIcons;
import com.melvovan.fileexplorer.core.FileItem;
import com.melvovan.fileexplorer.core.FileManager;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.operation.OperationBar;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.widget.PageStateView.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表页面
 *
 */
public class DocActivity extends CommonActivity implements View.OnClickListener{

    /**当前页面Activity依赖的管理类*/
    private FileManager fileManager;

    /**返回和对号按钮*/
    private TextView tvTitleLeft, tvTitleRight;

    /**当前页面ListView列表*/
    private ListView listView;
    /**进度框*/
    private ProgressDialog progressDialog;
    /**当前页面展示Adapter*/
    private BaseGridAdapter<FileInfo> adapter;
    /**确认对话框*/
    private ConfirmDialog confirmDialog;
    /**操作框*/
    private OperationBar selectionBar;

    /**页面底部按钮布局的点击事件*/
    private OnClickListener clickListener = new OnClickListener() {

        // Maps each bottom-bar button id to its action; any other id is ignored.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewId.ll_operation_delete) {
                showConfirmDialog();
            } else if (id == ViewId.ll_operation_copy) {
                copyFiles();
            } else if (id == ViewId.ll_operation_cut) {
                cutFiles();
            } else if (id == ViewId.ll_operation_share) {
                shareFiles();
            } else if (id == ViewId.ll_operation_select_all) {
                toggleSelectAll();
            }
        }
    };

    /**
     * allItems holds every scanned document in the list and selectedItems the checked subset;
     * their sizes drive the count text and the select-all state.
     */
    private List<FileInfo> allItems = new ArrayList<FileInfo>();
    private List<FileInfo> selectedItems = new ArrayList<FileInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it creates titleLayout and operationLayout, which
        // the init methods below search. refresh comes last because getContentView, which the
        // state view calls to build the list, updates the title text and the bar found here.
        super.onCreate(savedInstanceState);

        //初始化Manger
        fileManager = FileManager.getInstance();
        //初始化标题栏
        initTitleViews();
        //初始化底部操作栏
        initOperationBar();
        //初始化对话框
        initDialogs();
        //数据展示
        refresh();
    }

    @Override
    protected void onResume() {
        //初始化媒体内容观察者监兰器并注册
        fileManager.register(appContext);
        // A new listener is added on each resume; its callback posts message 513 after 500 ms
        // instead of refreshing at once.
        fileManager.addListener(new FileManager.Listener() {
            @Override
            public void onChanged() {
                //延迟刷新列表
                handler.sendEmptyMessageDelayed(513, 500L);
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //关闭进度框
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected View initScreenSize() {
        // Supplies title_layout2 as the title; initTitleViews later finds its two text views
        // inside titleLayout.
        return inflateView(LayoutId.title_layout2);
    }

    @Override
    protected View getOperationView() {
        return inflateView(LayoutId.operation_layout);
    }

    private void initTitleViews() {
        tvTitleLeft = (TextView) titleLayout.findViewById(ViewId.tv_title_left);
        tvTitleLeft.setText(StringId.doc_titil_name);
        tvTitleRight = (TextView) titleLayout.findViewById(ViewId.tv_title_right);
        tvTitleLeft.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    private void initOperationBar(){
        //底部功能按钮布局
        selectionBar = new OperationBar(operationLayout);
        selectionBar.setClickListener(clickListener);
    }

    private void initDialogs() {
        //进度框
        progressDialog = new ProgressDialog(this);
        //设置标题
        progressDialog.setTitle(StringId.ing);
        //设置ProgressDialog是否可以按退回按键取消
        progressDialog.setCancelable(false);
        //设置点击进度对话框外的区域对话框不消失
        progressDialog.setCanceledOnTouchOutside(false);
        //自定义Dialog，添加点击事件
        confirmDialog = new ConfirmDialog(this, StyleId.TranslucentDialog);
        // Delete confirmation: the selected items are converted to FileItems, and if none convert
        // the dialog just closes.
        confirmDialog.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.size() > 0) {
                    List<FileItem> convert = FileItemConverter.convert(selectedItems);
                    if (convert == null || convert.size() == 0) {
                        confirmDialog.dismiss();
                        return;
                    }
                    // The items leave allItems and the selection only when delete returns true and
                    // the dialog exists. The progress dialog stays up until the next 513 message,
                    // for example the one the change listener posts.
                    if (fileManager.delete(convert) && progressDialog != null) {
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
        // Message 513 closes any progress dialog, redraws the list and then syncs the count and
        // the bottom bar with the current lists.
        switch (msg.what) {
            //刷新列表
            case 513:
                dismissProgress();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateCount();
                updateOperationBar();
                break;
        }
    }

    /**
     * 关闭进度对话框
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The left title closes the screen; the right title, which shows the count, clears the
        // selection and posts a refresh.
        if (v.getId() == ViewId.tv_title_left) {//返回按钮
            this.finishWithAnimation();
        } else if (v.getId() == ViewId.tv_title_right) {//√，取消选择
            //清除列表
            selectedItems.clear();
            //取消全部选中操作按钮
            selectionBar.deselectAll();
            //刷新Handler
            handler.sendEmptyMessage(513);
        }
    }

    /**
     *  操作区域↓
     * */
    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * 复制文件
     */
    private void copyFiles() {
        // When nothing converts, only the failure toast shows. Otherwise the success toast shows,
        // the items go to FileManager as a copy, the selection is cleared and the storage screen
        // opens so they can be pasted.
        List<FileItem> convert = FileItemConverter.convert(selectedItems);
        if (convert == null || convert.size() == 0) {
            showToast(StringId.copy_failed, Toast.LENGTH_SHORT);
        } else {
            showToast(StringId.copy_success, Toast.LENGTH_SHORT);
            fileManager.copy(convert);
            //复制完清除列表数据
            selectedItems.clear();
            //刷新
            handler.sendEmptyMessage(513);
            //打开存储页面粘贴文件
            openStorageForPaste();
        }
    }

    /**
     * 剪切文件
     */
    private void cutFiles() {
        // Same flow as copyFiles, but the items go to fileManager.cut.
        List<FileItem> convert = FileItemConverter.convert(selectedItems);
        if (convert == null || convert.size() == 0) {
            showToast(StringId.cut_failed, Toast.LENGTH_SHORT);
        } else {
            showToast(StringId.cut_success, Toast.LENGTH_SHORT);
            fileManager.cut(convert);
            //剪切完清除列表数据
            selectedItems.clear();
            //刷新
            handler.sendEmptyMessage(513);
            //打开存储页面粘贴文件
            openStorageForPaste();
        }
    }

    /**
     * 分享文件
     */
    private void shareFiles() {
        // Shares the paths of the selected items in selection order; an empty selection passes an
        // empty list.
        List<String> paths = new ArrayList<String>();
        for (FileInfo fileInfo : selectedItems) {
            paths.add(fileInfo.path);
        }
        FileOpenUtils.share(appContext, paths);
    }

    /**
     * 全选/取消全选
     */
    private void toggleSelectAll() {
        //清除选中列表
        selectedItems.clear();
        // The selection is cleared first, so selecting all never duplicates entries. For example,
        // with 2 of 5 checked and the bar not in its all-selected state, the result is 5 selected,
        // not 7.
        if (selectionBar.isAllSelected()) {
            //若全选，则取消全选
            selectionBar.deselectAll();
        } else {
            //加所有item添加到选中列表中，非全选
            selectionBar.selectAll();
            selectedItems.addAll(allItems);
        }
        handler.sendEmptyMessage(513);
    }

    /**
     *  数据展示↓
     * */

    @Override
    protected State getStateSource() {
        // Each type is scanned in turn (Doc, Ppt, Xls, Pdf, Txt) and appended to allItems; null or
        // empty results are skipped.
        FileScanner scanner = new FileScanner(appContext, false);
        List<FileInfo> docFiles = scanner.getFiles(FileType.Doc);
        if (docFiles != null && docFiles.size() > 0) allItems.addAll(docFiles);
        List<FileInfo> pptFiles = scanner.getFiles(FileType.Ppt);
        if (pptFiles != null && pptFiles.size() > 0) allItems.addAll(pptFiles);
        List<FileInfo> xlsFiles = scanner.getFiles(FileType.Xls);
        if (xlsFiles != null && xlsFiles.size() > 0) allItems.addAll(xlsFiles);
        List<FileInfo> pdfFiles = scanner.getFiles(FileType.Pdf);
        if (pdfFiles != null && pdfFiles.size() > 0) allItems.addAll(pdfFiles);
        List<FileInfo> txtFiles = scanner.getFiles(FileType.Txt);
        if (txtFiles != null && txtFiles.size() > 0) allItems.addAll(txtFiles);

        if (allItems != null && allItems.size() != 0) {
            List<FileInfo> delNotExistFiles = new ArrayList<FileInfo>();
            List<String> delPaths = new ArrayList<String>();
            // Entries whose path is missing or is not a regular file are collected. They are then
            // removed from allItems, and their paths are passed to MediaScanner.scan with true.
            for (FileInfo fileInfo : allItems) {
                File file = new File(fileInfo.path);
                if (file.exists() && file.isFile()) continue;
                delNotExistFiles.add(fileInfo);
                delPaths.add(fileInfo.path);
            }
            if (delNotExistFiles.size() > 0) {
                allItems.removeAll(delNotExistFiles);
                String[] strings = new String[delPaths.size()];
                MediaScanner.scan(appContext, delPaths.toArray(strings), true);
            }

            // If every found entry was stale, the page shows the empty state; for example, 3 found
            // and 3 missing gives EMPTY.
            if (allItems.size() == 0)
                return State.EMPTY;
            return State.SUCCEED;
        } else {
            return State.EMPTY;
        }
    }

    @Override
    protected View getContentView() {
        // Builds the list view and its adapter, then syncs the count and the bar before the state
        // view shows it.
        View view = inflateView(LayoutId.list_layout);
        listView = (ListView) view.findViewById(ViewId.lv_listview);

        initAdapter();
        listView.setAdapter(adapter);
        updateCount();
        updateOperationBar();
        return view;
    }

    private void initAdapter(){
        // Each row shows the name, formatted size, modified time and an icon chosen from the path.
        adapter = new BaseGridAdapter<FileInfo>(this, allItems, LayoutId.list_doc_item) {

            @Override
            public void convert(final ViewHolder holder, final FileInfo fileInfo) {
                //item文件名称
                holder.setText(ViewId.tv_item_name, fileInfo.name);
                //item文件大小
                holder.setText(ViewId.tv_item_size, Formatter.formatFileSize(context, fileInfo.size));
                //item文件修改时间
                holder.setText(ViewId.tv_item_time, TimeFormatter.format(fileInfo.time));
                //icon
                holder.setImageResource(ViewId.iv_item_icon, FileIcons.getIcon(fileInfo.path));
                //选择框
                ImageView imageView = (ImageView) holder.getView(ViewId.iv_item_check);
                // The check mark is recomputed from selectedItems on each bind, so it follows the
                // data rather than the row view.
                imageView.setSelected(selectedItems.contains(fileInfo));
                // A tap toggles the item: remove returns false when it was not selected, and then
                // it is added. The count and the bar are updated straight away, without message
                // 513.
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //若列表中包含此项，则remove，否则add
                        if (!selectedItems.remove(fileInfo)) {
                            selectedItems.add(fileInfo);
                        }
                        holder.getView(ViewId.iv_item_check).setSelected(selectedItems.contains(fileInfo));
                        updateCount();
                        updateOperationBar();
                    }
                });

                //点击item，使用第三方打开
                holder.getView(ViewId.ll_item_layout).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the row opens the file through FileOpenUtils with the file's
                        // path.
                        FileOpenUtils.open(context, fileInfo.path);
                    }
                });
            }
        };
    }

    /**
     * 更新右上角√
     * */
    private void updateCount() {
        // Shows selected over total; for example, 2 selected of 10 shows 2/10.
        tvTitleRight.setText(selectedItems.size() + "/" + allItems.size());
    }

    /**
     * 更新底部操作区域
     * */
    private void updateOperationBar() {
        // The bar shows only when something is selected, and equal sizes mark it all-selected. For
        // example, 10/10 gives selectAll, 9/10 gives deselectAll, and 0/10 hides the bar.
        if (selectedItems.size() > 0) {//有选中的item
            operationLayout.setVisibility(View.VISIBLE);
            if (selectedItems.size() == allItems.size()) {//全选状态
                selectionBar.selectAll();
            } else {//非全选状态
                selectionBar.deselectAll();
            }
        } else {//没有选中的item
            operationLayout.setVisibility(View.GONE);
        }
    }
}
