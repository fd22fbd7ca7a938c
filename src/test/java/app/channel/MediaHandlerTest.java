package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.host.Browser;
import app.host.Host;
import app.host.HostWallpaperManager;
import app.util.StorageUtil;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's media and app keys (W5-W9, W11) over HTTP, on MediaStore rows of the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class MediaHandlerTest {
    private Host host;
    private Browser browser;

    @Before
    public void pairBrowser() throws Exception {
        // Each test pairs a fresh browser, so no state carries over.
        browser = Browser.paired();
        host = browser.host;
    }

    @Test
    public void musicIsListedUploadedAndDeleted() throws Exception {
        File song = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", "ID3 song".getBytes());
        JSONObject album = post("MusicGetAlbum", new JSONObject()).getJSONObject(0);
        assertEquals(1, album.getInt("Count"));
        JSONObject page = new JSONObject().put("AlbumID", album.getString("AlbumID")).put("Start", 0).put("Limit", 50);
        assertEquals(song.getAbsolutePath(), post("MusicGetList", page).getJSONObject(0).getString("Path"));

        File stored = upload("MusicImport", null, "new.mp3");
        assertEquals(StorageUtil.musicDir, stored.getParent());
        // With one song on the phone, the import shows up on the same album page, giving 2.
        assertEquals(2, post("MusicGetList", page).length());

        JSONArray deleted = post("MusicDeleteMul", new JSONObject().put("Data", paths(stored)));
        assertEquals(stored.getAbsolutePath(), deleted.getJSONObject(0).getString("Path"));
        assertFalse(stored.exists());
        assertEquals(1, post("MusicGetList", page).length());
    }

    @Test
    public void ringtoneIsUploadedListedSetAndDeleted() throws Exception {
        File tone = upload("RingtoneImport", null, "tone.ogg");
        assertEquals(StorageUtil.ringDir, tone.getParent());
        JSONObject page = new JSONObject().put("Start", 0).put("Limit", 20);
        JSONObject listed = post("RingtoneGetList", page).getJSONObject(0);
        assertEquals(tone.getAbsolutePath(), listed.getString("Path"));

        int id = listed.getInt("ID");
        assertEquals("true", browser.post("RingtoneSet", new JSONObject().put("ID", id).toString()));
        // The default ringtone becomes the Audio table URI of the listed ID.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));

        post("RingtoneDeleteMul", new JSONObject().put("Data", paths(tone)));
        assertFalse(tone.exists());
        assertEquals(0, post("RingtoneGetList", page).length());
    }

    @Test
    public void photosAreListedByAlbumUploadedIntoTheAlbumAndDeleted() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/IMG_1.png", png());
        File beach = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/beach.png", png());
        JSONArray albums = post("PhotoGetAlbum", new JSONObject());
        // Photos straight under DCIM/Camera count toward the default album, which comes first; any
        // other folder becomes its own album after it.
        assertEquals("MainAlbumID_Default", albums.getJSONObject(0).getString("AlbumID"));
        assertEquals(1, albums.getJSONObject(0).getInt("Count"));
        // The album is named after the photo's folder, and its cover is that album's only photo.
        JSONObject trip = albums.getJSONObject(1);
        assertEquals("Trip", trip.getString("AlbumName"));
        assertEquals(beach.getAbsolutePath(), trip.getString("CoverPath"));
        JSONObject page = new JSONObject().put("AlbumID", trip.getString("AlbumID")).put("Start", 0).put("Limit", 50);
        assertEquals(beach.getAbsolutePath(), post("PhotoGetList", page).getJSONObject(0).getString("Path"));

        // an upload into an album goes to the album's folder
        File sunset = upload("PhotoImport", new JSONObject().put("AlbumID", trip.getString("AlbumID")), "sunset.png");
        assertEquals(beach.getParent(), sunset.getParent());
        assertEquals(2, post("PhotoGetList", page).length());
        // photos picked together go in one upload, and its answer lists each
        assertEquals(2, new JSONArray(browser.upload("PhotoImport", null, png(), "dawn.png", "dusk.png")).length());

        // dawn and dusk went in without an AlbumID, so they are not in Trip, and after this delete
        // Trip holds only beach.
        post("PhotoDeleteMul", new JSONObject().put("Data", paths(sunset)));
        assertFalse(sunset.exists());
        assertEquals(1, post("PhotoGetList", page).length());
    }

    @Test
    public void aPhotoIsSetAsTheWallpaper() throws Exception {
        File beach = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/beach.png", png());
        assertEquals("true", browser.post("PhoneSetWallpaper", new JSONObject().put("Path", beach.getAbsolutePath()).toString()));
        // The wallpaper gets the file's exact bytes, not a re-encoded bitmap.
        assertArrayEquals(Files.readAllBytes(beach.toPath()), HostWallpaperManager.picture);

        // a path that is not on the phone is refused and the wallpaper stays
        File gone = new File(beach.getParent(), "gone.png");
        assertEquals("false", browser.post("PhoneSetWallpaper", new JSONObject().put("Path", gone.getAbsolutePath()).toString()));
        assertArrayEquals(Files.readAllBytes(beach.toPath()), HostWallpaperManager.picture);
    }

    @Test
    public void videosAreListedByAlbumUploadedIntoTheAlbumAndDeleted() throws Exception {
        File clip = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", "ftyp clip".getBytes());
        JSONObject movies = post("VideoGetAlbum", new JSONObject()).getJSONObject(0);
        assertEquals("Movies", movies.getString("AlbumName"));
        assertEquals(1, movies.getInt("Count"));
        assertEquals(clip.getAbsolutePath(), movies.getString("CoverPath"));
        JSONObject page = new JSONObject().put("AlbumID", movies.getString("AlbumID")).put("Start", 0).put("Limit", 50);
        assertEquals(clip.getAbsolutePath(), post("VideoGetList", page).getJSONObject(0).getString("Path"));

        File trailer = upload("VideoImport", new JSONObject().put("AlbumID", movies.getString("AlbumID")), "trailer.mp4");
        assertEquals(clip.getParent(), trailer.getParent());
        assertEquals(2, post("VideoGetList", page).length());

        post("VideoDeleteMul", new JSONObject().put("Data", paths(trailer)));
        assertFalse(trailer.exists());
        assertEquals(1, post("VideoGetList", page).length());
    }

    @Test
    public void documentsAreCountedByKindUploadedAndDeleted() throws Exception {
        File report = addMedia(MediaStore.Files.getContentUri("external"), "Documents/report.pdf", "%PDF-1.4".getBytes());
        // Documents are grouped by extension, so the group is found by its AlbumID and not by
        // position.
        assertEquals(1, entry(post("DocGetAlbum", new JSONObject()), "AlbumID", "pdf").getInt("Count"));
        JSONArray pdfs = post("DocGetList", new JSONObject().put("AlbumID", "pdf"));
        assertEquals(report.getAbsolutePath(), pdfs.getJSONObject(0).getString("Path"));

        File notes = upload("DocImport", null, "notes.txt");
        assertEquals(StorageUtil.docDir, notes.getParent());
        assertEquals(1, entry(post("DocGetAlbum", new JSONObject()), "AlbumID", "txt").getInt("Count"));

        // documents are deleted by the path list FileDelete takes
        post("DocDeleteMul", paths(notes));
        assertFalse(notes.exists());
        assertEquals(0, post("DocGetList", new JSONObject().put("AlbumID", "txt")).length());
    }

    @Test
    public void appsAreListedTheirIconFetchedAndAnApkInstalledAndUninstalled() throws Exception {
        JSONObject own = entry(post("AppGetList", new JSONObject()), "PackageName", "com.airmore");
        assertEquals(2, own.getInt("AppType"));
        byte[] icon = host.call(() -> browser.fetch("GET", "/?Key=AppGetIcon&Package=com.airmore", null));
        assertTrue(browser.headers.get("Content-Type").get(0).startsWith("image/png"));
        // 0x89 then "PNG" opens every PNG file, so this checks the body is really a PNG and not
        // only labelled as one.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        // the APK of an app, and the phone's own APK for another phone
        byte[] apk = Files.readAllBytes(new File(host.app.getApplicationInfo().sourceDir).toPath());
        assertArrayEquals(apk, host.call(() -> browser.fetch("GET", "/?Key=AppBackup&Package=com.airmore", null)));
        // The download is named with an .apk extension.
        assertTrue(browser.headers.get("Content-Disposition").get(0).endsWith(".apk"));
        assertArrayEquals(apk, host.call(() -> browser.fetch("GET", "/app", null)));

        // The body is not a real archive, yet the answer is "true", so the answer does not depend
        // on the APK being valid.
        assertEquals("true", browser.upload("AppInstall", null, "PK game".getBytes(), "game.apk"));
        host.pump();
        // The intent is read only after pump, and must be the last one started.
        Intent install = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        JSONArray app = new JSONArray().put(new JSONObject().put("PackageName", "com.example.game"));
        browser.post("AppUninstall", app.toString());
        host.pump();
        Intent uninstall = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.game"), uninstall.getData());
    }

    private JSONArray post(String key, Object json) throws Exception {
        String answer = browser.post(key, json.toString());
        // The answer is the failure message, so a wrong status shows the body.
        assertEquals(answer, 200, browser.status);
        // Every answer here must parse as a JSON array.
        return new JSONArray(answer);
    }

    private File upload(String key, JSONObject field, String name) throws Exception {
        // The body is always the PNG bytes, whatever the name's extension, so these tests pass
        // only while each import accepts any content under the given name.
        String answer = browser.upload(key, field == null ? null : field.toString(), png(), name);
        assertEquals(answer, 200, browser.status);
        // The stored path is taken from the first entry of the answer.
        File stored = new File(new JSONArray(answer).getJSONObject(0).getString("Path"));
        assertTrue(stored.exists());
        return stored;
    }

    /**
     * Looks an entry up by key, failing with the whole array when none matches.
     */
    private static JSONObject entry(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(value + " not in " + list);
    }

    /**
     * Builds [{"Path": ...}], one object per file, as the DeleteMul keys take.
     */
    private static JSONArray paths(File... files) throws Exception {
        JSONArray array = new JSONArray();
        for (File file : files) {
            array.put(new JSONObject().put("Path", file.getAbsolutePath()));
        }
        return array;
    }

    // a file on the phone and its MediaStore row, as the media scanner leaves them
    private File addMedia(Uri table, String path, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Folders such as Pictures/Trip do not exist yet; the result is ignored because an
        // existing folder also returns false.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        ContentValues values = new ContentValues();
        // Only DATA is filled in, so album names, counts and kinds must come from the path alone.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        host.app.getContentResolver().insert(table, values);
        return file;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 6 bitmap; PNG is lossless, so quality 100 has no effect.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
