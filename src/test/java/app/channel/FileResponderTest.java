package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import app.host.Browser;
import app.host.Host;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's file manager (W10) over HTTP: folders, uploads, downloads whole, by range, as thumbnail and zip, SMB. */
@RunWith(RobolectricTestRunner.class)
public class FileResponderTest {
    private Host host;
    private Browser browser;

    @Before
    public void pairBrowser() throws Exception {
        browser = Browser.paired();
        host = browser.host;
    }

    @Test
    public void foldersAreBrowsedCreatedFilledByUploadAndEmptied() throws Exception {
        String root = entry(post("FileGetList", new JSONObject().put("FileSystem", "")), "ShowName", "SDCard")
                .getString("Path");
        JSONObject folder = new JSONObject().put("Directory", root).put("DirName", "Trips");
        File trips = new File(post("FileCreateDirectory", new JSONArray().put(folder)).getJSONObject(0).getString("Path"));
        assertTrue(trips.isDirectory());
        assertEquals(2, entry(post("FileGetList", new JSONObject().put("Directory", root)), "ShowName", "Trips")
                .getInt("FileType"));

        String answer = browser.upload("FileImport", new JSONObject().put("Directory", trips).toString(),
                "day 1: sea".getBytes(), "plan.txt");
        File plan = new File(new JSONArray(answer).getJSONObject(0).getString("Path"));
        assertEquals(new File(trips, "plan.txt"), plan);
        JSONObject listed = post("FileGetList", new JSONObject().put("Directory", trips)).getJSONObject(0);
        assertEquals(plan.getAbsolutePath(), listed.getString("Path"));
        assertEquals(10, listed.getInt("Size"));

        // a folder that cannot be made (its parent is a file) is refused
        JSONObject underFile = new JSONObject().put("Directory", plan).put("DirName", "x");
        browser.post("FileCreateDirectory", new JSONArray().put(underFile).toString());
        assertEquals(401, browser.status);

        post("FileDelete", new JSONArray().put(new JSONObject().put("Path", plan)));
        assertFalse(plan.exists());
        assertEquals(0, post("FileGetList", new JSONObject().put("Directory", trips)).length());
    }

    @Test
    public void aFileIsDownloadedWholeByRangeAsThumbnailAndInAZip() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File story = write(dir, "story.txt", "0123456789abcdef".getBytes());
        File pic = write(dir, "pic.png", png());

        assertEquals("0123456789abcdef", get(story + "?Export=1"));
        assertTrue(header("Content-Disposition").endsWith("story.txt"));
        assertEquals("4567", get(story.getPath(), "Range", "bytes=4-7"));
        assertEquals(206, browser.status);
        assertEquals("bytes 4-7/16", header("Content-Range"));
        assertEquals("cdef", get(story.getPath(), "Range", "bytes=12-"));
        assertEquals("bytes 12-15/16", header("Content-Range"));

        byte[] thumbnail = host.call(() -> browser.fetch("GET", pic + "?Shortcut=1&Width=4&Height=3", null));
        assertTrue(header("Content-Type").startsWith("image/png"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(thumbnail, 4));

        String paths = new JSONArray().put(story.getPath()).put(pic.getPath()).toString();
        byte[] zip = host.call(() -> browser.fetch("POST", "/?Key=FileZipExport",
                ("Paths=" + URLEncoder.encode(paths, "UTF-8") + "&Name=two.zip").getBytes(),
                "Content-Type", "application/x-www-form-urlencoded"));
        assertTrue(header("Content-Disposition").endsWith("two.zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                if (entry.getName().equals("story.txt")) {
                    assertEquals("0123456789abcdef", new String(in.readAllBytes()));
                }
            }
        }
        assertEquals(Arrays.asList("story.txt", "pic.png"), names);
    }

    // a share of Debian's samba (smbd on 127.0.0.1, SMB1 as jcifs speaks it), streamed through /smb=host/share/path
    @Test
    public void aFileOnAnSmbShareIsStreamed() throws Exception {
        assumeTrue("needs samba's smbd", new File("/usr/sbin/smbd").canExecute());
        File base = Files.createTempDirectory("smb").toFile();
        File share = new File(base, "share");
        write(share, "song.txt", "la la la, on the share".getBytes());
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File conf = write(base, "smb.conf", ("[global]\nserver role = standalone server\ninterfaces = 127.0.0.1\n"
                + "bind interfaces only = yes\nsmb ports = " + port + "\nserver min protocol = NT1\nntlm auth = yes\n"
                + "map to guest = Bad User\nguest account = root\ndisable netbios = yes\nload printers = no\n"
                + "private dir = " + base + "\nlock directory = " + base + "\nstate directory = " + base + "\n"
                + "cache directory = " + base + "\npid directory = " + base + "\nncalrpc dir = " + base + "/ncalrpc\n"
                + "log file = " + base + "/log\n[share]\npath = " + share + "\nguest ok = yes\nread only = yes\n").getBytes());
        // in a process group of its own: smbd signals its whole group when it ends
        Process smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "--configfile=" + conf)
                .redirectErrorStream(true).redirectOutput(new File(base, "out")).start();
        try {
            host.await(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }, 20000);
            String url = "/smb=127.0.0.1:" + port + "/share/song.txt";
            assertEquals("la la la, on the share", get(url));
            assertEquals("on the", get(url, "Range", "bytes=10-15"));
            assertEquals(206, browser.status);
        } finally {
            smbd.destroy();
        }
    }

    private String get(String path, String... headers) throws Exception {
        return new String(host.call(() -> browser.fetch("GET", path, null, headers)), StandardCharsets.UTF_8);
    }

    private String header(String name) {
        return browser.headers.get(name).get(0);
    }

    private JSONArray post(String key, Object json) throws Exception {
        String answer = browser.post(key, json.toString());
        assertEquals(answer, 200, browser.status);
        return new JSONArray(answer);
    }

    private static JSONObject entry(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(value + " not in " + list);
    }

    private static File write(File dir, String name, byte[] content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
