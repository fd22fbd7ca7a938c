/*
 * Builds and refreshes a music-control notification and a plain launcher notification, all held on
 * one process-wide singleton. registerReceivers listens on the local broadcast manager for
 * play-state broadcasts. MusicStateReceiver reacts to each state by skipping a failed track,
 * rebuilding the music notification after a one-second delay, or exiting the player and reposting
 * the launcher notification. The music notification gets its album art and is built on a
 * TaskExecutor thread, then handed to NotificationUpdater. The state -1 branch needs
 * notificationManager from registerReceivers and notificationHolder from initNotificationHolder,
 * so both should run first.
 */
package app.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.NotificationUpdater;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.PlayMusicActivity;
import com.pelnemex.airmorenew.util.ArtworkUtils;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import app.core.AppCore;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;

import java.util.List;

public class MusicNotifier {


    /**
     * Set both by registerReceivers and by showEnterNotification; unregisterReceivers removes
     * musicReceiver through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    public static String FROM_NOTIFICATION = "from_notification";
    /**
     * Obtained only in registerReceivers and used only by the state -1 branch to repost the
     * launcher notification.
     */
    private NotificationManager notificationManager;
    /**
     * Stays null until initNotificationHolder creates it; showEnterNotification writes into it, so
     * it must exist before that call.
     */
    private NotificationConfig notificationHolder = null;
    /**
     * One receiver instance, so unregisterReceivers removes the same object that registerReceivers
     * added.
     */
    private MusicStateReceiver musicReceiver = new MusicStateReceiver();



