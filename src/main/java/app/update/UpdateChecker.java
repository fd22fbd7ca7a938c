/*
 * Checks a server for a newer app version and downloads the package, reporting progress to an
 * UpdateListener on the main thread. checkUpdate posts a form and settles on error, no update or
 * an available update. downloadUpdate then fetches the file named by the resulting UpdateInfo on a
 * new thread, and cancelDownload stops it through the shared downloading flag. Worker code never
 * calls the listener directly: it posts a numeric code through sendMessage, and the main-looper
 * handler maps each code to a listener method. An optional UpdateStateCallback gets its own codes
 * on some outcomes of the check.
 */
package app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.LanguageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;
import app.core.AppCore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 应用升级工具类
 *
 */
public class UpdateChecker {
    private String tag = "UpdateHelper";
    private boolean downloading;
    private UpdateListener listener;
    private Thread downloadThread;

    private VersionFilter versionFilter;

    private UpdateStateCallback stateCallback;

    /**
     * Code mapping: 13 is check start, 17 is failure as onResult(-1, null), 19 is update found
     * with the UpdateInfo in obj, and 21 is no update. Codes 23, 25, 27 and 29 are download start,
     * cancel, progress (bytes done, total) and completion, and 33 is error. Messages are dropped
     * while no listener is set.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case 13: {
                    listener.onCheckStart();
                    break;
                }
                case 17: {
                    listener.onResult(-1, null);
                    break;
                }
                case 19: {
                    listener.onResult(1, msg.obj);
                    break;
                }
                case 21: {
                    listener.onNoUpdate();
                    break;
                }
                case 23: {
                    listener.onDownloadStart();
                    break;
                }
                case 25: {
                    listener.onDownloadCancelled();
                    break;
                }
                case 27: {
                    listener.onProgress(msg.arg1, msg.arg2);
                    break;
                }
                case 29: {
                    listener.onDownloadComplete();
                    break;
                }
                case 33: {
                    listener.onError();
                    break;
                }
            }
        }
    };

    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * 版本比较
     *
     * @param webVersion    网络版本
     * @param currentVersion 本地当前版本
     * @return <0如果webVersion比currentVersion低；<br>
     *         =0相同；<br>
     *         >0如果webVersion比currentVersion高
     */
    public static int compareVersion(String webVersion, String currentVersion) {
        if(webVersion == null || currentVersion==null) {
            return 0;
        }

        // Null input, or a string not made of at least two dot-separated digit groups such as "2"
        // or "1.0-beta", compares as equal and returns 0.
        Pattern pattern = Pattern.compile("(\\d+\\.)+\\d+");
        Matcher matcher = pattern.matcher(webVersion);
        Matcher matcher2 = pattern.matcher(currentVersion);
        if(!matcher.matches() || !matcher2.matches()) {
            return 0;
        }

        String[] webList = webVersion.split("\\.");
        String[] currentList = currentVersion.split("\\.");

        // Only the common leading parts are compared. "1.10" vs "1.9" returns 10 - 9 = 1, while
        // "1.2" vs "1.2.3" returns 0 because the extra part is never reached.
        for(int i=0; i<Math.min(webList.length, currentList.length); i++) {
            String str1 = webList[i];
            String str2 = currentList[i];
            if(str1==null || str2==null) {
                return 0;
            }

            if(!str1.equals(str2)) {
                return Integer.parseInt(str1) - Integer.parseInt(str2);
            }
        }

        return 0;
    }

    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        // Progress (27) is posted at once and every other code is delayed 500 ms, so a progress
        // update can reach the listener before an onDownloadStart posted just before it.
        if (what == 27) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Cancellation takes effect inside inProgress: on its next callback it sees the cleared flag,
     * cancels the call and reports code 25.
     */
    public void cancelDownload() {
        downloading = false;
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
    }

    /**
     * 检查新版本
     */
    public void checkUpdate(String url, Map<String, String> params) {
        sendMessage(13, 0, 0, null);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(url);
        postFormBuilder.params(params);
        RequestCall call = postFormBuilder.build();

        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.d(tag, "checkUpdate onError: " + (null == e ? "" : e.getMessage()));
                sendMessage(17, 0, 0, null);
            }

