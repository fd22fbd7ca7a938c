package com.pelnemex.transfer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.host.Host;
import app.transfer.adapter.TransferListAdapter;
import app.transfer.data.ContactBiz;
import app.transfer.data.DownloadBiz;
import app.transfer.data.TaskBiz;
import app.transfer.data.UserBiz;

import com.airmore.R;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.transfer.function.db.bean.ContactInfo;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.pelnemex.transfer.ui.activity.watchpic.HistoryTouchImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The transfer history and profile screens, which nothing in the app starts: started here by their intents,
 * showing what the transfer records of the LitePal store (written the way a finished transfer writes them) hold.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {

    @Test
    public void historyListsAReceivedTaskAndOpensItsFiles() throws Exception {
        // Nothing here starts the app's background work; pump() and await() below are what let it
        // run before the screens are checked.
        Host host = new Host();
        UserInfo peer = new UserInfo();
        peer.setUniqueId("peer-1");
        peer.setShowName("Kim's tablet");
        peer.setPortrait("11");
        // The peer is saved under the task's unique id so that the history row can show its show
        // name, which is checked further down.
        UserBiz.getInstance().saveUser(peer);
        TaskInfo task = storeTask(host, "peer-1", 3, "report-k.txt");
        // the app's start reads the stored history (TransferWebService -> TransferInfoManager)
        host.pump();
        // The screen is launched only after the manager's list holds the task, so the list checks
        // don't race the stored-history read; the wait gives up after 5000 ms.
        host.await(() -> indexOf(TransferInfoManager.getInstance().getList(), task) >= 0, 5000);

        TransferNewActivity history = (TransferNewActivity) host.launch(new Intent(host.app, TransferNewActivity.class));
        assertEquals(View.GONE, history.findViewById(R.id.rl_empty).getVisibility());
        StickyListHeadersListView list = history.findViewById(R.id.lv_history);
        // The row is found by task id because other stored tasks may come before it; -1 means the
        // task is not in the adapter.
        int position = indexOf(((TransferListAdapter) list.getAdapter()).getTaskList(), task);
        // Scrolling to the row first makes sure its views exist before they are searched for by
        // text.
        list.setSelection(position);
        host.pump();
        assertNotNull(host.find("report-k.txt"));
        assertNotNull(host.find("Kim's tablet"));

        // StickyListHeadersListView is a FrameLayout around a ListView, so the item click goes to
        // the wrapped list.
        list.getWrappedList().performItemClick(null, position, position);
        host.pump();
        DetailTaskActivity detail = (DetailTaskActivity) host.top();
        // The detail screen loads its files in the background; the hidden loading view marks the
        // end of that load.
        host.await(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE, 5000);
        assertNotNull(host.find("report-k.txt"));
        assertNotNull(host.find("tv_allSelect"));
    }

    @Test
    public void receivedPicturesOpenInTheViewer() throws Exception {
        Host host = new Host();
        TaskInfo task = storeTask(host, "peer-2", 1, "beach.png");
        // The detail screen is started directly with the file type and database id of the stored
        // task.
        Intent intent = new Intent(host.app, DetailTaskActivity.class).putExtra("FileType", 1).putExtra("ID", task.getId());
        DetailTaskActivity detail = (DetailTaskActivity) host.launch(intent);
        host.await(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE, 5000);
        assertNotNull(host.find("photo_item_layout"));

        // One stored picture gives one grid item, so position 0 is that picture.
        assertEquals(1, detail.presenter.getFinishedAdapter().getCount());
        ((AdapterView<?>) host.find("gv_item")).performItemClick(null, 0, 0);
        host.pump();
        HistoryTouchImageActivity viewer = (HistoryTouchImageActivity) host.top();
        ViewPager pager = viewer.findViewById(R.id.vp_picture);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void receivedContactsAreListed() throws Exception {
        Host host = new Host();
        ContactInfo contact = new ContactInfo();
        // The JSON gives the first name and one phone number, which the list checks below expect.
        contact.parse(new JSONObject("{\"FirstName\":\"Annika\",\"PhoneList\":[{\"PhoneNumber\":\"5550123\"}]}"));
        contact.setLetter("A");
        ContactBiz.getInstance().saveContact(contact);

        host.launch(new Intent(host.app, HistoryContactActivity.class).putExtra("contactIds", "" + contact.getId()));
        host.await(() -> host.find("loading_layout") == null, 5000);
        assertEquals(1, ((StickyListHeadersListView) host.find("list")).getAdapter().getCount());
        // The title counts the contacts it was given, here one.
        assertNotNull(host.find("Files(1)"));
        assertNotNull(host.find("Annika"));
    }

    @Test
    public void profilePicksAPresetAvatarAndSavesTheName() throws Exception {
        Host host = new Host();
        SettingsManager.getInstance().setUserName("Old name");
        UserInfoActivity profile = host.launch(UserInfoActivity.class);
        assertEquals("Old name", profile.presenter.userNameEdit.getText().toString());
        // Submit starts disabled while the name is still the stored one.
        assertFalse(profile.presenter.submitButton.isEnabled());

        host.click("iv_user_image");
        AdapterView<?> heads = (AdapterView<?>) host.find("gv_head");
        // There are eight preset heads; position 2 is user_head_twelve, stored as portrait key
        // "12".
        assertEquals(8, heads.getAdapter().getCount());
        heads.performItemClick(null, 2, 2);
        ImageView avatar = profile.presenter.userImage;
        // Robolectric's shadow records the resource id the drawable was loaded from.
        assertEquals(R.mipmap.user_head_twelve, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        profile.presenter.userNameEdit.setText("New name");
        profile.presenter.submitButton.performClick();
        host.pump();
        assertEquals("New name", SettingsManager.getInstance().getUserName());
        assertEquals("12", SettingsManager.getInstance().getUserPortraitKey());
        assertTrue(profile.isFinishing());
    }

    // A finished task of one file, stored as the receiving side stores it.
    private static TaskInfo storeTask(Host host, String peer, int fileType, String name) throws Exception {
        // A real three-byte file gives nonzero sizes and a path that exists.
        File file = new File(host.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        TaskInfo task = new TaskInfo();
        // The nanoTime suffix keeps task ids unique for tasks that share a name, since indexOf
        // matches on task id.
        task.setTaskId(name + System.nanoTime());
        task.setUniqueId(peer);
        task.setTaskName(name);
        task.setFileType(fileType);
        task.setFileCount(1);
        task.setTotalSize(file.length());
        // Downloaded size equals total size, so the task counts as complete.
        task.setDownLoadedSize(file.length());
        task.setDownStatue(16);
        task.setTransferType(1);
        task.setFirstPath(file.getAbsolutePath());
        // The task is saved before its download, which refers to it; saving also gives the task
        // the database id used by getId().
        TaskBiz.getInstance().saveTask(task);
        DownloadInfo download = new DownloadInfo();
        download.setTaskInfo(task);
        download.setSavePath(file.getAbsolutePath());
        download.setFileName(name);
        download.setFileSize(file.length());
        download.setFileType(fileType);
        download.setDownState(16);
        DownloadBiz.getInstance().saveDownloads(Collections.singletonList(download));
        return task;
    }

    /**
     * Rows are matched by task id, not by identity, because the lists hold objects read back from
     * the store.
     */
    private static int indexOf(List<TaskInfo> tasks, TaskInfo task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (task.getTaskId().equals(tasks.get(i).getTaskId())) {
                return i;
            }
        }
        return -1;
    }
}
