/*
 * Process-wide registry of callback interfaces: one side stores implementations through the
 * setters, and other code fetches them through the getters and calls them. Each slot is a plain
 * field that starts as null and is replaced by any later setter call. AuthFlow fills the service,
 * activity, media-host, album-name, connect and action slots.
 */
package app.connect;

import android.app.Activity;

public class CallbackHub {

    /**
     * Holder idiom: the single instance is created when SingletonHolder is first touched, which
     * happens on the first call here.
     */
    public static CallbackHub getInstance() {
        return CallbackHub.SingletonHolder.instance;
    }

    public LabelProvider getLabelProvider() {
        return labelProvider;
    }

    private LabelProvider labelProvider;

    public ActivityProvider getActivityProvider() {
        return activityProvider;
    }

    private ActivityProvider activityProvider;

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    private ActionCallback actionCallback;

    public ConnectCallback getConnectCallback() {
        return connectCallback;
    }

    private ConnectCallback connectCallback;


    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    private ResultCallback resultCallback;


    public MediaHostCallback getMediaHostCallback() {
        return mediaHostCallback;
    }

    private MediaHostCallback mediaHostCallback;


    public ServiceHooks getServiceHooks() {
        return serviceHooks;
    }

    private ServiceHooks serviceHooks;

    public AlbumNamesProvider getAlbumNamesProvider() {
        return albumNamesProvider;
    }

    private AlbumNamesProvider albumNamesProvider;

    /**
     * Setters overwrite the slot without checks, and passing null clears it, so callers of the
     * getters have to null-check what they get back.
     */
    public void setActivityProvider(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setMediaHostCallback(MediaHostCallback mediaHostCallback) {
        this.mediaHostCallback = mediaHostCallback;
    }

    public void setServiceHooks(ServiceHooks serviceHooks) {
        this.serviceHooks = serviceHooks;
    }

    public void setAlbumNamesProvider(AlbumNamesProvider albumNamesProvider) {
        this.albumNamesProvider = albumNamesProvider;
    }

    private static class SingletonHolder {
        public static final CallbackHub instance = new CallbackHub();
    }

    /**
     * Gives a result code together with a string of data.
     */
    public interface ResultCallback {
        void onResult(int resultCode, String data);
    }

    public interface LabelProvider {
        String getLabel();
    }

    /**
     * AuthFlow's implementation returns the top activity of the activity stack, or null when the
     * stack is empty.
     */
    public interface ActivityProvider {
        Activity getActivity();
    }


    public interface ActionCallback {
        void execute();
    }

    /**
     * Receives the address of a peer asking for authorisation; AuthFlow's implementation starts
     * AuthDialogHostActivity with it.
     */
    public interface ConnectCallback {
        void onAuthRequest(String remoteAddress);
    }

    /**
     * AuthFlow answers both with strings read from app resources.
     */
    public interface AlbumNamesProvider {
        String getPhotoAlbumName();

        String getMusicAlbumName();
    }

    public interface MediaHostCallback {
        void onMediaHostOpen();
    }

    /**
     * Pairs a supplier of NotificationConfig with a readiness hook; AuthFlow's hook calls
     * GlobalApplication's exitApp.
     */
    public interface ServiceHooks {
        NotificationConfig getNotificationConfig();

        void onServiceReady();
    }


    /**
     * The constructor is private, so the holder's instance is the only one.
     */
    private CallbackHub() {
    }
}