            @Override
            public void onResponse(String response, int i) {
                Log.d(tag, "onResponse: " + response);
                // An empty reply reports failure (17) both to the listener and to stateCallback,
                // whereas a parse failure below reports it only to the listener.
                if (TextUtils.isEmpty(response)) {
                    sendMessage(17, 0, 0, null);
                    if (stateCallback != null) {
                        stateCallback.onStateChanged(17);
                    }
                    return;
                }

                // Any reply containing a "state" key is taken as the server's no-update answer,
                // and only other text is parsed as XML into UpdateInfo.
                if (response.contains("\"state\"")) {
                    sendMessage(21, 0, 0, null);

                    return;
                }
                UpdateInfo updateInfo = null;
                try {
                    ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                    updateInfo = (new XmlUpdateParser()).parse(is);
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (updateInfo == null) {
                    sendMessage(17, 0, 0, null);
                    return;
                }

                String versionName = AppCore.getVersionName();
                boolean hasNew;
                // A supplied VersionFilter overrides compareVersion, and isLatest returning true
                // means no update. Without a filter, server "2.1.0" against local "2.0.5" gives 1,
                // so an update is offered.
                if (versionFilter != null) {
                    hasNew = !versionFilter.isLatest(updateInfo.version, versionName);
                } else {
                    hasNew = compareVersion(updateInfo.version, versionName) > 0;
                }

                if (!hasNew) {
                    sendMessage(21, 0, 0, null);

                    if (stateCallback != null) {
                        stateCallback.onStateChanged(21);
                    }
                    return;
                }

                // The parsed UpdateInfo travels in msg.obj to onResult(1, ...), while
                // stateCallback receives 35, a code the handler does not handle.
                sendMessage(19, 0, 0, updateInfo);

                if (stateCallback != null) {
                    stateCallback.onStateChanged(35);
                }
            }


        });
    }

    public void downloadUpdate(final UpdateInfo updateInfo, final String outputPath, final String destFileName) {
        final String url = updateInfo.url;
        if (TextUtils.isEmpty(url)) {
            sendMessage(33, 0, 0, null);
            return;
        }

        // The flag is set before the thread starts, so a cancelDownload issued right after this
        // call is seen by the first progress callback.
        downloading = true;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(23, 0, 0, null);

                GetBuilder postFormBuilder = OkHttpUtils.get();
                postFormBuilder.url(url);
                postFormBuilder.addHeader("Accept-Language", LanguageUtil.getLanguage());

                final RequestCall downloadCall = postFormBuilder.build();
                downloadCall.execute(new FileCallBack(outputPath, destFileName) {
                    private float lastProgress = 0;


                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sendMessage(33, 0, 0, null);
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        // A null file still counts as completion and sends an empty path in obj;
                        // arg1 and arg2 both carry 100.
                        String filepath = null != file ? file.getAbsolutePath() : "";
                        sendMessage(29, 100, 100, filepath);

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        synchronized (this) {
                            if (!downloading) {
                                downloadCall.cancel();
                                // Bytes received so far are progress times total; for example, 0.4
                                // of 2,000,000 gives 800,000.
                                sendMessage(25, (int) (progress * total), (int) total, null);
                                return;
                            }

                            // Throttles progress to steps of at least 5%. With lastProgress at
                            // 0.10, a callback at 0.13 is skipped, while one at 0.16 is sent and
                            // becomes the new baseline.
                            if (progress - lastProgress >= 0.05f) {
                                sendMessage(27, (int) (progress * total), (int) total, null);
                                lastProgress = progress;
                            }
                        }//synchronize
                    }
                });
            }
        });
        downloadThread.start();
    }//download


    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 新旧版本比较过滤器。
     */
    public interface VersionFilter {
        /**
         * Returns true when netVersion is not newer than currentVersion, in which case no update
         * is offered.
         */
        boolean isLatest(String netVersion, String currentVersion);
    }

    /**
     * 升级状态回调
     */
    public interface UpdateStateCallback {
        /**
         * Called directly from checkUpdate's response callback, not through the handler, with 17
         * for an empty reply, 21 for no update or 35 for an update found.
         */
        void onStateChanged(int state);
    }
}
