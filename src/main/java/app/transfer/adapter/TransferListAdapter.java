/*
 * Backs a sticky-header list of file-transfer tasks, with one row layout for received tasks and
 * one for sent tasks. The adapter keeps a sorted snapshot of the transfer manager's task list, and
 * rebuilds it on each notifyDataSetChanged. getView picks or reuses a row holder by transfer type,
 * then hands the row to a binder. Contact tasks (file type 11) go to a separate binder from
 * ordinary file tasks. Each binder fills in thumbnail, portrait, name, date, progress and a status
 * label, and the download status chooses which views are visible. getHeaderId groups rows into
 * status-16 and other tasks, and getHeaderView labels each group with a count from the transfer
 * manager.
 */
package app.transfer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.transfer.data.ContactBiz;
import app.transfer.data.UserBiz;
import app.transfer.sort.TaskStatusComparator;
import app.file.util.StorageUtil;
import app.file.util.NumberUtil;
import app.file.util.FileTypeUtil;
import app.file.util.Md5Util;
import app.file.util.ContactUtil;
import app.radar.image.ThumbnailDownloader;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfoWrapper;
import app.transfer.manager.NotifyManager;
import app.download.net.DownFileUtil;
import app.transfer.dialog.NormalDialog;
import app.util2.PhoneSortComparator;
import app.util2.UnitFormat;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

