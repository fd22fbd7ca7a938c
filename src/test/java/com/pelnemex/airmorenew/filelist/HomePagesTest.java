package com.pelnemex.airmorenew.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.host.Host;

import com.airmore.R;
import com.melvovan.odbc.model.FileBase;
import com.pelnemex.airmorenew.activity.HomeDelegate;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.ImageGalleryActivity;
import com.pelnemex.airmorenew.ui.activity.PlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.file.SelectMenuActivity;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.audioplayer.service.MusicServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // the phone's decoders: every song or video lasts three minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    // a file on the phone's storage and its MediaStore row, as the media scanner leaves it
    private File media(Uri table, String path, int size, ContentValues values) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The byte count is the file size the app reads. In the video test, 100 against 5000
            // bytes decides the size sort.
            out.write(new byte[size]);
        }
        // The row keeps the absolute path, and inMediaStore looks a file up by that same path.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        host.app.getContentResolver().insert(table, values);
        return file;
    }

    private File photo(String path) throws Exception {
        return media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, 100, new ContentValues());
    }

    private File song(String path, String title, String artist) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        // This matches the three minutes the shadow decoders report, so the stored row and the
        // player agree on the length.
        values.put(MediaStore.Audio.AudioColumns.DURATION, 180000);
        return media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, 100, values);
    }

    private File video(String path, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DURATION, 180000);
        return media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, size, values);
    }

    private boolean inMediaStore(File file) {
        // The "external" files table holds the image, audio and video rows alike, so one query
        // covers every kind of media.
        try (Cursor c = host.app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount() > 0;
        }
    }

    // the home page the user opens with its tab
    private Fragment openPage(String tab, int index) {
        HomeActivity home = host.launch(HomeActivity.class);
        host.click(tab);
        HomeDelegate<?> pages = (HomeDelegate<?>) home.presenter;
        // The pager creates pages lazily, so both the fragment and its view must exist before the
        // page can be searched.
        host.await(() -> pages.pagerAdapter.findFragment(index) != null
                && pages.pagerAdapter.findFragment(index).getView() != null, 5000);
        return pages.pagerAdapter.findFragment(index);
    }

    /**
     * This is a depth-first search that skips any subtree not shown, so a same-id view on a hidden
     * page is never returned.
     */
    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the view with this id the user sees (hidden pages hold views with the same ids)
    @SuppressWarnings("unchecked")
    private <V extends View> V shown(View within, String id) {
        return (V) shown(within, host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
    }

    private void tap(String id) {
        View view = shown(host.screen(), id);
        // The id is the failure message, so a failed tap names the view it could not find.
        assertNotNull(id, view);
        view.performClick();
        host.pump();
    }

    private void tap(ListView list, int item) {
        // Positions count the header rows, but child indexes start at the first visible row. The
        // item must therefore be on screen. With one header, item 2 is position 3, and if row 1 is
        // the first visible, it is child 2.
        int position = item + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        host.pump();
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // Header and footer rows are left out. A count of 5 with one header and one footer gives
        // positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    // the thumbnails a photo grid shows
    private static List<PhotoGridItemHolder> thumbnails(View view, List<PhotoGridItemHolder> found) {
        // The search stops at a tagged view, so nothing inside a thumbnail is searched again.
        if (view.getTag() instanceof PhotoGridItemHolder) {
            found.add((PhotoGridItemHolder) view.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                thumbnails(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private List<PhotoGridItemHolder> thumbnails(View within) {
        // A page with no view yet, or no visible grid, gives an empty list, so the await
        // conditions keep polling instead of throwing.
        View grid = within == null ? null : shown(within, "gv_grid");
        return grid == null ? new ArrayList<PhotoGridItemHolder>() : thumbnails(grid, new ArrayList<PhotoGridItemHolder>());
    }

    private void open(PhotoGridItemHolder thumbnail) {
        // performItemClick needs the grid's own child and its position, so the search climbs from
        // the holder's view to the grid's direct child.
        View cell = thumbnail.getRootView();
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        host.pump();
    }

    @Test
    public void photosPageShowsPhotosAndAlbumsOpensAPictureAndDeletesOne() throws Exception {
        File first = photo("DCIM/Camera/IMG_1.jpg");
        photo("DCIM/Camera/IMG_2.jpg");
        photo("Pictures/Screenshots/S_1.png");
        Fragment page = openPage("tv_tab_photo", 1);
        host.await(() -> thumbnails(page.getView()).size() == 3, 10000);

        open(thumbnails(page.getView()).get(0));
        assertTrue(host.top() instanceof ImageGalleryActivity);
        // The first thumbnail opens as picture one of the three.
        assertEquals("1/3", ((TextView) host.find("tv_count")).getText().toString());
        host.back();
        assertTrue(host.top() instanceof HomeActivity);

        tap("tv_select");
        for (PhotoGridItemHolder thumbnail : thumbnails(page.getView())) {
            // The icon's tag ends with the file path. Matching on it picks the first photo
            // wherever the grid sorted it.
            if (String.valueOf(thumbnail.gridIcon.getTag()).endsWith(first.getPath())) {
                thumbnail.radioView.performClick();
            }
        }
        tap("tv_bar_title");
        host.click("tv_confirm");
        host.await(() -> thumbnails(page.getView()).size() == 2, 10000);
        // Deleting has to remove the MediaStore row as well as the file.
        host.await(() -> !inMediaStore(first), 10000);
        assertFalse(first.exists());

        // the albums, first shown after the delete, list each album once
        host.click("Albums");
        host.await(() -> shown(page.getView(), "lv_list") != null
                && ((ListView) shown(page.getView(), "lv_list")).getCount() >= 2, 10000);
        // A further half second lets late loads add rows, so the exact count below catches an
        // album listed twice.
        host.call(() -> {
            Thread.sleep(500);
            return null;
        });
        ListView albums = shown(page.getView(), "lv_list");
        assertEquals(2, albums.getCount());
        // The album order is not fixed, so Camera's row is looked up by name.
        int camera = ((ImageFolderModel) albums.getItemAtPosition(0)).mShowName.equals("Camera") ? 0 : 1;
        tap(albums, camera);
        // Camera keeps only IMG_2 after the delete, so its opened album shows one photo.
        host.await(() -> thumbnails(shown(page.getView(), "fl_above_layout")).size() == 1, 10000);
    }

    @Test
    public void musicPagePlaysASongThroughTheBoundService() throws Exception {
        // frames are drawn only as time passes: the player's endless disc rotation must not run the clock on
        ShadowChoreographer.setPaused(true);
        song("Music/one.mp3", "Song One", "Artist A");
        song("Music/two.mp3", "Song Two", "Artist B");
        File three = song("Music/three.mp3", "Song Three", "Artist C");
        Fragment page = openPage("tv_tab_music", 2);
        host.await(() -> shown(page.getView(), "lv_list") != null
                && items(shown(page.getView(), "lv_list")).size() == 3, 10000);
        ListView songs = shown(page.getView(), "lv_list");

        // past the guide, the page's tabs show the playlists and the songs again ("Music" also titles the screen)
        host.click("Got it");
        ViewPager tabs = shown(page.getView(), "vpp_pager");
        host.click("Playlists");
        assertEquals(1, tabs.getCurrentItem());
        host.click("Music");
        assertEquals(0, tabs.getCurrentItem());

        List<Object> titles = new ArrayList<>();
        // The titles are read once here. The later taps and lookups index by this first order.
        for (Object song : items(songs)) titles.add(((FileBase) song).mShowName);
        tap(songs, titles.indexOf("Song Two"));
        host.await(() -> host.top() instanceof PlayMusicActivity, 5000);
        host.await(() -> MusicServiceClient.getInstance().getPlayState() == 2, 5000);
        assertEquals("Song Two", MusicServiceClient.getInstance().getCurrentMusic().title);
        assertEquals("Song Two", ((TextView) host.find("tv_title")).getText().toString());
        // the play button shows the state: another picture once the song pauses, and it plays on
        ImageView play = (ImageView) host.find("iv_play");
        // The drawable's current frame is compared by identity to tell the two button pictures
        // apart.
        Object playing = play.getDrawable().getCurrent();
        host.click("iv_play");
        host.await(() -> MusicServiceClient.getInstance().getPlayState() == 3, 5000);
        assertNotSame(playing, play.getDrawable().getCurrent());
        host.click("iv_play");
        host.await(() -> MusicServiceClient.getInstance().getPlayState() == 2, 5000);

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must exist and carry its content view before that view can be inflated
        // below.
        host.await(() -> shadowOf(manager).getNotification(19999) != null
                && shadowOf(manager).getNotification(19999).contentView != null, 5000);
        Notification shown = shadowOf(manager).getNotification(19999);
        // Applying the remote views into a throwaway parent turns them into real views whose texts
        // can be read.
        View content = shown.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("Song Two", ((TextView) content.findViewById(R.id.tv_music_name)).getText().toString());
        assertEquals("Artist B", ((TextView) content.findViewById(R.id.tv_singer)).getText().toString());

        host.back();
        assertTrue(host.top() instanceof HomeActivity);
        // Back on the home page, the control bar names the song that plays.
        assertEquals("Song Two", ((TextView) shown(page.getView(), "tv_music_name")).getText().toString());
        assertEquals("Artist B", ((TextView) shown(page.getView(), "tv_singer")).getText().toString());

        // the control bar opens the player on the song that plays, which plays on
        shown(page.getView(), "rl_all_music_control").performClick();
        host.await(() -> host.top() instanceof PlayMusicActivity, 5000);
        assertEquals("Song Two", ((TextView) host.find("tv_title")).getText().toString());
        // After a short while the song still plays, so reopening the player neither restarts nor
        // stops it.
        host.pump(200);
        assertEquals(2, MusicServiceClient.getInstance().getPlayState());
        assertEquals("Song Two", MusicServiceClient.getInstance().getCurrentMusic().title);

        // another song deleted while one plays: that one plays on
        host.back();
        tap("tv_select");
        tap(songs, titles.indexOf("Song Three"));
        tap("tv_bar_title");
        host.click("tv_confirm");
        host.await(() -> items(songs).size() == 2, 10000);
        assertFalse(three.exists());
        assertEquals("Song Two", MusicServiceClient.getInstance().getCurrentMusic().title);

        // a selected song is added to a playlist: the screen says so and closes
        tap("tv_select");
        tap(songs, titles.indexOf("Song One"));
        tap("fl_bar_right");
        host.await(() -> host.top() instanceof SelectMenuActivity && host.find("My Favorite") != null, 5000);
        host.click("My Favorite");
        host.await(() -> host.top() instanceof HomeActivity, 5000);
        // The toast text must be exactly the app's string for a song added to a list.
        assertEquals(host.app.getString(R.string.songMenu_add_suc), ShadowToast.getTextOfLatestToast());
        String songOne = ((FileBase) items(songs).get(titles.indexOf("Song One"))).mID;
        assertTrue(MusicCollectionManager.getInstance().getCollectionSongs("My Favorite").contains(songOne));
    }

    @Test
    public void videosPageListsSortsOpensAndDeletesAVideo() throws Exception {
        File clip = video("Movies/a_clip.mp4", 100);
        File trip = video("Movies/b_trip.mp4", 5000);
        Fragment page = openPage("tv_tab_video", 3);
        host.await(() -> shown(page.getView(), "lv_list") != null
                && items(shown(page.getView(), "lv_list")).size() == 2, 10000);
        ListView videos = shown(page.getView(), "lv_list");

        tap("iv_sort");
        host.click("tv_sort_name");
        // Sorting by name puts a_clip before b_trip.
        assertEquals(clip.getPath(), ((FileBase) items(videos).get(0)).mPath);
        tap("iv_sort");
        host.click("tv_sort_size");
        // Sorting by size puts the 5000-byte trip first, so this sort runs largest first.
        assertEquals(trip.getPath(), ((FileBase) items(videos).get(0)).mPath);

        // After the size sort, row 1 is the 100-byte clip. Opening it goes outside the app, and
        // the last recorded intent shows that.
        tap(videos, 1);
        Intent open = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertTrue(open.getData().getPath().endsWith("a_clip.mp4"));

        tap("tv_select");
        // Row 1 is still the clip, so the clip is deleted and the trip stays.
        tap(videos, 1);
        tap("tv_bar_title");
        host.click("tv_confirm");
        host.await(() -> items(videos).size() == 1, 10000);
        assertFalse(clip.exists());
        host.await(() -> !inMediaStore(clip), 10000);
        assertTrue(trip.exists());
    }
}