    /**
     * Returns at once on null; otherwise loads the art and builds on a TaskExecutor thread, not on
     * the handler thread that posts this call.
     */
    private void showNotification(final Context context, final MusicInfo musicInfo) {
        if (musicInfo == null) return;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ArtworkUtils.getAlbumArt(musicInfo, true);

                Notification notification = buildMusicNotification(context, musicInfo, bitmap);
                NotificationUpdater.getInstance().updateNotification(notification);
            }
        });
    }


    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the
     * singleton lazily and exactly once.
     */
    private static class InstanceHolder {
        public final static MusicNotifier INSTANCE = new MusicNotifier();
    }

    public static MusicNotifier getInstance() {
        return MusicNotifier.InstanceHolder.INSTANCE;
    }

    private MusicNotifier(){
    }


    /**
     * Returns null if any step throws, because the exception is caught and only logged. On API 26
     * and later it first creates channel "323", which the builder below names; creating a channel
     * again with the same id does not duplicate it.
     */
    private Notification buildMusicNotification(Context context, MusicInfo musicInfo, Bitmap bitmap){
        Notification notification = null;

        try {

            if (android.os.Build.VERSION.SDK_INT > 25) {
                NotificationChannel mChannel = new NotificationChannel("323", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(false);

                NotificationManager mNotificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "323");

            RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.layout_music_notify);
            RemoteViews big = new RemoteViews(context.getPackageName(), R.layout.layout_music_big_notify);


            // All four broadcasts share request code 19999, but their actions differ, so the
            // system keeps them as four separate PendingIntents.
            PendingIntent preIntent = PendingIntent.getBroadcast(context, 19999,
                    createBroadcastIntent(context, "com.pelnemex.music.pre.broadcast"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent nextIntent = PendingIntent.getBroadcast(context, 19999,
                    createBroadcastIntent(context, "com.pelnemex.music.next.broadcast"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent playIntent = PendingIntent.getBroadcast(context, 19999,
                    createBroadcastIntent(context, "com.pelnemex.music.pause.broadcast"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent exitIntent = PendingIntent.getBroadcast(context, 19999,
                    createBroadcastIntent(context, "com.pelnemex.music.exit.broadcast"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            small.setOnClickPendingIntent(R.id.iv_next, nextIntent);
            small.setOnClickPendingIntent(R.id.iv_pre, preIntent);
            small.setOnClickPendingIntent(R.id.iv_play, playIntent);
            small.setOnClickPendingIntent(R.id.iv_cancel, exitIntent);


            // 2 means the player is currently playing
            if (MusicServiceClient.getInstance().getPlayState() == 2) {
                small.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_pause);
                big.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_pause);
            } else {
                small.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_play);
                big.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_play);
            }

            big.setOnClickPendingIntent(R.id.iv_next, nextIntent);
            big.setOnClickPendingIntent(R.id.iv_pre, preIntent);
            big.setOnClickPendingIntent(R.id.iv_play, playIntent);
            big.setOnClickPendingIntent(R.id.iv_cancel, exitIntent);


            // Wraps the custom small and big views in the system's standard notification header
            // and frame.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setShowWhen(false);
            builder.setColor(context.getResources().getColor(R.color.transparent));
            builder.setUsesChronometer(false);
            builder.setCustomContentView(small);
            builder.setCustomBigContentView(big);
            // Not ongoing, so the user can swipe the notification away.
            builder.setOngoing(false);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);

            // With a null musicInfo the notification keeps only its buttons and gets no text,
            // artwork or tap action.
            if (musicInfo != null) {
                Log.d("WebServiceNotification", "musicInfo:"+musicInfo.toString());

                String title;

                // A null or empty title becomes ""; any other title is trimmed, e.g. "  Song "
                // becomes "Song".
                if (TextUtils.isEmpty(musicInfo.title)){
                    title="";
                }else {
                    title = musicInfo.title.trim();
                }

                if (TextUtils.isEmpty(musicInfo.artist) || "<unknown>".equals(musicInfo.artist)) { //如果歌手信息为空,显示“未知艺术家”
                    // Writes the substitute back into musicInfo itself, so later readers of this
                    // same object see the replacement artist text.
                    musicInfo.artist = context.getString(R.string.unknown_singer);
                }

                small.setTextViewText(R.id.tv_music_name, title);
                small.setTextViewText(R.id.tv_singer, musicInfo.artist);

                big.setTextViewText(R.id.tv_music_name, title);
                big.setTextViewText(R.id.tv_singer, musicInfo.artist);

                // Without a bitmap both views fall back to the bundled default artwork.
                if (bitmap == null) {
                    small.setImageViewResource(R.id.iv_icon, R.mipmap.music_df);
                    big.setImageViewResource(R.id.iv_icon, R.mipmap.music_df);
                } else {
                    small.setImageViewBitmap(R.id.iv_icon, bitmap);
                    big.setImageViewBitmap(R.id.iv_icon, bitmap);
                }

                Intent intent;
                // fromType 6 opens HistoryPlayMusicActivity with just this track; every other type
                // opens PlayMusicActivity with the service's full list and this track's id.
                if (musicInfo.fromType == 6) {
                    intent = HistoryPlayMusicActivity.createIntent(context, musicInfo);
                } else {
                    intent = PlayMusicActivity.createIntent(context, MusicServiceClient.getInstance().getMusicList(), musicInfo.id);
                }

                // NEW_TASK is required to start an activity from outside an activity context;
                // SINGLE_TOP reuses the instance if it is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // FLAG_UPDATE_CURRENT replaces the extras of an equal pending intent. So after two
                // PlayMusicActivity notifications for different tracks, tapping opens the later
                // track.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 19999, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

            }

            notification = builder.build();
            // The small icon goes on the built Notification directly, because the builder never
            // sets one.
            notification.icon = R.mipmap.am_notify_logo;

        } catch (Exception   e) {
            Logger.error(e, "startForegroundNotification fail");
        }

        return notification;
    }

    /**
     * Inner, not static, so it can reach notificationHolder, notificationManager and
     * showNotification on the singleton.
     */
    private class MusicStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnemex.music.broadcast")) {
                MusicInfo musicInfo;
                // A missing bundle yields a fresh MusicInfo, so the branches below still have a
                // non-null object to read.
                Bundle bundle = intent.getBundleExtra("music");
                if (bundle != null) {
                    musicInfo = bundle.getParcelable("music");
                } else {
                    musicInfo = new MusicInfo();
                }

                // A broadcast without this extra reads as -1 and therefore takes the exit branch.
                int state = intent.getIntExtra("PLAY_STATE_NAME", -1);
                Log.d("WebServiceNotification", "onReceive playState: "+state);
                switch (state) {
                    case 0:{
                        // For non-type-6 tracks it shows an error toast and advances only when the
                        // list holds more than one entry, so a one-track list is not skipped onto
                        // itself.
                        if (musicInfo.fromType != 6) {
                            ToastUtil.showToastAsync(context, R.string.music_error_cannot_play);

                            //切换到下一首
                            List<MusicInfo> musicInfoList = MusicServiceClient.getInstance().getMusicList();
                            MusicServiceClient.getInstance().getMusicCount();
                            if (musicInfoList.size() > 1) {
                                MusicServiceClient.getInstance().next();
                            }
                        }
                    }
                    break;
                    case 2: {
                        // Copied into a final local so the anonymous Runnable can capture it. The
                        // rebuild then runs 1000 ms later on AppCore.handler.
                        final MusicInfo finalMusicInfo = musicInfo;
                        AppCore.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNotification(context, finalMusicInfo);
                            }

                        }, 1000);
                    }

                    break;

                    case 3: {
                        // Same delayed rebuild as state 2, so both states end with a refreshed
                        // notification and play/pause icon.
                        final MusicInfo finalMusicInfo = musicInfo;
                        AppCore.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNotification(context, finalMusicInfo);
                            }

                        }, 1000);
                    }
                    break;

                    case -1:{
                        // Exits the player, then reposts the launcher notification under id 19999,
                        // the id initNotificationHolder records. The repost happens only if that
                        // holder and its notification were built.
                        MusicServiceClient.getInstance().exit();

                        if (notificationHolder != null) {
                            if (notificationHolder.notification != null) {
                                notificationManager.notify(19999, notificationHolder.notification);
                            }
                        }

                    }
                    break;

                }
            }
        }
    }


    /**
     * Builds the launcher notification on channel "311", which opens HomeActivity when tapped, and
     * stores it in notificationHolder. If building throws, the error is logged and the holder's
     * notification is left as it was.
     */
    private void showEnterNotification(Context context) {
        NotificationCompat.Builder builder = null;

        try {

            if (android.os.Build.VERSION.SDK_INT > 25) {
                NotificationChannel mChannel = new NotificationChannel("311", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.enableLights(false);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(false);

                NotificationManager mNotificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            localBroadcastManager = LocalBroadcastManager.getInstance(context);


            Intent enterActivityIntent = new Intent(context, HomeActivity.class);
            enterActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent enterIntent = PendingIntent.getActivity(context, 19999,
                enterActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder = new NotificationCompat.Builder(context, "311");
            builder.setSmallIcon(R.mipmap.am_notify_logo);

            // The large icon is converted from a drawable and set only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapUtil.drawableToBitmap(context.getResources().getDrawable(R.mipmap.logo_am)));
            }

            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.notification_message));

            builder.setContentIntent(enterIntent);

            // Stamped with the current time, unlike the music notification, which hides its time.
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);

            notificationHolder.notification = builder.build();
            notificationHolder.notification.icon = R.mipmap.am_notify_logo;

        } catch (Exception   e) {
            Logger.error(e, "startForegroundNotification fail");
        }


    }

    /**
     * Setting the package keeps these control broadcasts within this app's own receivers.
     */
    private Intent createBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Builds on the caller's thread, unlike showNotification, and passes false rather than true to
     * getAlbumArt. Returns null if building fails.
     */
    public Notification getNotification(Context context) {
        MusicInfo musicInfo = MusicServiceClient.getInstance().getCurrentMusic();
        Bitmap bitmap = ArtworkUtils.getAlbumArt(musicInfo, false);

        Notification notification = buildMusicNotification(context, musicInfo, bitmap);

        return notification;
    }

    /**
     * Replaces any earlier holder each call, fixes its id at 19999 and then fills its
     * notification. The returned object is the same one the receiver reads on state -1.
     */
    public NotificationConfig initNotificationHolder(Context context) {
        notificationHolder = new NotificationConfig();
        notificationHolder.notificationId = 19999;
        showEnterNotification(context);
        return notificationHolder;
    }

    /**
     * Besides registering, this sets notificationManager, which the state -1 branch needs before
     * it can repost.
     */
    public void registerReceivers(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnemex.music.broadcast");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(musicReceiver, filter);
    }

    /**
     * 解除广播注册
     */
    public void unregisterReceivers(Context context) {
        // Failures, such as a receiver that was never registered, are logged and not rethrown.
        try {
            localBroadcastManager.unregisterReceiver(musicReceiver);
        } catch (Exception e) {
            Logger.error(e, "WebServiceNotification unRegisterMusicBroadcast");
        }
    }

}
