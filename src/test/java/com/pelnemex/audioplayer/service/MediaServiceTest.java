package com.pelnemex.audioplayer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.host.Host;

import com.airmore.R;
import com.pelnemex.audioplayer.model.MusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    private Host host;
    private final MusicServiceClient player = MusicServiceClient.getInstance();
    private final List<MusicInfo> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // the phone's decoders: every song lasts three minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Two 100-byte files; their content does not matter, because the shadow player takes its
        // media info from the provider above.
        for (int id = 1; id <= 2; id++) {
            File file = new File(Environment.getExternalStorageDirectory(), "Music/song" + id + ".mp3");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
            MusicInfo song = new MusicInfo();
            song.id = id;
            song.title = "Song " + id;
            song.artist = "Artist " + id;
            song.path = file.getPath();
            song.type = 3;
            songs.add(song);
        }
    }

    // the list a music screen hands to the bound service, and the song the user picked
    private void play(int id) {
        player.setMusicList(songs);
        player.playById(id);
        // State 2 is reached once playback runs; a pause tap gives 3 and a second tap gives 2
        // again.
        host.await(() -> player.getPlayState() == 2, 5000);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is posted under id 19999.
        return shadowOf(manager).getNotification(19999);
    }

    // the notification as the status bar shows it
    private View shade() {
        // Build the views fresh on each call so they show the most recently posted notification;
        // clicking them fires its intents.
        return notification().contentView.apply(host.app, new FrameLayout(host.app));
    }

    private void tap(View shade, int id) {
        shade.findViewById(id).performClick();
        // Give the button's intent 20 ms to reach the service before the state is read.
        host.pump(20);
    }

    @Test
    public void notificationButtonsPauseSkipAndClosePlayback() {
        play(1);
        // The notification is posted only after playback has started.
        host.await(() -> notification() != null && notification().contentView != null, 5000);
        assertEquals("Song 1", ((TextView) shade().findViewById(R.id.tv_music_name)).getText().toString());

        tap(shade(), R.id.iv_play);
        assertEquals(3, player.getPlayState());
        tap(shade(), R.id.iv_play);
        assertEquals(2, player.getPlayState());

        tap(shade(), R.id.iv_next);
        // Skipping is asynchronous: wait until song 2 is actually playing.
        host.await(() -> player.getPlayState() == 2 && player.getCurrentMusic().id == 2, 5000);
        // shade() is rebuilt on each poll, so this waits for the notification to be posted again
        // with the new title.
        host.await(() -> "Song 2".contentEquals(((TextView) shade().findViewById(R.id.tv_music_name)).getText()), 5000);

        // Closing empties the play list and leaves a notification with the idle message.
        tap(shade(), R.id.iv_cancel);
        assertEquals(0, player.getMusicCount());
        assertEquals(host.app.getString(R.string.notification_message),
                notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aSongThatCannotBePlayedIsSkipped() {
        // Preparing the first song fails with an IOException; the service moves on to song 2 and
        // toasts that it cannot play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(0).path), new IOException("not audio"));
        play(1);
        assertEquals("Song 2", player.getCurrentMusic().title);
        assertEquals(host.app.getString(R.string.music_error_cannot_play), ShadowToast.getTextOfLatestToast());
    }
}
