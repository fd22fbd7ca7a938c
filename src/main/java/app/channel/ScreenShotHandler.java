/*
 * Takes a screenshot for a browser request by using a Jetty continuation. The first dispatch
 * suspends the request and asks ScreenReaderManager for a bitmap. The callback saves the bitmap on
 * a TaskExecutor thread, stores the resulting path as the results attribute and resumes the
 * request. Jetty then dispatches the same request again, and on that pass the suspend and results
 * attributes are present, so the answer is written. The static lastScreenShotTime is shared by all
 * requests and limits new captures to one per two seconds.
 */
package app.channel;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;

import app.core.AppCore;
import app.screen.ScreenReaderManager;
import app.util.StorageUtil;

import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.MediaUtil;
import com.pelnemex.common.thread.TaskExecutor;

/**
 * Bridges the Jetty request thread with the screenshot callback when screen
 * capture is requested from the browser.
 */
public class ScreenShotHandler {
    /**
     * Time in milliseconds of the last accepted new capture. With the starting value 0, the first
     * request always passes the cooldown.
     */
    private static long lastScreenShotTime = 0;

    /**
     * Download mode: the PNG is written to the cache directory, sent as an attachment on the
     * second dispatch and then deleted.
     */
    private static void downloadScreenShot(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            continuation.setAttribute("suspend", "suspend");
            // The request waits at most 100 * 1000 ms, which is 100 seconds, for the callback.
            continuation.setTimeout(100 * 1000);
            continuation.suspend();
            ScreenReaderManager.getInstance().takeScreenshot(new ScreenReaderManager.ScreenshotCallback() {
                @Override
                public void onResult(final Bitmap bitmap) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String name = generateScreenShotName();
                            String path = StorageUtil.cacheDir + File.separator + name;
                            // With a null bitmap nothing is written, but the cache path is still
                            // reported, so the second pass finds no new file there and answers 0.
                            if (null != bitmap) {
                                BitmapUtil.saveBitmapToPath(bitmap, path, 100);
                                bitmap.recycle();
                            }
                            // The attribute must be set before resuming. The redispatched request
                            // reads it as results, and if it were missing, that pass would suspend
                            // again and start another capture.
                            continuation.setAttribute("results", path);
                            // resume is called only while the continuation is still suspended and
                            // not yet resumed, so it is skipped once the wait has already ended.
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }
                    });

                }
            });
        } else {
            File file = new File(results);
            if (file.exists()) {
                FileResponder.sendFile(response, file, null);
                file.delete();
            } else {
                FileResponder.writeText(response, "0");
            }
        }
    }

    /**
     * Save mode: the PNG is kept in the screenshot directory and passed to
     * MediaUtil.scanFilesSync, and its path is returned as text. A null bitmap gives the text 0
     * instead.
     */
    private static void saveScreenShot(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String results = (String) request.getAttribute("results");
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            continuation.setAttribute("suspend", "suspend");
            continuation.setTimeout(100 * 1000);
            continuation.suspend();
            ScreenReaderManager.getInstance().takeScreenshot(new ScreenReaderManager.ScreenshotCallback() {
                @Override
                public void onResult(final Bitmap bitmap) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String path;
                            if (null != bitmap) {
                                String name = generateScreenShotName();
                                path = StorageUtil.screenShotDir + File.separator + name;
                                BitmapUtil.saveBitmapToPath(bitmap, path, 100);
                                bitmap.recycle();
                                MediaUtil.scanFilesSync(AppCore.getContext(), new String[]{path}, false);
                            } else {
                                path = "0";
                            }
                            continuation.setAttribute("results", path);
                            if (!continuation.isResumed() && continuation.isSuspended()) {
                                continuation.resume();
                            }
                        }
                    });

                }
            });
        } else {
            Logger.log("PickScreenAndSave results：" + results);
            FileResponder.writeText(response, results);
        }
    }

    /**
     * Runs on every dispatch. The cooldown applies only on the first dispatch, which has no
     * suspend attribute, so a resumed request is never throttled away. Any NextStep ending in Save
     * selects save mode and only the exact value Download selects download mode. Other values
     * return with no body, although the cooldown clock has already been reset.
     */
    public static void handleScreenShot(final HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String nextStep = request.getParameter("NextStep");
        if (TextUtils.isEmpty(nextStep)) {
            return;
        }
        String previousAttribute = (String) request.getAttribute("suspend");
        if (previousAttribute == null) {
            Logger.log("PickScreenShot：" + nextStep);
            // Inside the cooldown the method returns without writing anything. For example, a
            // request 1500 ms after the last accepted one is dropped.
            if (!isScreenShotCooldownOver())
                return;
            lastScreenShotTime = System.currentTimeMillis();
        }

        if (nextStep.endsWith("Save")) {
            saveScreenShot(request, response);
        } else if (nextStep.equals("Download")) {
            downloadScreenShot(request, response);
        }
    }

    private static boolean isScreenShotCooldownOver() {
        long now = System.currentTimeMillis();
        if (now - lastScreenShotTime > 2000)
            return true;
        return false;
    }

    /**
     * Names carry the time only to the second, so two captures in the same second share a path.
     */
    public static String generateScreenShotName() {
        return "AirMore_Screen_" + DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".png";
    }

}