import com.airmore.R;
import com.pelnemex.transfer.function.db.bean.ContactInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TransferListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Sorted copy of the manager's list, replaced on each notifyDataSetChanged, so changes in the
     * manager only show after a refresh. Every position-based lookup reads this copy.
     */
    List<TaskInfo> tasks = new ArrayList<>();
    /**
     * Bound to the main looper, so any thread can send a message with what == 1 and the refresh
     * runs on the UI thread, where adapter changes must happen. Other message codes are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TransferListAdapter.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * Set at the start of notifyDataSetChanged so the log line there can report how long the
     * rebuild, sort and base refresh took.
     */
    long lastNotifyTime = 0;
    Context context;
    private LayoutInflater inflater;

    /**
     * The context is kept for inflating, resources, dialogs and size formatting. The list is
     * copied and sorted here as well, so the first layout pass does not wait for a notify.
     */
    public TransferListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tasks = new ArrayList<>(TransferInfoManager.getInstance().getList());
        Collections.sort(tasks, new TaskStatusComparator());
    }

    /**
     * Returns the internal list itself, not a copy, and every item lookup here goes through it.
     */
    public List<TaskInfo> getTaskList() {
        return tasks;
    }

    @Override
    public TaskInfo getItem(int position) {
        TaskInfo item = null;
        try {
            item = getTaskList().get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public int getCount() {
        return getTaskList().size();
    }

    /**
     * The id is just the position, so ids do not follow a task when a re-sort moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two row layouts, receiver and sender. getItemViewType must therefore return only 0 or 1 for
     * recycling to hand back a matching view.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Uses the task's transfer type directly as the view type. Any exception, such as a null item
     * from getItem for a bad position, falls back to 0, the sender layout.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return getItem(position).getTransferType();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reuses convertView only when it already carries the holder for this row's type under that
     * type's tag key. Otherwise it inflates the matching layout and stores a new holder. In both
     * paths the row is bound inside a try/catch, so one bad task prints a stack trace and shows a
     * partly filled row instead of crashing the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReceiverViewHolder rvh;
        final SenderViewHolder svh;
        View view = convertView;
        int type = getItemViewType(position);
        // 1: receiver item, 0: sender item
        if (view == null || (type == 1 && convertView.getTag(R.id.transfer_type_receiver) == null)
                || (type == 0 && convertView.getTag(R.id.transfer_type_send) == null)) {
            // A recycled view can carry the other type's holder, because each layout stores its
            // holder under a separate key. The tag check sends that case here to inflate a fresh
            // layout.
            switch (type) {
                case 1:
                    rvh = new ReceiverViewHolder();
                    view = inflater.inflate(R.layout.transfer_receiver_item, null);
                    rvh.userNameView = (TextView) view.findViewById(R.id.tv_transfer_userName);
                    rvh.thumbView = (ImageView) view.findViewById(R.id.iv_transfer_img);
                    rvh.fileNameView = (TextView) view.findViewById(R.id.tv_transfer_filename);
                    rvh.fileSizeView = (TextView) view.findViewById(R.id.tv_transfer_fileSize);
                    rvh.headView = (ImageView) view.findViewById(R.id.iv_user_head);
                    rvh.dayView = (TextView) view.findViewById(R.id.tv_transfer_day);
                    rvh.downloadedView = (TextView) view.findViewById(R.id.tv_transfer_downloaded);
                    rvh.progressView = (TextView) view.findViewById(R.id.tv_transfer_progress);
                    rvh.progressBar = (ProgressBar) view.findViewById(R.id.pb_transfer);
                    rvh.stateView = (TextView) view.findViewById(R.id.tv_transfer_state);
                    rvh.controlView = (ImageView) view.findViewById(R.id.iv_transfer_control);
                    // Receiver rows store their holder under the receiver key. The reuse branch
                    // reads only that key, so a sender row is never cast to ReceiverViewHolder.
                    view.setTag(R.id.transfer_type_receiver, rvh);
                    // The click listener captures this row's position, which is why it is created
                    // again on every bind and not only when the row is inflated.
                    rvh.controlView.setOnClickListener(new StopTransferClickListener(this, position));
                    try {
                        bindReceiverItem(rvh, position);
                    } catch (Exception e) { e.printStackTrace();
                    }
                    break;
                case 0:
                    svh = new SenderViewHolder();
                    view = inflater.inflate(R.layout.transfer_sender_item, null);
                    svh.userNameView = (TextView) view.findViewById(R.id.tv_transfer_userName);
                    svh.thumbView = (ImageView) view.findViewById(R.id.iv_transfer_img);
                    svh.fileNameView = (TextView) view.findViewById(R.id.tv_transfer_filename);
                    svh.fileSizeView = (TextView) view.findViewById(R.id.tv_transfer_fileSize);
                    svh.headView = (ImageView) view.findViewById(R.id.iv_user_head);
                    svh.dayView = (TextView) view.findViewById(R.id.tv_transfer_day);
                    svh.downloadedView = (TextView) view.findViewById(R.id.tv_transfer_downloaded);
                    svh.progressView = (TextView) view.findViewById(R.id.tv_transfer_progress);
                    svh.progressBar = (ProgressBar) view.findViewById(R.id.pb_transfer);
                    svh.stateView = (TextView) view.findViewById(R.id.tv_transfer_state);
                    svh.controlView = (ImageView) view.findViewById(R.id.iv_transfer_control);
                    view.setTag(R.id.transfer_type_send, svh);
                    svh.controlView.setOnClickListener(new StopTaskClickListener(this, position));
                    try {
                        bindSenderItem(svh, position);
                    } catch (Exception e) {e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    rvh = (ReceiverViewHolder) view.getTag(R.id.transfer_type_receiver);
                    try {
                        bindReceiverItem(rvh, position);
                    } catch (Exception e) { e.printStackTrace();
                    }
                    // A recycled row may now show a different position, so the stop listener is
                    // replaced after binding to point at the current task.
                    rvh.controlView.setOnClickListener(new StopTransferClickListener(this, position));
                    break;
                case 0:
                    svh = (SenderViewHolder) view.getTag(R.id.transfer_type_send);
                    try {
                        bindSenderItem(svh, position);
                    } catch (Exception e) { e.printStackTrace();
                    }
                    svh.controlView.setOnClickListener(new StopTaskClickListener(this, position));
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Fills a received-task row. Contact tasks go to bindContactReceiver. For files it loads the
     * thumbnail and sender portrait, then sets the name, date, progress and the status-dependent
     * views. There is no null check on the task here, so a bad position ends in an exception that
     * getView catches.
     */
    private void bindReceiverItem(ReceiverViewHolder rvh, int position) {
        final TaskInfo task = getItem(position);

        // File type 11 rows show contact details and count progress in files rather than bytes.
        if (task.getFileType() == 11) {
            bindContactReceiver(rvh, task);
        }else {

            // The thumbnail view's tag holds the last path loaded into it. The image is reloaded
            // only when the path changes, which avoids flicker and repeat loads while progress
            // refreshes rebind the row.
            String oldPath = (String) rvh.thumbView.getTag();
            String path = task.getFirstPath();
            if (!path.equals(oldPath)) {
                ImageLoader.getInstance().displayImage(path, rvh.thumbView, ThumbnailDownloader.createOptions(FileTypeUtil.getFileTypeByName(path)));
                rvh.thumbView.setTag(path);
            }

            // An empty portrait is replaced with "1" before the file and numeric checks, so the
            // portrait value used below is never empty.
            String headPath = UserBiz.getInstance().getUser(task.getUniqueId()).getPortrait();
            if (TextUtils.isEmpty(headPath)) {
                headPath = "1";
            }
            // A portrait that exists on disk, or that is numeric, is loaded directly. Any other
            // value is treated as a path on the sending device and fetched over the connection.
            boolean fileExist = new File(headPath).exists();
            if (fileExist || NumberUtil.isNumeric(headPath)) {
                String md5HeadPath = Md5Util.md5File(headPath);
                // The head tag holds either the file's MD5 or, when that is empty, the raw path.
                // The image reloads only when the tag matches neither value for the current
                // portrait, so an unchanged portrait is not reloaded on each bind.
                if (rvh.headView.getTag() == null || (!rvh.headView.getTag().toString().equals(md5HeadPath) && !rvh.headView.getTag().toString().equals(headPath))) {
                    ImageLoader.getInstance().displayImage(headPath, rvh.headView, ThumbnailDownloader.createOptions(99));
                    rvh.headView.setTag(TextUtils.isEmpty(md5HeadPath) ? headPath : md5HeadPath);
                }
            } else {
                // no local portrait: load it from the connected device and save a copy
                ConnectInfoWrapper connectInfo = ConnectedDeviceManager.getInstance().getDevice(task.getUniqueId());
                // With no connected device for this task's id, the head view is left with whatever
                // it showed before.
                if (connectInfo != null) {
                    // The device's remark string is passed to the image loader as the image URI
                    // while the portrait copy is downloaded.
                    ImageLoader.getInstance().displayImage(connectInfo.remark, rvh.headView, ThumbnailDownloader.createOptions(99));
                    final String portraitPath = headPath;
                    // The download runs on a named background executor so file and network I/O
                    // stay off the UI thread. A new job is queued on each bind that reaches this
                    // branch.
                    TaskExecutor.getExecutor("DownUserHead").execute(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = portraitPath;
                            // The local name is the task's unique id plus the remote path's suffix
                            // from its last dot. For example, "/sdcard/a/me.png" gives "<id>.png".
                            // A path with no dot has index 0, so the whole path is appended after
                            // the id.
                            int index = fileName.lastIndexOf(".");
                            if (index < 0) {
                                index = 0;
                            }
                            String desPath = StorageUtil.portraitPath + File.separator + task.getUniqueId() + fileName.substring(index);
                            // The suffix comes from the remote path and may contain separators or
                            // "..". If the canonical destination lands outside the portrait
                            // folder, nothing is downloaded.
                            if (!isInsideFolder(String.valueOf(StorageUtil.portraitPath), desPath)) {
                                return;
                            }
                            DownFileUtil.downloadPortraitFile(desPath, portraitPath, "http://" + connectInfo.ip + ":" + connectInfo.port);
                        }
                    });
                }
            }

            // The display name comes from the user record for the task's unique id, the same
            // record that supplies the portrait.
            rvh.userNameView.setText(UserBiz.getInstance().getUser(task.getUniqueId()).getShowName());

            // Multi-file tasks show a shared label and the file count in brackets, for example
            // "(3)". Single-file tasks show the task name and hide the count view.
            if (task.getFileCount() > 1) {
                rvh.fileNameView.setText(R.string.send_more_file);
                rvh.downloadedView.setVisibility(View.VISIBLE);
                rvh.downloadedView.setText("(" + task.getFileCount() + ")");
            } else {
                rvh.fileNameView.setText(task.getTaskName());
                rvh.downloadedView.setVisibility(View.GONE);
            }

            // Status-16 tasks are dated by finish time, all others by creation time.
            if (task.getDownStatue() == 16) {
                rvh.dayView.setText(DateFormatter.formatDate(task.getFinishTime(), "yyyy-MM-dd"));
            } else {
                rvh.dayView.setText(DateFormatter.formatDate(task.getCreateTime(), "yyyy-MM-dd"));
            }
            rvh.progressBar.setVisibility(View.VISIBLE);
            // Byte-based percentage, computed in float. For example, 512 of 2048 bytes gives 25. A
            // total of 0 gives NaN when nothing has been downloaded, which casts to 0, and
            // infinity otherwise, which casts to Integer.MAX_VALUE and is then clamped.
            int progress = (int) (task.getDownLoadedSize() * 100f / task.getTotalSize());
            // Anything above 100, such as 2200 of 2000 bytes giving 110, is shown as 99. Exactly
            // 100 is kept.
            if (progress > 100) {
                progress = 99;
            }
            // The bar gets the percentage times 100, so 25% sets 2500. The bar's maximum comes
            // from the row layout.
            rvh.progressBar.setProgress(progress * 100);
            rvh.progressView.setVisibility(View.VISIBLE);
            rvh.progressView.setText(progress + "%");
            rvh.controlView.setVisibility(View.VISIBLE);
            // The defaults above show progress and control and hide the size. The status chain
            // below then overrides them. A status that matches no branch keeps these defaults and
            // leaves stateView as the recycled row had it.
            rvh.fileSizeView.setVisibility(View.INVISIBLE);

            // Status 16 swaps progress for the formatted total size. Status 4 shows the size next
            // to the progress. Status 128 shows the disconnect label in its own colour. Status 8
            // shows the wait label. Status 2 shows the link label and hides the control.
            if (task.getDownStatue() == 16) {
                rvh.fileSizeView.setVisibility(View.VISIBLE);
                rvh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                rvh.progressBar.setVisibility(View.INVISIBLE);
                rvh.controlView.setVisibility(View.GONE);
                rvh.progressView.setVisibility(View.GONE);
                rvh.stateView.setVisibility(View.INVISIBLE);
            } else if (task.getDownStatue() == 4) {
                rvh.fileSizeView.setVisibility(View.VISIBLE);
                rvh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                rvh.stateView.setVisibility(View.INVISIBLE);
            } else if (task.getDownStatue() == 128) {
                rvh.stateView.setVisibility(View.VISIBLE);
                rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_disconnect));
                rvh.stateView.setText(R.string.transfer_statue_disconnect);
            } else if (task.getDownStatue() == 8) {
                rvh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                rvh.stateView.setVisibility(View.VISIBLE);
                rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
                rvh.stateView.setText(R.string.transfer_statue_wait);
            } else if (task.getDownStatue() == 2) {
                rvh.stateView.setVisibility(View.VISIBLE);
                rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
                rvh.stateView.setText(R.string.transfer_statue_link);
                rvh.controlView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the prefix test. For
     * example, base "/data/p" with target "/data/p/../x.png" becomes "/data/x.png" and fails. An
     * IOException from canonicalisation returns false, which refuses the path.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/p2/x" from passing as inside
            // "/data/p". It also means the base folder itself is never counted as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 绑定收到的联系人数据
     */
    private void bindContactReceiver(ReceiverViewHolder rvh, TaskInfo task) {
        // The generic contact icon is set first. A decoded contact photo may replace it further
        // down.
        rvh.thumbView.setImageResource(R.mipmap.contact_icon);//缩略图使用重新设置的联系人头像
        String headPath = null;
        headPath = (String) rvh.headView.getTag();
        // The portrait comes from the user record, as in the file binder. Unlike that binder, a
        // missing local file is not fetched from the device here.
        headPath = UserBiz.getInstance().getUser(task.getUniqueId()).getPortrait();
        if (TextUtils.isEmpty(headPath)) {
            headPath = "1";
        }

        // Same tag rule as the file rows: the head reloads only when the tag matches neither the
        // MD5 nor the path.
        String md5HeadPath = Md5Util.md5File(headPath);
        if (rvh.headView.getTag() == null || (!rvh.headView.getTag().toString().equals(md5HeadPath) && !rvh.headView.getTag().toString().equals(headPath))) {
            ImageLoader.getInstance().displayImage(headPath, rvh.headView, ThumbnailDownloader.createOptions(99));
            rvh.headView.setTag(TextUtils.isEmpty(md5HeadPath) ? headPath : md5HeadPath);
        }
        if (task.getDownStatue() == 16) {
            rvh.dayView.setText(DateFormatter.formatDate(task.getFinishTime(), "yyyy-MM-dd"));
        } else {
            rvh.dayView.setText(DateFormatter.formatDate(task.getCreateTime(), "yyyy-MM-dd"));
        }
        rvh.userNameView.setText(UserBiz.getInstance().getUser(task.getUniqueId()).getShowName());

        // With several contacts, the size line shows a generic contact label. With one contact, it
        // shows that contact's phone numbers.
        if (task.getFileCount() > 1) {
            rvh.fileNameView.setText(R.string.send_more_file);
            rvh.downloadedView.setVisibility(View.VISIBLE);
            rvh.downloadedView.setText("(" + task.getFileCount() + ")");
            // This text is set while the size view is later made INVISIBLE, so it only shows for
            // statuses 16 and 4.
            rvh.fileSizeView.setText(R.string.contact);
        } else {
            rvh.fileNameView.setText(task.getTaskName());
            rvh.downloadedView.setVisibility(View.GONE);

            // Looks up the first contact by id. A null result leaves the size text empty and the
            // contact icon in place.
            ContactInfo contactInfo = ContactBiz.getInstance().findContact(task.getFirst_contact_id());
            rvh.fileSizeView.setText("");

            if (contactInfo != null) {
                //名字已经从userbiz查出来
                //设置联系人相关信息
                //电话只显示前2个
                if (contactInfo.getPhoneList().size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    if (contactInfo.getPhoneList().size() > 0) {
                        // Sorts the contact's own phone list in place, so the lookup's list keeps
                        // this order after the bind.
                        Collections.sort(contactInfo.getPhoneList(), new PhoneSortComparator());//排序
                        // Shows at most the first two sorted numbers, separated by two spaces.
                        // With one number, the text keeps a trailing double space.
                        sb.append(ContactUtil.formatPhoneNumber(contactInfo.getPhoneList().get(0).getPhoneNumber()) + "  ");

                        if (contactInfo.getPhoneList().size() > 1) {
                            sb.append(ContactUtil.formatPhoneNumber(contactInfo.getPhoneList().get(1).getPhoneNumber()));
                        }
                        rvh.fileSizeView.setText(sb.toString());
                    }
                }

                //头像解析
                if (contactInfo.getmPortrait() != null) {
                    byte[] bitmapArray;
                    // The contact photo is stored as Base64 text and decoded into bytes with
                    // default flags.
                    bitmapArray = Base64.decode(contactInfo.getmPortrait(), Base64.DEFAULT);
                    Bitmap btp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    // decodeByteArray returns null for bytes that are not a supported image, and
                    // in that case the contact icon stays.
                    if (btp != null) {
                        rvh.thumbView.setImageBitmap(btp);
                    }
                }
            }
        }

        if (task.getDownStatue() == 16) {
            rvh.dayView.setText(DateFormatter.formatDate(task.getFinishTime(), "yyyy-MM-dd"));
        } else {
            rvh.dayView.setText(DateFormatter.formatDate(task.getCreateTime(), "yyyy-MM-dd"));
        }
        // The size line starts hidden, and only statuses 16 and 4 below make it visible.
        rvh.fileSizeView.setVisibility(View.INVISIBLE);
        rvh.progressBar.setVisibility(View.VISIBLE);
        // Progress counts whole contacts with integer division. For example, 3 of 4 gives 75, and
        // 1 of 3 gives 33. A file count of 0 throws ArithmeticException, which getView catches,
        // leaving the rest of the row unbound.
        int progress1 = task.getDownLoadedCount() * 100 / task.getFileCount();
        if (progress1 > 100) {
            progress1 = 99;
        }
        rvh.progressBar.setProgress(progress1 * 100);
        rvh.progressView.setVisibility(View.VISIBLE);
        rvh.controlView.setVisibility(View.VISIBLE);
        rvh.progressView.setText(progress1 + "%");

        // Besides the file-row statuses, contact rows handle status 6. It shows the TH_writing
        // label and hides the progress bar, percentage and control.
        if (task.getDownStatue() == 16) {
            rvh.stateView.setVisibility(View.INVISIBLE);
            rvh.progressBar.setVisibility(View.INVISIBLE);
            rvh.controlView.setVisibility(View.GONE);
            rvh.progressView.setVisibility(View.GONE);
            rvh.fileSizeView.setVisibility(View.VISIBLE);
        } else if (task.getDownStatue() == 4) {
            rvh.fileSizeView.setVisibility(View.VISIBLE);
            rvh.stateView.setVisibility(View.INVISIBLE);
        } else if (task.getDownStatue() == 6) {
            rvh.stateView.setVisibility(View.VISIBLE);
            rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            rvh.stateView.setText(R.string.TH_writing);
            rvh.progressBar.setVisibility(View.INVISIBLE);
            rvh.controlView.setVisibility(View.GONE);
            rvh.progressView.setVisibility(View.GONE);
        } else if (task.getDownStatue() == 128) {
            rvh.stateView.setVisibility(View.VISIBLE);
            rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_disconnect));
            rvh.stateView.setText(R.string.transfer_statue_disconnect);
        } else if (task.getDownStatue() == 8) {
            rvh.stateView.setVisibility(View.VISIBLE);
            rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            rvh.stateView.setText(R.string.transfer_statue_wait);
        } else if (task.getDownStatue() == 2) {
            rvh.stateView.setVisibility(View.VISIBLE);
            rvh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            rvh.stateView.setText(R.string.transfer_statue_link);
            rvh.controlView.setVisibility(View.GONE);
        }
    }

    /**
     * Sender version of the row binder. It returns early on a null task, and it does not try to
     * fetch a missing portrait from the device.
     */
    private void bindSenderItem(SenderViewHolder svh, int position) {
        final TaskInfo task = getItem(position);
        if (task == null)
            return;

        // Contact tasks (file type 11) go to the contact binder.
        if (task.getFileType() == 11) {
            bindContactSender(svh, task);
        }else {

            String oldPath = (String) svh.thumbView.getTag();
            String path = task.getFirstPath();
            if (!path.equals(oldPath)) {
                ImageLoader.getInstance().displayImage(path, svh.thumbView, ThumbnailDownloader.createOptions(FileTypeUtil.getFileTypeByName(path)));
                svh.thumbView.setTag(path);
            }

            // The portrait is loaded directly from the stored value, whether or not a local file
            // exists, with the same MD5-or-path tag rule as the receiver rows.
            String headPath = UserBiz.getInstance().getUser(task.getUniqueId()).getPortrait();
            if (TextUtils.isEmpty(headPath)) {
                headPath = "1";
            }
            String md5HeadPath = Md5Util.md5File(headPath);
            if (svh.headView.getTag() == null || (!svh.headView.getTag().toString().equals(md5HeadPath) && !svh.headView.getTag().toString().equals(headPath))) {
                ImageLoader.getInstance().displayImage(headPath, svh.headView, ThumbnailDownloader.createOptions(99));
                svh.headView.setTag(TextUtils.isEmpty(md5HeadPath) ? headPath : md5HeadPath);
            }

            svh.userNameView.setText(UserBiz.getInstance().getUser(task.getUniqueId()).getShowName());

            if (task.getFileCount() > 1) {
                svh.fileNameView.setText(R.string.send_more_file);
                svh.downloadedView.setVisibility(View.VISIBLE);
                svh.downloadedView.setText("(" + task.getFileCount() + ")");
            } else {
                svh.fileNameView.setText(task.getTaskName());
                svh.downloadedView.setVisibility(View.GONE);
            }

            if (task.getDownStatue() == 16) {
                svh.dayView.setText(DateFormatter.formatDate(task.getFinishTime(), "yyyy-MM-dd"));
            } else {
                svh.dayView.setText(DateFormatter.formatDate(task.getCreateTime(), "yyyy-MM-dd"));
            }
            svh.progressBar.setVisibility(View.VISIBLE);
            // Same byte percentage and clamping as the receiver rows. For example, 750 of 1000
            // bytes gives 75, and the bar is set to 7500.
            int progress = (int) (task.getDownLoadedSize() * 100f / task.getTotalSize());
            if (progress > 100) {
                progress = 99;
            }
            svh.progressBar.setProgress(progress * 100);
            svh.progressView.setVisibility(View.VISIBLE);
            svh.progressView.setText(progress + "%");
            svh.controlView.setVisibility(View.VISIBLE);
            svh.fileSizeView.setVisibility(View.INVISIBLE);

            // The status chain differs from the receiver chain in two places: status 8 hides the
            // stop control, and status 2 sets the size text while leaving the size view hidden.
            if (task.getDownStatue() == 16) {
                svh.stateView.setVisibility(View.INVISIBLE);
                svh.fileSizeView.setVisibility(View.VISIBLE);
                svh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                svh.progressBar.setVisibility(View.INVISIBLE);
                svh.controlView.setVisibility(View.GONE);
                svh.progressView.setVisibility(View.GONE);
            } else if (task.getDownStatue() == 4) {
                svh.fileSizeView.setVisibility(View.VISIBLE);
                svh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                svh.stateView.setVisibility(View.INVISIBLE);
            } else if (task.getDownStatue() == 128) {
                svh.stateView.setVisibility(View.VISIBLE);
                svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_disconnect));
                svh.stateView.setText(R.string.transfer_statue_disconnect);
            } else if (task.getDownStatue() == 8) {
                svh.stateView.setVisibility(View.VISIBLE);
                // Sender rows at status 8 hide the control, while receiver rows at status 8 keep
                // it visible.
                svh.controlView.setVisibility(View.GONE);
                svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
                svh.stateView.setText(R.string.transfer_statue_wait);
            } else if (task.getDownStatue() == 2) {
                svh.fileSizeView.setText(UnitFormat.formatFileSize(context, task.getTotalSize()));
                svh.stateView.setVisibility(View.VISIBLE);
                svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
                svh.stateView.setText(R.string.transfer_statue_link);
                svh.controlView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定联系人数据
     */
    private void bindContactSender(SenderViewHolder svh, TaskInfo task) {
        //绑定联系人头像
        svh.thumbView.setImageResource(R.mipmap.contact_icon);//缩略图使用重新设置的联系人头像

        String headPath = null;
        headPath = UserBiz.getInstance().getUser(task.getUniqueId()).getPortrait();
        if (TextUtils.isEmpty(headPath)) {
            headPath = "1";
        }
        // The MD5 of the portrait path is compared with the head tag so an unchanged portrait is
        // not reloaded.
        String md5HeadPath = Md5Util.md5File(headPath);
        if (svh.headView.getTag() == null || (!svh.headView.getTag().toString().equals(md5HeadPath) && !svh.headView.getTag().toString().equals(headPath))) {
            ImageLoader.getInstance().displayImage(headPath, svh.headView, ThumbnailDownloader.createOptions(99));
            svh.headView.setTag(TextUtils.isEmpty(md5HeadPath) ? headPath : md5HeadPath);
        }

        svh.userNameView.setText(UserBiz.getInstance().getUser(task.getUniqueId()).getShowName());

        if (task.getFileCount() > 1) {
            svh.fileNameView.setText(R.string.send_more_file);
            svh.downloadedView.setVisibility(View.VISIBLE);
            svh.downloadedView.setText("(" + task.getFileCount() + ")");
            // For several contacts, the size line carries a generic contact label in place of
            // phone numbers.
            svh.fileSizeView.setText(R.string.contact);
        } else {
            svh.fileNameView.setText(task.getTaskName());
            svh.downloadedView.setVisibility(View.GONE);

            ContactInfo contactInfo = ContactBiz.getInstance().findContact(task.getFirst_contact_id());
            svh.fileSizeView.setText("");

            if (contactInfo != null) {
                //名字已经从userbiz查出来，不需要重新设置
                //设置联系人相关信息:电话，头像
                StringBuilder sb = new StringBuilder();
                // Phones are sorted in place on the contact's list, and only the first two are
                // shown.
                if (contactInfo.getPhoneList().size() > 0) {
                    Collections.sort(contactInfo.getPhoneList(), new PhoneSortComparator());//排序
                    sb.append(ContactUtil.formatPhoneNumber(contactInfo.getPhoneList().get(0).getPhoneNumber()) + "  ");

                    //电话号码只显示前两个
                    if (contactInfo.getPhoneList().size() > 1) {
                        sb.append(ContactUtil.formatPhoneNumber(contactInfo.getPhoneList().get(1).getPhoneNumber()));
                    }
                    svh.fileSizeView.setText(sb.toString());
                }
                //头像解析
                if (contactInfo.getmPortrait() != null) {
                    byte[] bitmapArray;
                    bitmapArray = Base64.decode(contactInfo.getmPortrait(), Base64.DEFAULT);
                    // If the decoded bytes are not a valid image, the result is null and the
                    // generic icon stays.
                    Bitmap btp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    if (btp != null) {
                        svh.thumbView.setImageBitmap(btp);
                    }
                }
            }
        }

        if (task.getDownStatue() == 16) {
            svh.dayView.setText(DateFormatter.formatDate(task.getFinishTime(), "yyyy-MM-dd"));
        } else {
            svh.dayView.setText(DateFormatter.formatDate(task.getCreateTime(), "yyyy-MM-dd"));
        }
        svh.progressBar.setVisibility(View.VISIBLE);
        // Progress is counted in contacts sent out of the file count, for example 2 of 5 gives 40.
        // A file count of 0 throws, and getView catches it.
        int progress = task.getDownLoadedCount() * 100 / task.getFileCount();
        if (progress > 100) {
            progress = 99;
        }
        // The size line is hidden by default here and becomes visible only for statuses 16 and 4.
        svh.fileSizeView.setVisibility(View.INVISIBLE);

        svh.progressBar.setProgress(progress * 100);
        svh.progressView.setVisibility(View.VISIBLE);
        svh.progressView.setText(progress + "%");
        svh.controlView.setVisibility(View.VISIBLE);

        // Status 6 hides the progress, percentage and control and shows the TH_writing label. The
        // other statuses match the contact receiver chain.
        if (task.getDownStatue() == 16) {
            svh.stateView.setVisibility(View.INVISIBLE);
            svh.progressBar.setVisibility(View.INVISIBLE);
            svh.controlView.setVisibility(View.GONE);
            svh.progressView.setVisibility(View.GONE);
            svh.fileSizeView.setVisibility(View.VISIBLE);
        } else if (task.getDownStatue() == 4) {
            svh.fileSizeView.setVisibility(View.VISIBLE);
            svh.stateView.setVisibility(View.INVISIBLE);
        } else if (task.getDownStatue() == 6) {
            svh.stateView.setVisibility(View.VISIBLE);
            svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            svh.stateView.setText(R.string.TH_writing);
            svh.progressBar.setVisibility(View.INVISIBLE);
            svh.controlView.setVisibility(View.GONE);
            svh.progressView.setVisibility(View.GONE);
        } else if (task.getDownStatue() == 128) {
            svh.stateView.setVisibility(View.VISIBLE);
            svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_disconnect));
            svh.stateView.setText(R.string.transfer_statue_disconnect);
        } else if (task.getDownStatue() == 8) {
            svh.stateView.setVisibility(View.VISIBLE);
            svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            svh.stateView.setText(R.string.transfer_statue_wait);
        } else if (task.getDownStatue() == 2) {
            svh.stateView.setVisibility(View.VISIBLE);
            svh.stateView.setTextColor(context.getResources().getColor(R.color.transfer_normal));
            svh.stateView.setText(R.string.transfer_statue_link);
            svh.controlView.setVisibility(View.GONE);
        }
    }


    /**
     * One header layout serves both groups, with its holder stored under the plain tag. The status
     * of the row at this position decides whether it shows the finished count and a clear button,
     * or the in-progress count.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.transfer_header, parent, false);
            holder.countView = (TextView) view.findViewById(R.id.tv_count);
            holder.clearView = (TextView) view.findViewById(R.id.tv_clear);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text uses the first row at this position, which works because getHeaderId
        // gives every row in a group the same status rule.
        if (getItem(position) != null && getItem(position).getDownStatue() == 16) {
            holder.clearView.setVisibility(View.VISIBLE);
            // The count comes from the manager's finished list, not from this adapter's snapshot,
            // so it can differ from the rows shown until the next refresh.
            holder.countView.setText(context.getString(R.string.TH_finish) + "(" + TransferInfoManager.getInstance().getFinishList().size() + ")");
            holder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog has an empty title, the clear-list message, and confirm and
                    // cancel labels. The false flag is passed through to the dialog bean as is.
                    DialogBean bean = new DialogBean(
                            "",
                            context.getString(R.string.dialog_clear_transferList_tips),
                            context.getString(R.string.clear_text),
                            context.getString(R.string.cancel),
                            false,
                            new NormalDialog.Callback() {
                                @Override
                                public boolean shouldDismissOnConfirm() {
                                    // On confirm, finished tasks are removed from the manager and
                                    // connection listeners are notified. Returning true dismisses
                                    // the dialog. This adapter's snapshot changes only when
                                    // notifyDataSetChanged runs next.
                                    TransferInfoManager.getInstance().clearFinishList();
                                    NotifyManager.getInstance().notifyConnected();
                                    return true;
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                    NormalDialog normalDialog = new NormalDialog(context, bean);
                    normalDialog.show();
                }
            });
        } else {
            holder.clearView.setVisibility(View.INVISIBLE);
            // Every header not for status 16 shows the in-progress count from the manager's
            // downloading list and hides the clear button.
            holder.countView.setText(context.getString(R.string.TH_downing) + "(" + TransferInfoManager.getInstance().getDowningList().size() + ")");
        }
        return view;
    }

    // finished tasks (status 16) are grouped under their own header
    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same id share one header, so TaskStatusComparator's order
        // decides whether each group stays in one block. A null item falls into group 0.
        if (getItem(position) != null && getItem(position).getDownStatue() == 16) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the snapshot from the manager and re-sorts it before the base refresh. Views
     * rebound afterwards therefore see the new list, and getCount and getItem stay consistent with
     * each other.
     */
    @Override
    public void notifyDataSetChanged() {
        lastNotifyTime = System.currentTimeMillis();
        // A fresh copy means later changes to the manager's list do not alter the rows while the
        // list view is laying them out.
        tasks = new ArrayList<>(TransferInfoManager.getInstance().getList());
        Collections.sort(tasks, new TaskStatusComparator());

        super.notifyDataSetChanged();
        // Logs the elapsed milliseconds for the copy, the sort and the base notify together.
        Log.d("TransferAdapter", "CAST time :" + (System.currentTimeMillis() - lastNotifyTime));
    }

    /**
     * Holds the sender row's views so rebinding avoids repeated findViewById calls. Its fields
     * match ReceiverViewHolder, but it is stored under a separate tag key.
     */
    class SenderViewHolder {
        public ImageView headView;
        public ImageView thumbView;
        public TextView userNameView;
        public TextView fileNameView;
        public TextView fileSizeView;
        public TextView dayView;
        public TextView progressView;
        public ProgressBar progressBar;
        public TextView downloadedView;
        public TextView stateView;
        public ImageView controlView;
    }

    /**
     * Holds the receiver row's views, stored under the receiver tag key. getView checks that key
     * to decide whether a recycled view can be reused.
     */
    class ReceiverViewHolder {
        public ImageView headView;
        public ImageView thumbView;
        public TextView userNameView;
        public TextView fileNameView;
        public TextView fileSizeView;
        public TextView dayView;
        public TextView progressView;
        public ProgressBar progressBar;
        public TextView downloadedView;
        public TextView stateView;
        public ImageView controlView;
    }

    /**
     * Holds the group title with its count, and the clear button that only status-16 headers show.
     */
    class HeaderViewHolder {
        TextView countView;
        TextView clearView;
    }
}
