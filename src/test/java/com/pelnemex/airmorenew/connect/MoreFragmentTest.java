package com.pelnemex.airmorenew.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import app.cache.ClipboardHistory;
import app.host.Host;
import app.packages.AppInfo;

import com.airmore.R;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;
import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmorenew.ui.activity.ClipBoardActivity;
import com.pelnemex.airmorenew.ui.activity.ClipBoardDetailActivity;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.file.AppActivity;
import com.pelnemex.airmorenew.ui.activity.file.FileActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.activity.file.StorageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    // the tools page as the user reaches it, then the grid item at the position
    private void openTool(int position) {
        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        GridView grid = (GridView) host.find("gv_other_gridview");
        // No item view is passed; the id given is the position.
        grid.performItemClick(null, position, position);
        host.pump();
    }

    // a file on the phone's storage with its MediaStore row, as the media scanner leaves it
    private File makeFile(String dir, String name) throws Exception {
        // The folder may be nested, e.g. "Music/Old"; missing parents are made.
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name, so the file is never empty.
            out.write(name.getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // MediaStore dates are in seconds; lastModified is in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // The row goes straight into the files table, without the media scanner.
        host.app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    private boolean inMediaStore(File file) {
        try (Cursor c = host.app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount() > 0;
        }
    }

    private ListView list(String id) {
        return (ListView) host.find(id);
    }

    // a view of one part of the screen, where the same id is also elsewhere on it
    private void clickIn(String part, String id) {
        // The id is looked up by name, so it works for any id in the app's package.
        host.find(part).findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()))
                .performClick();
        host.pump();
    }

    // the position of the row whose model has the path
    private int rowOf(ListView list, String path) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every row in the list must hold a FileModel.
            if (((FileModel) list.getItemAtPosition(i)).mPath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void clickRow(ListView list, String path) {
        int at = rowOf(list, path);
        // The failure names the missing path.
        assertTrue("no row " + path, at >= 0);
        list.performItemClick(null, at, at);
        host.pump();
    }

    // an app the user installed, with its package file and its launcher activity
    private void install(String packageName, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package file lives in the app's files folder, so it can be written and measured.
        info.applicationInfo.sourceDir = new File(host.app.getFilesDir(), packageName + ".apk").getPath();
        try (FileOutputStream out = new FileOutputStream(info.applicationInfo.sourceDir)) {
            // 2048 bytes, which the app manager must report as the package's size.
            out.write(new byte[2048]);
        }
        shadowOf(host.app.getPackageManager()).installPackage(info);
        // A launcher activity lets the app be opened from the list.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private int rowOfApp(Adapter adapter, String packageName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AppInfo) adapter.getItem(i)).packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    // a row as the list shows it
    private View row(ListView list, int position) {
        // A new row view from the adapter, not the one on screen. Clicks reach the listeners the
        // adapter sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    private Intent lastOutside() {
        // Fails when nothing has been sent outside the app.
        return host.outside.get(host.outside.size() - 1);
    }

    private int rowOfClip(Adapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ClipBoard) adapter.getItem(i)).getContent().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void fileManagerListsACategorySearchesOpensAndDeletes() throws Exception {
        // Three .doc files make the WORD category; the .txt falls outside it.
        File report = makeFile("Documents", "report.doc");
        File plan = makeFile("Download", "plan.doc");
        File old = makeFile("Download", "old.doc");
        makeFile("Documents", "notes.txt");
        openTool(0);
        assertTrue(host.top() instanceof FileActivity);

        host.await(() -> list("lv_category").getCount() > 0, 10000);
        ListView categories = list("lv_category");
        // WORD is expected first among the categories.
        FileCategoryModel word = (FileCategoryModel) categories.getItemAtPosition(0);
        assertEquals("WORD", word.mShowName);
        // Counted from MediaStore rows, since the files were never scanned.
        assertEquals(3, word.mCount);
        categories.performItemClick(null, 0, 0);
        host.await(() -> list("lv_list").getCount() == 3, 10000);
        ListView files = list("lv_list");

        host.swipe("down"); // the search bar shows above the list
        host.click("rl_search_box");
        assertTrue(host.top() instanceof SearchActivity);
        ((EditText) host.find("et_search")).setText("rep");
        assertEquals(1, list("lv_search").getCount());
        assertEquals(report.getPath(), ((FileModel) list("lv_search").getItemAtPosition(0)).mPath);
        // a file deleted from the search leaves the category's list and its count
        ((EditText) host.find("et_search")).setText("old");
        ListView found = list("lv_search");
        host.swipe(host.find("old.doc"), "left"); // the row's buttons show beside it
        host.click("Delete");
        host.click("tv_confirm");
        // Deletion is asynchronous; the test waits for the file and the search list both.
        host.await(() -> !old.exists() && found.getCount() == 0, 10000);
        host.click("iv_cancel");
        assertTrue(host.top() instanceof FileActivity);
        // The category list drops the deleted file without being reopened.
        assertEquals(2, files.getCount());
        // The same model object is updated, not replaced.
        assertEquals(2, word.mCount);

        // Opening a file sends ACTION_VIEW outside the app.
        clickRow(files, report.getPath());
        Intent view = lastOutside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("report.doc"));

        // Both the upper bar and other parts of the screen hold tv_select.
        clickIn("fl_upper_layout", "tv_select");
        clickRow(files, report.getPath());
        clickIn("fl_upper_layout", "iv_bar_delete");
        host.click("tv_confirm");
        host.await(() -> !report.exists() && files.getCount() == 1, 10000);
        assertTrue(plan.exists());
        // The row goes after the file, once the scanner has answered.
        host.await(() -> !inMediaStore(report), 10000);
    }

    @Test
    public void storageManagerBrowsesFoldersSearchesOpensAndDeletes() throws Exception {
        File song = makeFile("Music/Old", "song.txt");
        File memo = makeFile("Music/Old", "memo.txt");
        // memo is a minute older, so sorting by time moves it below song.
        memo.setLastModified(song.lastModified() - 60000);
        // An empty folder, which sorts before files both by name and by time.
        File zeta = new File(memo.getParentFile(), "Zeta");
        zeta.mkdir();
        String root = Environment.getExternalStorageDirectory().getPath();
        openTool(4);
        assertTrue(host.top() instanceof StorageActivity);

        // At first only the phone's storage is listed.
        host.await(() -> list("lv_list").getCount() == 1, 10000);
        ListView list = list("lv_list");
        assertEquals(host.app.getString(R.string.space_phone),
                ((FileModel) list.getItemAtPosition(0)).mShowName);
        clickRow(list, root);
        host.await(() -> rowOf(list, root + "/Music") >= 0, 10000);
        clickRow(list, root + "/Music");
        // Old is the only entry in Music.
        host.await(() -> rowOf(list, root + "/Music/Old") == 0, 10000);
        clickRow(list, root + "/Music/Old");
        // Zeta, memo and song.
        host.await(() -> list.getCount() == 3, 10000);
        assertEquals(0, rowOf(list, zeta.getPath())); // by name, folders first
        // memo comes before song by name.
        assertEquals(1, rowOf(list, memo.getPath()));
        host.swipe("down");
        host.click("iv_sort");
        host.click("tv_sort_time"); // newest first, folders first
        assertEquals(0, rowOf(list, zeta.getPath()));
        assertEquals(1, rowOf(list, song.getPath()));

        host.click("rl_search_box");
        assertTrue(host.top() instanceof SearchActivity);
        ((EditText) host.find("et_search")).setText("mem");
        assertEquals(1, list("lv_search").getCount());
        assertEquals(memo.getPath(), ((FileModel) list("lv_search").getItemAtPosition(0)).mPath);
        host.back();

        clickRow(list, song.getPath());
        assertTrue(lastOutside().getData().getPath().endsWith("song.txt"));

        host.click("tv_select");
        clickRow(list, song.getPath());
        host.click("iv_bar_delete");
        host.click("tv_confirm");
        // Zeta and memo remain.
        host.await(() -> !song.exists() && list.getCount() == 2, 10000);
        assertTrue(memo.exists());
        host.await(() -> !inMediaStore(song), 10000);

        host.back();
        // Back in Music, Old is again the only row.
        host.await(() -> list.getCount() == 1 && rowOf(list, root + "/Music/Old") == 0, 10000);
    }

    @Test
    public void appManagerListsUninstallsSearchesOpensAndSendsApps() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.chess", "Chess");
        openTool(2);
        assertTrue(host.top() instanceof AppActivity);

        host.await(() -> list("lv_list") != null && list("lv_list").getCount() > 0, 10000);
        ListView list = list("lv_list");
        assertTrue(rowOfApp(list.getAdapter(), "com.example.notes") >= 0);
        int chess = rowOfApp(list.getAdapter(), "com.example.chess");
        // The size is the package file's, 2048 bytes.
        assertEquals(2048, ((AppInfo) list.getItemAtPosition(chess)).apkSize);
        row(list, chess).findViewById(R.id.tv_item_uninstall).performClick();
        host.pump();
        assertEquals(Intent.ACTION_DELETE, lastOutside().getAction());
        assertEquals("package:com.example.chess", lastOutside().getDataString());
        shadowOf(host.app.getPackageManager()).deletePackage("com.example.chess"); // the user confirms

        ((View) list.getParent()).findViewById(R.id.rl_search_box).performClick();
        host.pump();
        assertTrue(host.top() instanceof SearchActivity);
        ((EditText) host.find("et_search")).setText("note");
        ListView found = list("lv_search");
        assertEquals(1, found.getCount());
        View result = row(found, 0);
        result.findViewById(R.id.rl_item_content).performClick();
        host.pump();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), lastOutside().getComponent());
        // In a search row, btn_uninstall opens a chooser that sends the package file.
        result.findViewById(R.id.btn_uninstall).performClick();
        host.pump();
        // The chooser wraps the real intent, which is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
        Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("com.example.notes.apk"));

        host.back();
        assertTrue(host.top() instanceof AppActivity);
        // Chess leaves the list once the activity is back, after its package is gone.
        host.await(() -> rowOfApp(list.getAdapter(), "com.example.chess") < 0, 10000);
        assertTrue(rowOfApp(list.getAdapter(), "com.example.notes") >= 0);
    }

    @Test
    public void clipboardListsCopiedTextsCopiesSharesOpensDeletesAndClears() {
        ClipboardManager system = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        system.setPrimaryClip(ClipData.newPlainText("note", "meet at noon")); // the user copies in other apps
        // Newest first, so "buy milk" is row 0 and "meet at noon" row 1.
        system.setPrimaryClip(ClipData.newPlainText("note", "buy milk"));
        openTool(5);
        assertTrue(host.top() instanceof ClipBoardActivity);

        ListView list = list("lv_list");
        assertEquals(0, rowOfClip(list.getAdapter(), "buy milk"));
        int noon = rowOfClip(list.getAdapter(), "meet at noon");
        assertEquals(1, noon);
        row(list, noon).findViewById(R.id.iv_copy).performClick();
        host.pump();
        assertEquals("meet at noon", system.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, rowOfClip(list.getAdapter(), "meet at noon")); // copied again: the newest
        row(list, 0).findViewById(R.id.iv_share).performClick();
        host.pump();
        // Sharing goes through a chooser wrapping the send intent.
        Intent share = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("meet at noon", share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).findViewById(R.id.ll_item_layout).performClick();
        host.pump();
        assertTrue(host.top() instanceof ClipBoardDetailActivity);
        assertTrue(host.find("meet at noon").isShown());
        host.back();

        row(list, 0).findViewById(R.id.tv_delete).performClick();
        host.pump();
        assertEquals(-1, rowOfClip(list.getAdapter(), "meet at noon"));
        // Deleting one text leaves the rest of the history in order.
        assertEquals("buy milk", ClipboardHistory.getInstance().getHistory().get(0).getContent());

        // Clearing empties both the list and the stored history, after confirmation.
        host.click("tv_right");
        host.click("tv_confirm");
        assertEquals(0, list.getCount());
        assertTrue(ClipboardHistory.getInstance().getHistory().isEmpty());
    }
}
