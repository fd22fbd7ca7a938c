package app.update;

/**
 * 升级结果监听器
 *
 */
public interface UpdateListener {
    void onCheckStart();

    /**
     * @param routeFlag -1=check failed, 1=new version found
     * @param data      {@link UpdateInfo}
     */
    void onResult(int routeFlag, Object data);

    void onDownloadStart();

    void onProgress(int cur, int total);

    void onDownloadCancelled();

    void onDownloadComplete();

    void onError();

    void onNoUpdate();
}
