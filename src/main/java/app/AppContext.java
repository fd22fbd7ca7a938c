package app;

import android.app.Notification;
import android.content.Context;

import app.core.AppCore;
import app.radar.image.ThumbnailDownloader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnemex.transfer.function.jetty.server.TransferWebService;

/**
 * Context of the phone-to-phone transfer side: what the host app tells it (notification, user info,
 * connection state) and the start/stop of its TransferWebService.
 */
public class AppContext {

    public interface ConnectionChecker {
        boolean isConnected();
    }

    public interface UserInfoProvider {
        String getUserName();

        String getUserPortraitKey();

        boolean isTransferNeedCheck();
    }

    // 1 = transfer built into the phone manager: the connect type of a peer's request is checked
    private static int mode;

    private Context context;
    private Notification notification;
    private ConnectionChecker connectionChecker;
    private UserInfoProvider userInfoProvider;
    private boolean debugEnabled;
    private boolean autoReconnect;

    private static class SingletonHolder {
        public static final AppContext instance = new AppContext();
    }

    public static AppContext getInstance() {
        return SingletonHolder.instance;
    }

    public static void setMode(int mode) {
        AppContext.mode = mode;
    }

    public void init(Context context) {
        this.context = context;
        // the image loader of the lists, with the downloader for file thumbnails and user heads
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new ThumbnailDownloader(context)).build());
    }

    public Context getContext() {
        return context;
    }

    public void setForegroundNotification(Notification notification, int id) {
        this.notification = notification;
        TransferWebService.notificationId = id;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setCallbacks(ConnectionChecker connectionChecker, UserInfoProvider userInfoProvider) {
        this.connectionChecker = connectionChecker;
        this.userInfoProvider = userInfoProvider;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void start() {
        TransferWebService.launch(context);
    }

    public void release() {
        TransferWebService.shutdown(context);
    }

    public String getShowName() {
        return userInfoProvider.getUserName();
    }

    public String getPortrait() {
        return userInfoProvider.getUserPortraitKey();
    }

    public int getVersionNumber() {
        return AppCore.getVersionCode();
    }

    public boolean isConfirmConnectEnabled() {
        return userInfoProvider.isTransferNeedCheck();
    }

    public boolean isConnected() {
        return connectionChecker.isConnected();
    }

    public boolean isBackground() {
        return !AppCore.isAppInForeground();
    }

    public boolean isConnectTypeCheckEnabled() {
        return mode == 1;
    }

    // in the foreground a peer may link by any connect type, in the background only by type 4
    public boolean isAnyConnectTypeAllowed() {
        return !isBackground();
    }
}
